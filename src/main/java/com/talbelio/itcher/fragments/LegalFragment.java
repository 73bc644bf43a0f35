/*
 * Loads one legal page from the main API and shows its HTML contents in a scrolling text view.
 * newInstance stores the page index, onCreate reads it back, and onCreateView inflates the layout,
 * keeps references to the text, scroll and loading views, and sends the request for that page. The
 * shared Retrofit callback either renders the first returned page or shows an error toast, and in
 * both cases it hides the loading panel.
 */
package com.talbelio.itcher.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.StaticPage;
import com.talbelio.itcher.network.ApiClients;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment to be used to fetch and show static pages hosted on the server.
 *
 * A new instance must be passed the index of the page to be used from the following list:
 *
 *      1. Privacy policy page
 *      2. Cookie usage page
 *      3. Terms and conditions page
 */
public class LegalFragment extends Fragment {
	/**
	 * Argument key holding the page index from 1 to 3.
	 */
	private static final String ARG_PAGE = "ARG_PAGE";

	private int page;

    private Callback<List<StaticPage>> callback;

    private TextView contentText;
    private ScrollView scrollView;
    private View loadingPanel;

    public static LegalFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        LegalFragment fragment = new LegalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the scroll view and hides the loading panel together, so the spinner and the text are
     * never visible at the same time.
     */
    private void showContent(String contents) {
        contentText.setText(Html.fromHtml(contents));
        scrollView.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null, so instances should come from newInstance.
        page = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_legal, container, false);

        contentText = ((TextView) view.findViewById(R.id.legal_fragment_text));
        scrollView = (ScrollView) view.findViewById(R.id.legal_fragment_text_wrapper);
        loadingPanel = view.findViewById(R.id.loading_panel);

        callback = new Callback<List<StaticPage>>() {
            @Override
            public void success(List<StaticPage> staticPages, Response response) {
                showContent(staticPages.get(0).getPageContents());
            }

            @Override
            public void failure(RetrofitError error) {
                // The response can arrive after the fragment has detached, so the toast is only
                // shown while a context exists; the scroll view stays hidden on failure.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_failed_to_fetch_document, Toast.LENGTH_LONG).show();
                }
                loadingPanel.setVisibility(View.GONE);
            }
        };

        // Values 1, 2 and 3 select privacy policy, cookie usage and terms; any other value sends
        // no request, and the loading panel stays visible.
        switch (page) {
            case 1:
                ApiClients.getMainApi().getPrivacyPolicy(callback);
                break;
            case 2:
                ApiClients.getMainApi().getCookieUsage(callback);
                break;
            case 3:
                ApiClients.getMainApi().getTerms(callback);
                break;
            default:
                Log.d("LegalFragment", "Requested unexpected page");
                break;
        }

        return view;
    }
}
