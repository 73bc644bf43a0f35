/*
 * Lazily created singleton that fetches FAQ entries from the main API. Each request passes one
 * parameter string held in a static field, so setParams must run before loadFaq. reset drops the
 * instance but keeps the parameters.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.models.faq.FaqEntry;

import java.util.List;

import retrofit.Callback;

public class FaqManager {
    private static FaqManager instance;

    private static String faqParams;

    private FaqManager(){

    }

    static void reset(){
        if(instance!=null){
            instance = null;
        }
    }

    public static FaqManager getInstance(){
        if(instance==null){
            instance = new FaqManager();
        }

        return instance;
    }

    static void setParams(String appId, String environment, String language){
        // For example, "a1", "prod" and "en" give "a1,prod,en".
        faqParams = appId + "," + environment + "," + language;
    }

    public void loadFaq(Callback<List<FaqEntry>> callback){
        ApiClients.getMainApi().getFaq(faqParams,callback);
    }
}
