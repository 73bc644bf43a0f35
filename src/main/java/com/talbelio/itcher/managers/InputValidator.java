/*
 * Singleton that checks user input locally against precompiled regular expressions and asks the
 * main API whether an email is free. The password, screen name and email checks are synchronous
 * and return whether the whole string matches. checkEmailAvailable hands the server's answer, or a
 * bare failure, to a ValidationCallback once the request ends.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.responses.UserFieldCheckResult;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InputValidator {

    private static InputValidator instance;


    private InputValidator(){

    }

    public static InputValidator getInstance(){
        if(instance==null){
            instance = new InputValidator();
        }

        return instance;
    }

    public boolean isValidPassword(String password){
        return matches(ValidationPattern.PASSWORD.compiledPattern,password);
    }

    public boolean isValidScreenName(String userName){
        return matches(ValidationPattern.SCREEN_NAME.compiledPattern,userName);
    }

    private boolean matches(Pattern pattern, String userName) {
        // matches() needs the entire input to fit the pattern, not just a substring. A null input
        // makes Pattern.matcher throw NullPointerException.
        return pattern.matcher(userName).matches();
    }

    public boolean isValidEmail(String email) {
        return matches(ValidationPattern.EMAIL.compiledPattern,email);
    }

    public void checkEmailAvailable(String email, final ValidationCallback<UserFieldCheckResult> callback) {
        ApiClients.getMainApi().checkEmail(email, new Callback<UserFieldCheckResult>() {
            @Override
            public void success(UserFieldCheckResult userFieldCheckResult, Response response) {
                // The result object is passed on as is; the caller reads availability from it.
                callback.onResult(userFieldCheckResult);
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is dropped, so callers only learn that the check failed, not
                // why.
                callback.onFailure();
            }
        });
    }

    public interface ValidationCallback<T>{
        void onFailure();
        void onResult(T result);
    }

    private enum ValidationPattern {
        USERNAME("^[a-z0-9@_.]{3,40}$",Pattern.CASE_INSENSITIVE),
        EMAIL("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE),
        /**
         * Screen name is one leading character from the set, then 2 to 15 more that may include
         * spaces, for 3 to 16 in all. For example, "ab c" passes and "ab" does not.
         */
        SCREEN_NAME("^[a-z0-9@_](?!\\s{2,})([a-z0-9@_ ](?!\\s{2,})){2,15}$",Pattern.CASE_INSENSITIVE), //will not allow 2 consecutive spaces
        /**
         * Any 6 to 40 characters; without DOTALL, "." does not match line terminators.
         */
        PASSWORD("^.{6,40}$",0);

        public String regex;
        public Pattern compiledPattern;

        private ValidationPattern(String regex, int flags){
            this.regex = regex;
            // Each pattern is compiled once, when the enum is first used, and then reused for
            // every check.
            this.compiledPattern = Pattern.compile(regex, flags);
        }
    }
}
