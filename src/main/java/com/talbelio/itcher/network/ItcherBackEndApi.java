/*
 * Declares the back end's HTTP endpoints as a Retrofit 1 interface, which a RestAdapter turns into
 * a proxy that sends each request to its base URL. Each {placeholder} in a route is filled from
 * the matching @Path argument, and POST methods marked @FormUrlEncoded build their body from
 * @Field and @FieldMap arguments. Methods that end in a Callback run asynchronously and hand the
 * decoded body or a RetrofitError to that callback. The four methods that return a value instead
 * block the calling thread and throw RetrofitError on failure. Several routes are declared twice,
 * as overloads that differ only by an extra form field or by synchronous versus asynchronous
 * delivery.
 */
package com.talbelio.itcher.network;

import com.talbelio.itcher.models.PerCategoryReviewCountsResult;
import com.talbelio.itcher.models.StaticPage;
import com.talbelio.itcher.models.categories.SubcategoriesData;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.config.SupportedAppConfigs;
import com.talbelio.itcher.models.ecommerce.ECommerceProvidersMap;
import com.talbelio.itcher.models.faq.FaqEntry;
import com.talbelio.itcher.models.filters.RecommendationFilter;
import com.talbelio.itcher.models.filters.RecommendationFiltersUpdateResult;
import com.talbelio.itcher.models.groups.GroupRecommendationsStatus;
import com.talbelio.itcher.models.groups.GroupSelectionResults;
import com.talbelio.itcher.models.groups.InvitationAckResult;
import com.talbelio.itcher.models.groups.Invitations;
import com.talbelio.itcher.models.groups.SelectedProduct;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.groups.UserGroupMemberships;
import com.talbelio.itcher.models.lists.ListUpdateOpResult;
import com.talbelio.itcher.models.lists.PrivacySettingDescriptor;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.productdetails.ProductDataTab;
import com.talbelio.itcher.models.productinteraction.Comment;
import com.talbelio.itcher.models.productinteraction.CommentOpResult;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.InterestOpResult;
import com.talbelio.itcher.models.productinteraction.ProductInterestPair;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.models.products.GroupRecommendedProduct;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.products.ProductListingResults;
import com.talbelio.itcher.models.products.ProfileProduct;
import com.talbelio.itcher.models.products.RecommendedProduct;
import com.talbelio.itcher.models.pushnotifications.PushNotificationGroup;
import com.talbelio.itcher.models.ratings.UserRatingCount;
import com.talbelio.itcher.models.search.SearchResults;
import com.talbelio.itcher.models.search.SearchSuggestionsResults;
import com.talbelio.itcher.models.search.UserSearchResults;
import com.talbelio.itcher.models.social.FollowUserOpResult;
import com.talbelio.itcher.models.social.SocialFeedResult;
import com.talbelio.itcher.models.social.SocialUsersCountResult;
import com.talbelio.itcher.models.social.SocialUsersListResult;
import com.talbelio.itcher.models.social.SocialsUsersSetResult;
import com.talbelio.itcher.models.social.UserSimilarities;
import com.talbelio.itcher.models.user.ChangeEmailResult;
import com.talbelio.itcher.models.user.CompleteResetPasswordResult;
import com.talbelio.itcher.models.user.DeleteAccountResult;
import com.talbelio.itcher.models.user.RecommendationsStatus;
import com.talbelio.itcher.models.user.ResetPasswordResult;
import com.talbelio.itcher.models.user.UpdatePasswordResult;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.models.user.UserFeedbackResult;
import com.talbelio.itcher.models.user.UserImageResult;
import com.talbelio.itcher.models.user.UserPushNotificationResult;
import com.talbelio.itcher.models.user.UserRatingSet;
import com.talbelio.itcher.models.user.UserSentimentSet;
import com.talbelio.itcher.network.queries.ArrayToCsvQuery;
import com.talbelio.itcher.network.responses.AuthResult;
import com.talbelio.itcher.network.responses.LoginResponse;
import com.talbelio.itcher.network.responses.RegistrationResponse;
import com.talbelio.itcher.network.responses.ResResult;
import com.talbelio.itcher.network.responses.SecureToken;
import com.talbelio.itcher.network.responses.UserFieldCheckResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ItcherBackEndApi {

    /**
     * Takes no arguments and sends no Cache-Control header, so an HTTP cache configured on the
     * client may answer it from a stored copy.
     */
    @GET("/api/get/privacy_settings")
    void getUserListPrivacySettings(Callback<List<PrivacySettingDescriptor>> lists);

    /**
     * The trailing -1 is a fixed literal segment of the route, not a parameter. The no-cache
     * header makes any HTTP cache revalidate with the server, so lists changed moments earlier are
     * not read from a stale stored response.
     */
    @GET("/api/get/user_product_list_by_user/{user_id}/-1")
    @Headers("Cache-Control: no-cache")
    void getUserLists(@Path("user_id") String userId, Callback<List<UserListDescriptor>> lists);

    /**
     * Both ids share one path segment joined by a literal ampersand; for productId p1 and userId
     * u2 the path becomes /api/get/user_product_list_by_product/p1&u2/-1. Path values are
     * URL-encoded, so an ampersand inside an id is escaped rather than splitting the segment.
     */
    @GET("/api/get/user_product_list_by_product/{product_id}&{user_id}/-1")
    @Headers("Cache-Control: no-cache")
    void getUserListsByUserAndProductId(@Path("product_id") String productId, @Path("user_id") String userId, Callback<List<UserListDescriptor>> lists);

    /**
     * Paged fetch: for offset 20 and 10 items on list L the path is
     * /api/get/user_product_list_product/L/20/10/-1. The ints are written as decimal text.
     */
    @GET("/api/get/user_product_list_product/{user_product_list_id}/{start_offset}/{number_of_items}/-1")
    @Headers("Cache-Control: no-cache")
    void getUserListContent(@Path("user_product_list_id") String listId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<List<ListingProduct>> result);

    /**
     * Sends the list's new name and privacy setting together in one form body; the int
     * privacySettingId travels as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/update/user_product_list")
    void postUpdateUserList(@Field("user_id") String userId, @Field("user_product_list_id") String itchListId, @Field("user_product_list_type_name") String name, @Field("privacy_setting_id") int privacySettingId, Callback<ListUpdateOpResult> result);

    @FormUrlEncoded
    @POST("/api/delete/user_product_list")
    void postDeleteUserList(@Field("user_id") String userId, @Field("user_product_list_id") String itchListId, Callback<ListUpdateOpResult> result);

    /**
     * Unlike the update and delete calls, which return a ListUpdateOpResult, this one decodes a
     * list of UserListDescriptor.
     */
    @FormUrlEncoded
    @POST("/api/create/user_product_list")
    void postCreateUserList(@Field("user_id") String userId, @Field("user_product_list_type_name") String name, @Field("privacy_setting_id") int privacySettingId, Callback<List<UserListDescriptor>> result);

    /**
     * Shares its route with the next overload; this one adds an ea form field carrying the int as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/api/update/user_product_list_product")
    void postAddProductToUserList(@Field("user_id") String userId, @Field("ea") int ea, @Field("user_product_list_id") String itchListId, @Field("product_id") String productId, Callback<ListUpdateOpResult> result);

    /**
     * Same route as the overload above, but the body has no ea field at all, so the server sees
     * only user, list and product.
     */
    @FormUrlEncoded
    @POST("/api/update/user_product_list_product")
    void postAddProductToUserList(@Field("user_id") String userId, @Field("user_product_list_id") String itchListId, @Field("product_id") String productId, Callback<ListUpdateOpResult> result);

    @FormUrlEncoded
    @POST("/api/delete/user_product_list_product")
    void postRemoveProductFromUserList(@Field("user_id") String userId, @Field("user_product_list_id") String itchListId, @Field("product_id") String productId, Callback<ListUpdateOpResult> result);

    /**
     * The no-cache header forces a fresh similarity result instead of a cached one.
     */
    @GET("/api/get/user_similarity/{user_id}")
    @Headers("Cache-Control: no-cache")
    void getUserSimilarities(@Path(value = "user_id") String userId, Callback<UserSimilarities> userSimilarities);

    /**
     * Paging goes in the path while the query text and category go in the form body; a null
     * categoryId is dropped from the body instead of being sent as a field.
     */
    @FormUrlEncoded
    @POST("/api/search/product/{start_offset}/{number_of_items}")
    void postSearch(@Path(value = "start_offset") int startOffset, @Path(value = "number_of_items") int numberOfItems,
                    @Field(value = "product_name") String queryName, @Field(value = "category_id") String categoryId, Callback<SearchResults> searchResults);

    /**
     * Same argument layout as postSearch but a different route and result type, so the two can be
     * called side by side for full results and suggestions.
     */
    @FormUrlEncoded
    @POST("/api/search/product_name_simple/{start_offset}/{number_of_items}")
    void postSearchSuggestions(@Path(value = "start_offset") int startOffset, @Path(value = "number_of_items") int numberOfItems,
                               @Field(value = "product_name") String queryName, @Field(value = "category_id") String categoryId,
                               Callback<SearchSuggestionsResults> searchSuggestionsResults);

    /**
     * The search key is the only form field; a null key leaves the body empty of fields.
     */
    @FormUrlEncoded
    @POST("/api/search/user")
    void postSearchUser(@Field("user_search_key") String userSearchKey, Callback<UserSearchResults> userSearchResults);

    /**
     * Marked deprecated and takes no country, whereas getRootCategories asks for root categories
     * by country code and decodes the same list type.
     */
    @Deprecated
    @GET("/api/get/category")
    void getTLCData(Callback<List<TopLevelCategory>> topLevelCategories);

    /**
     * The country code is URL-encoded into the path before the request is sent.
     */
    @GET("/api/get/root_categories_by_country/{country_code}")
    void getRootCategories(@Path(value = "country_code") String countryCode, Callback<List<TopLevelCategory>> topLevelCategories);

    /**
     * The user and category ids are separated by a literal comma, and providerFilters is appended
     * straight after the category id with no separator, so the caller's string must bring its own
     * delimiter. For u1, c9, X, 0 and 20 the path is /api/get/user_recommendations/u1,c9X/0/20,
     * and a null providerFilters throws before any request.
     */
    @GET("/api/get/user_recommendations/{user_id},{category_id}{provider_filters}/{start_offset}/{number_of_items}")
    void getPerCategoryRecommendations(@Path(value = "user_id") String userId, @Path(value = "category_id") String categoryId, @Path(value = "provider_filters") String providerFilters, @Path(value = "start_offset") int startOffset, @Path(value = "number_of_items") int numberOfItems, Callback<ProductListingResults<RecommendedProduct>> recommendedProductListingResults);

    /**
     * Uses the same concatenation as getPerCategoryRecommendations: providerFilters is glued
     * directly onto the category id, and offset and count page the results.
     */
    @GET("/api/get/category/{category_id}{provider_filters}/{start_offset}/{number_of_items}")
    void getPerCategoryBrowseProducts(@Path(value = "category_id") String categoryId, @Path(value = "provider_filters") String providerFilters, @Path(value = "start_offset") int startOffset, @Path(value = "number_of_items") int numberOfItems, Callback<ProductListingResults<ListingProduct>> productListingResultsCallback);

    /**
     * Pages subcategories rather than products; number_of_subcategories caps how many come back
     * from startOffset onward.
     */
    @GET("/api/get/category_subcategories/{category_id}/{start_offset}/{number_of_subcategories}")
    void getBrowseSubcategories(@Path(value = "category_id") String categoryId, @Path(value = "start_offset") int startOffset, @Path(value = "number_of_subcategories") int numberOfSubcategories, Callback<SubcategoriesData> subcategoriesData);

    /**
     * User-specific variant of getBrowseSubcategories, with user and category ids joined by a
     * comma in one segment.
     */
    @GET("/api/get/category_subcategories_by_user/{user_id},{category_id}/{start_offset}/{number_of_subcategories}")
    void getRecommendationSubcategories(@Path(value = "user_id") String userId, @Path(value = "category_id") String categoryId, @Path(value = "start_offset") int startOffset, @Path(value = "number_of_subcategories") int numberOfSubcategories, Callback<SubcategoriesData> subcategoriesData);

    /**
     * Synchronous: the call blocks the current thread until the response is decoded and throws
     * RetrofitError on network or HTTP failure, so it must run off any thread that cannot block.
     */
    @FormUrlEncoded
    @POST("/user/login")
    LoginResponse postLogin(@Field("ajax") String ajaxString, @Field("LoginForm[username]") String login
            , @Field("LoginForm[password]") String password
            , @Field("LoginForm[device_type]") String deviceType);

    //Version of login with callback interface
    @FormUrlEncoded
    @POST("/user/login")
    void postLogin(@Field("ajax") String ajaxString, @Field("LoginForm[username]") String login
            , @Field("LoginForm[password]") String password
            , @Field("LoginForm[device_type]") String deviceType
            , Callback<LoginResponse> loginResponseCallback);

    /**
     * Blocking counterpart of the callback overload below; every field is a String, age included,
     * and a null argument simply omits that form field.
     */
    @FormUrlEncoded
    @POST("/user/register")
    RegistrationResponse postRegistration(@Field("ajax") String ajaxString, @Field("RegisterForm[username]") String login
            , @Field("RegisterForm[user_email]") String email
            , @Field("RegisterForm[password]") String password
            , @Field("RegisterForm[age]") String age
            , @Field("RegisterForm[gender]") String gender
            , @Field("RegisterForm[name]") String name
            , @Field("RegisterForm[device_type]") String device_type);

    /**
     * Sends the same RegisterForm fields as the blocking overload, but delivers the
     * RegistrationResponse or RetrofitError through the callback.
     */
    @FormUrlEncoded
    @POST("/user/register")
    void postRegistration(@Field("ajax") String ajaxString, @Field("RegisterForm[username]") String login
            , @Field("RegisterForm[user_email]") String email
            , @Field("RegisterForm[password]") String password
            , @Field("RegisterForm[age]") String age
            , @Field("RegisterForm[gender]") String gender
            , @Field("RegisterForm[name]") String name
            , @Field("RegisterForm[device_type]") String device_type, Callback<RegistrationResponse> registrationResponseCallback);

    /**
     * No-cache ensures configuration changes on the server are picked up instead of a stored
     * response being reused.
     */
    @GET("/api/get/supported_app_config")
    @Headers("Cache-Control: no-cache")
    void getSupportedConfig(Callback<SupportedAppConfigs> supportedConfigsCallback);

    /**
     * Providers are fetched per root category id, which goes URL-encoded into the path.
     */
    @GET("/api/get/ecommerce_providers/{root_category_id}")
    void getECommerceProviders(@Path(value = "root_category_id") String rootCategoryId, Callback<ECommerceProvidersMap> eCommerceProvidersMap);

    /**
     * Each static page endpoint decodes a list of StaticPage, even when a single page is expected.
     */
    @GET("/api/get/page/tsandcs")
    void getTerms(Callback<List<StaticPage>> staticTermsList);

    @GET("/api/get/page/privacy")
    void getPrivacyPolicy(Callback<List<StaticPage>> staticPrivacyPolicyList);

    @GET("/api/get/page/cookieusage")
    void getCookieUsage(Callback<List<StaticPage>> list);

    /**
     * The appData string becomes one URL-encoded path segment selecting which FAQ set is returned.
     */
    @GET("/api/get/faq/{app_data}")
    void getFaq(@Path("app_data") String appData, Callback<List<FaqEntry>> faqEntryCallback);

    /**
     * The screenshot travels as a String form field, and form URL-encoding escapes its characters,
     * so a large encoded image makes the body larger still.
     */
    @FormUrlEncoded
    @POST("/api/create/user_feedback")
    void sendUserFeedback(@Field("user_id") String userId, @Field("feedback_type_id") String feedbackTypeId, @Field("feedback") String feedback, @Field("screenshot") String imageAttachment, Callback<UserFeedbackResult> feedbackResult);

    /**
     * Sends the same four fields as sendUserFeedback but to a different route, whose trailing
     * slash is part of the URL as written.
     */
    @FormUrlEncoded
    @POST("/contact/create/report/")
    void sendContactReport(@Field("user_id") String userId, @Field("feedback_type_id") String feedbackTypeId, @Field("feedback") String feedback, @Field("screenshot") String imageAttachment, Callback<UserFeedbackResult> feedbackResult);

    /**
     * Each map entry becomes one form field with the caller's key used verbatim, and entries with
     * null values are skipped, so the map alone decides what the server receives.
     */
    @FormUrlEncoded
    @POST("/user/googleLogin")
    void postGoogleSignInAuth(@FieldMap Map<String, String> googleAuthParams, Callback<AuthResult> authResultCallback);

    /**
     * Starts a reset by username and email; completePasswordReset and validatePasswordReset carry
     * the verification code afterwards.
     */
    @FormUrlEncoded
    @POST("/user/resetPassword")
    void resetPassword(@Field("ajax") String ajaxString, @Field("ResetPassword[username]") String userName
            , @Field("ResetPassword[user_email]") String email
            , Callback<ResetPasswordResult> result);

    /**
     * Like postGoogleSignInAuth, the whole body comes from the caller's map, and both decode an
     * AuthResult.
     */
    @FormUrlEncoded
    @POST("/user/twitterLogin")
    void postTwitterAuth(@FieldMap Map<String, String> twAuthParams, Callback<AuthResult> authResultCallback);

    /**
     * First step of account deletion; completeDeleteAccount then sends the email together with a
     * verification code to the same callback type.
     */
    @FormUrlEncoded
    @POST("/user/deleteAccount")
    void deleteAccount(@Field("ajax") String ajaxString, @Field("DeleteAccount[username]") String userName
            , @Field("DeleteAccount[user_email]") String email
            , Callback<DeleteAccountResult> result);

    @FormUrlEncoded
    @POST("/user/completeDeleteAccount")
    void completeDeleteAccount(@Field("ajax") String ajaxString, @Field("CompleteDeleteAccount[user_email]") String email
            , @Field("CompleteDeleteAccount[verification_code]") String verificationCode
            , Callback<DeleteAccountResult> result);

    /**
     * Pairs with completeVerifyEmail, which sends the verification code for the same user id.
     */
    @FormUrlEncoded
    @POST("/user/verifyEmail")
    void verifyEmail(@Field("user_id") String userId
            , @Field("user_email") String email
            , Callback<ChangeEmailResult> result);

    @FormUrlEncoded
    @POST("/user/completeVerifyEmail")
    void completeVerifyEmail(@Field("user_id") String userId
            , @Field("verification_code") String verificationCode
            , Callback<ChangeEmailResult> result);

    /**
     * Product ids arrive as one preformatted String, so the caller must join them before calling;
     * nothing here splits or validates it.
     */
    @FormUrlEncoded
    @POST("/api/update/user_product_serve_count")
    void postRecommendedProductPixels(@Field("user_id") String userId, @Field("product_ids") String productIdsCsv, Callback<ResResult> pixelFireResultCallback);

    /**
     * Only keys present in the map are sent, so fields left out are not mentioned in the request
     * at all.
     */
    @FormUrlEncoded
    @POST("/api/update/user")
    void updateUserDetails(@FieldMap Map<String, String> updateUserDetailsParams, Callback<UserDetails> updatedUserDetailsCallback);

    /**
     * The encoded image is one form field, escaped again by form encoding.
     */
    @FormUrlEncoded
    @POST("/api/update/user_image")
    void updateUserImage(@Field("user_id") String userId, @Field("img") String imgEncodedString, Callback<UserImageResult> userImageResultCallback);

    /**
     * Sends email, new password and verification code in one body, under the CompletePasswordReset
     * prefix.
     */
    @FormUrlEncoded
    @POST("/user/mobileCompletePasswordReset")
    void completePasswordReset(@Field("ajax") String ajaxString, @Field("CompletePasswordReset[user_email]") String email
            , @Field("CompletePasswordReset[new_password]") String newPassword
            , @Field("CompletePasswordReset[verification_code]") String verificationCode
            , Callback<CompleteResetPasswordResult> completePasswordResetResultCallback);

    /**
     * Unlike completePasswordReset it sends no ajax field and no new password, only email and
     * code, yet decodes the same result type.
     */
    @FormUrlEncoded
    @POST("/user/mobileValidatePasswordReset")
    void validatePasswordReset(@Field("ValidatePasswordReset[user_email]") String email
            , @Field("ValidatePasswordReset[verification_code]") String verificationCode
            , Callback<CompleteResetPasswordResult> validatePasswordResetResult);

    /**
     * The user id goes into the path, and the response is decoded as a SecureToken.
     */
    @GET("/api/check/user_id/{user_id}")
    void getSecureToken(@Path(value = "user_id") String userId, Callback<SecureToken> result);

    /**
     * Blocking username check that throws RetrofitError on failure; no-cache keeps a stale
     * availability answer from being reused.
     */
    @GET("/api/check/username/{username}")
    @Headers("Cache-Control: no-cache")
    UserFieldCheckResult checkUsername(@Path(value = "username") String username);

    /**
     * Callback form of the username check on the same route and header.
     */
    @GET("/api/check/username/{username}")
    @Headers("Cache-Control: no-cache")
    void checkUsername(@Path(value = "username") String username, Callback<UserFieldCheckResult> result);

    /**
     * The email is URL-encoded into the path, so characters such as the at sign are
     * percent-escaped in the request.
     */
    @GET("/api/check/email/{email}")
    @Headers("Cache-Control: no-cache")
    UserFieldCheckResult checkEmail(@Path(value = "email") String email);

    /**
     * Callback form of the email check on the same route.
     */
    @GET("/api/check/email/{email}")
    @Headers("Cache-Control: no-cache")
    void checkEmail(@Path(value = "email") String email, Callback<UserFieldCheckResult> result);

    /**
     * ageRange is sent as the text of its toString, which for a JSONObject is its JSON form; a
     * null ageRange omits the field.
     */
    @FormUrlEncoded
    @POST("/user/facebookLogin")
    void postFbAuth(@Field("id") String id
            , @Field("name") String name
            , @Field("email") String email
            , @Field("gender") String gender
            , @Field("age_range") JSONObject ageRange
            , @Field("device_type") String deviceType
            , Callback<AuthResult> result);

    /**
     * Filter ids arrive as one caller-built String, and the route keeps its trailing slash.
     */
    @FormUrlEncoded
    @POST("/api/create/user_product_filters/")
    void setUserProductFilters(@Field("user_id") String userId, @Field("root_category_id") String categoryId, @Field("product_filter_ids") String filterIdsCsv, Callback<RecommendationFiltersUpdateResult> recommendationFiltersUpdateResultCallback);

    /**
     * Old, new and repeated passwords all go in one NewPassword form body, with no check here that
     * the new and repeated values match.
     */
    @FormUrlEncoded
    @POST("/user/updatePassword")
    void updatePassword(@Field("ajax") String ajaxString, @Field("NewPassword[username]") String userName
            , @Field("NewPassword[old_password]") String old_password
            , @Field("NewPassword[new_password]") String new_password
            , @Field("NewPassword[repeat_new_password]") String repeat_password
            , Callback<UpdatePasswordResult> result);

    /**
     * Returns a status object for the user's recommendations rather than the recommendations
     * themselves.
     */
    @GET("/api/get/user_recommendations_last_updated/{user_id}")
    void getUserLastRecommendations(@Path(value = "user_id") String userId, Callback<RecommendationsStatus> status);

    /**
     * Group counterpart of getUserLastRecommendations, keyed by group id.
     */
    @GET("/api/get/group_recommendations_last_updated/{group_id}")
    void getGroupLastRecommendations(@Path(value = "group_id") String groupId, Callback<GroupRecommendationsStatus> status);

    /**
     * Decodes a map from String key to a map from String key to a list of RecommendationFilter;
     * no-cache makes changes written by setUserProductFilters show up.
     */
    @GET("/api/get/user_product_filters/{user_id}")
    @Headers("Cache-Control: no-cache")
    void getUserProductFilters(@Path("user_id") String userId, Callback<Map<String, Map<String, List<RecommendationFilter>>>> rootCategoryFilterEnumMap);

    /**
     * Paged by offset and count like getUserScraplist, both decoding ListingProduct lists.
     */
    @GET("/api/get/user_itchlist/{user_id}/{start_offset}/{number_of_items}")
    void getUserItchlist(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<List<ListingProduct>> productCallback);

    @GET("/api/get/user_scraplist/{user_id}/{start_offset}/{number_of_items}")
    void getUserScraplist(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<List<ListingProduct>> scraplistProductsCallback);

    /**
     * Shares its route with getSocialFeed; the last segment is a free-form String that is
     * URL-encoded, so any slash inside it becomes part of one segment.
     */
    @GET("/api/get/user_ratings_reviews/{user_id}/{start_offset}/{number_of_items}/{sort_and_filter_query}")
    @Headers("Cache-Control: no-cache")
    void getProfileProducts(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, @Path("sort_and_filter_query") String sortAndFilter, Callback<List<ProfileProduct>> profileProductCallback);

    /**
     * Rating overloads come in pairs on the same route, one adding the ea field as decimal text
     * and one leaving it out.
     */
    @FormUrlEncoded
    @POST("/api/create/user_rating")
    void postCreateUserRating(@Field("user_id") String userId, @Field("ea") int ea, @Field("product_id") String productId, @Field("rating") int rating, Callback<UserRatingSet> ratingSetCallback);

    /**
     * Without ea only user, product and rating are posted.
     */
    @FormUrlEncoded
    @POST("/api/create/user_rating")
    void postCreateUserRating(@Field("user_id") String userId, @Field("product_id") String productId, @Field("rating") int rating, Callback<UserRatingSet> ratingSetCallback);

    /**
     * Update mirrors create: same fields, a different route, and both return the full
     * UserRatingSet.
     */
    @FormUrlEncoded
    @POST("/api/update/user_rating")
    void postUpdateUserRating(@Field("user_id") String userId, @Field("ea") int ea, @Field("product_id") String productId, @Field("rating") int rating, Callback<UserRatingSet> ratingSetCallback);

    @FormUrlEncoded
    @POST("/api/update/user_rating")
    void postUpdateUserRating(@Field("user_id") String userId, @Field("product_id") String productId, @Field("rating") int rating, Callback<UserRatingSet> ratingSetCallback);

    /**
     * Deletion needs no rating value, only user, product and optionally ea.
     */
    @FormUrlEncoded
    @POST("/api/delete/user_rating")
    void postDeleteUserRating(@Field("user_id") String userId, @Field("ea") int ea, @Field("product_id") String productId, Callback<UserRatingSet> ratingSetCallback);

    @FormUrlEncoded
    @POST("/api/delete/user_rating")
    void postDeleteUserRating(@Field("user_id") String userId, @Field("product_id") String productId, Callback<UserRatingSet> ratingSetCallback);

    /**
     * The window is fixed in the route at offset 0 and 1000 items, so no paging arguments are
     * taken.
     */
    @GET("/api/get/user_rating/{user_id}/0/1000/-1")
    @Headers("Cache-Control: no-cache")
    void getUserRatings(@Path("user_id") String userId, Callback<UserRatingSet> ratingSetCallback);

    /**
     * The route has no question mark, so product_id= and attributes= are literal path text;
     * attributeList is inserted as its toString result after URL-encoding.
     */
    @GET("/api/get/product_attributes/product_id={product_id}&attributes={attribute_list}")
    void getProductAttributes(@Path("product_id") String productId, @Path("attribute_list") ArrayToCsvQuery attributeList, Callback<ProductAttributes> productAttributesCallback);

    /**
     * Fetches data tabs without a product, whereas getProductDataTabs asks for those of one
     * product id.
     */
    @GET("/api/get/product_data_tab")
    void getDataTabs(Callback<List<ProductDataTab>> dataTabView);

    @GET("/api/get/product_data_tab/{product_id}")
    void getProductDataTabs(@Path(value = "product_id") String productId, Callback<List<ProductDataTab>> dataTabView);

    /**
     * Returns all comments for one review id with no paging.
     */
    @GET("/api/get/review_comment/{review_id}")
    void getReviewComments(@Path("review_id") String reviewId, Callback<List<Comment>> commentListCallback);

    @FormUrlEncoded
    @POST("/api/create/product_review")
    void postCreateReview(@Field("user_id") String userId, @Field("product_id") String productId, @Field("review_note") String reviewNote, Callback<ReviewOpResult> reviewOpResultCallback);

    @FormUrlEncoded
    @POST("/api/delete/product_review")
    void postDeleteReview(@Field("user_id") String userId, @Field("review_id") String reviewId, Callback<ReviewOpResult> reviewOpResultCallback);

    /**
     * likeStatus is sent as decimal text; postDeleteReviewLike clears it instead of setting
     * another value.
     */
    @FormUrlEncoded
    @POST("/api/create/product_review_like")
    void postReviewLike(@Field("user_id") String userId, @Field("review_id") String reviewId, @Field("like_status") int likeStatus, Callback<ReviewOpResult> reviewOpResultCallback);

    @FormUrlEncoded
    @POST("/api/delete/product_review_like")
    void postDeleteReviewLike(@Field("user_id") String userId, @Field("review_id") String reviewId, Callback<ReviewOpResult> reviewOpResultCallback);

    @GET("/api/get/user_interests/{user_id}")
    void getUserInterestList(@Path("user_id") String userId, Callback<List<ProductInterestPair>> pairs);

    /**
     * interestedStatus is an int sent as decimal text; postDeleteUserInterest removes the entry
     * instead.
     */
    @FormUrlEncoded
    @POST("/api/create/user_interest")
    void postCreateUserInterest(@Field("user_id") String userId, @Field("product_id") String productId, @Field("interested") int interestedStatus, Callback<InterestOpResult> interestOpResultCallback);

    @FormUrlEncoded
    @POST("/api/delete/user_interest")
    void postDeleteUserInterest(@Field("user_id") String userId, @Field("product_id") String productId, Callback<InterestOpResult> interestOpResultCallback);

    @FormUrlEncoded
    @POST("/api/create/review_comment")
    void postCreateReviewComment(@Field("user_id") String userId, @Field("review_id") String reviewId, @Field("comment") String comment, Callback<CommentOpResult> result);

    /**
     * Deletion sends both the review id and the comment id.
     */
    @FormUrlEncoded
    @POST("/api/delete/review_comment")
    void postDeleteReviewComment(@Field("user_id") String userId, @Field("review_id") String reviewId, @Field("user_comment_id") String commentId, Callback<CommentOpResult> result);

    /**
     * The second argument is named reviewId but is posted as user_comment_id, so callers must pass
     * a comment id.
     */
    @FormUrlEncoded
    @POST("/api/create/review_comment_like")
    void postReviewCommentLike(@Field("user_id") String userId, @Field("user_comment_id") String reviewId, @Field("like_status") int likeStatus, Callback<CommentOpResult> commentOpResultCallback);

    /**
     * As with postReviewCommentLike, the reviewId argument is sent as user_comment_id.
     */
    @FormUrlEncoded
    @POST("/api/delete/review_comment_like")
    void postDeleteReviewCommentLike(@Field("user_id") String userId, @Field("user_comment_id") String reviewId, Callback<CommentOpResult> commentOpResultCallback);

    /**
     * No-cache so profile edits from updateUserDetails are not hidden by a stored response.
     */
    @GET("/api/get/user/{user_id}")
    @Headers("Cache-Control: no-cache")
    void getUserDetails(@Path(value = "user_id") String userId, Callback<UserDetails> userDetails);

    /**
     * Same route as getProfileProducts, but the last segment is a type query and the body decodes
     * as SocialFeedResult items.
     */
    @GET("/api/get/user_ratings_reviews/{user_id}/{start_offset}/{number_of_items}/{type_query}")
    @Headers("Cache-Control: no-cache")
    void getSocialFeed(@Path(value = "user_id") String userId, @Path(value = "start_offset") int offset, @Path(value = "number_of_items") int numberOfItems, @Path(value = "type_query") String typeQuery, Callback<List<SocialFeedResult>> feedResults);

    @GET("/api/get/user_following_count/{user_id}")
    void getUserFollowingCount(@Path(value = "user_id") String userId, Callback<SocialUsersCountResult> countResult);

    @GET("/api/get/user_followers_count/{user_id}")
    void getUserFollowersCount(@Path(value = "user_id") String userId, Callback<SocialUsersCountResult> countResult);

    /**
     * Followers and following are paged alike by offset and count.
     */
    @GET("/api/get/user_followers/{user_id}/{start_offset}/{number_of_items}")
    void getUserFollowers(@Path(value = "user_id") String userId, @Path(value = "start_offset") int offset, @Path(value = "number_of_items") int numberOfItems, Callback<SocialUsersListResult> usersListResult);

    @GET("/api/get/user_following/{user_id}/{start_offset}/{number_of_items}")
    void getUserFollowing(@Path(value = "user_id") String userId, @Path(value = "start_offset") int offset, @Path(value = "number_of_items") int numberOfItems, Callback<SocialUsersListResult> usersListResult);

    /**
     * Follow and unfollow send the same two fields to create and delete routes respectively.
     */
    @FormUrlEncoded
    @POST("/api/create/user_followed")
    void postFollowUser(@Field("user_id") String userId, @Field("followed_user_id") String followedUserId, Callback<FollowUserOpResult> followUserOpResultCallback);

    @FormUrlEncoded
    @POST("/api/delete/user_followed")
    void postUnfollowUser(@Field("user_id") String userId, @Field("followed_user_id") String followedUserId, Callback<FollowUserOpResult> followUserOpResultCallback);

    /**
     * The trailing -1 is a literal route segment; no-cache keeps the count current after rating
     * changes.
     */
    @GET("/api/get/user_rating_count/{user_id}/-1")
    @Headers("Cache-Control: no-cache")
    void getUserRatingCount(@Path("user_id") String userId, Callback<UserRatingCount> userRatingCountCallback);

    /**
     * Comment and review sentiments are paged separately, both decoding a UserSentimentSet.
     */
    @GET("/api/get/user_comment_like/{user_id}/{start_offset}/{number_of_items}")
    void getUserCommentSentiments(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<UserSentimentSet> userCommentSentimentSetCallback);

    @GET("/api/get/user_review_like/{user_id}/{start_offset}/{number_of_items}")
    void getUserReviewSentiments(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<UserSentimentSet> userReviewSentimentSetCallback);

    /**
     * Decodes per-category review counts in one response; no-cache returns fresh counts.
     */
    @GET("/api/get/user_review_counts_by_category/{user_id}/-1")
    @Headers("Cache-Control: no-cache")
    void getUserReviewsByCategoryCount(@Path("user_id") String userId, Callback<PerCategoryReviewCountsResult> superCategoriesReviewCountMap);

    @GET("/api/get/user_reviews/{user_id}/{start_offset}/{number_of_items}")
    void getUserReviews(@Path("user_id") String userId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<List<Review>> reviewList);

    /**
     * Unlike getUserReviews this decodes ExtendedReview items, keyed by product instead of user.
     */
    @GET("/api/get/product_reviews/{product_id}/{start_offset}/{number_of_items}")
    void getProductReviews(@Path("product_id") String productId, @Path("start_offset") int startOffset, @Path("number_of_items") int numberOfItems, Callback<List<ExtendedReview>> reviewList);

    @GET("/api/get/product_review/{review_id}/-1")
    @Headers("Cache-Control: no-cache")
    void getProductReview(@Path("review_id") String reviewId, Callback<ExtendedReview> review);

    /**
     * Both engagement overloads share a route; this one adds a value field, and a null value
     * leaves it out just as the other overload does.
     */
    @FormUrlEncoded
    @POST("/api/engagement/track")
    void postTrackEngagement(@Field("user_id") String userId, @Field("ea") int engagementAction, @Field("product_id") String productId, @Field("action") int actionId, @Field("value") String value, Callback<ResResult> trackResultCallback);

    @FormUrlEncoded
    @POST("/api/engagement/track")
    void postTrackEngagement(@Field("user_id") String userId, @Field("ea") int engagementAction, @Field("product_id") String productId, @Field("action") int actionId, Callback<ResResult> trackResultCallback);

    /**
     * Following and follower sets are fetched as whole sets, not paged lists.
     */
    @GET("/api/get/user_following_csv/{user_id}")
    void getUserFollowingSet(@Path("user_id") String userId, Callback<SocialsUsersSetResult> usersSetResult);

    @GET("/api/get/user_followers_csv/{user_id}")
    void getUserFollowersSet(@Path("user_id") String userId, Callback<SocialsUsersSetResult> usersSetResult);

    @GET("/api/get/user_push_notification_groups/{user_id}")
    void getUserPushNotificationGroups(@Path("user_id") String userId, Callback<List<PushNotificationGroup>> userPushNotificationResultCallback);

    /**
     * pushStatus is a String here, whereas postUpdatePerGroupNotificationStatus sends a Boolean.
     */
    @FormUrlEncoded
    @POST("/api/update/user_push_notification_groups")
    void updateUserPushNotificationGroup(@Field("user_id") String userId, @Field("push_notification_group_id") String pushNotificationId, @Field("enabled") String pushStatus, Callback<UserPushNotificationResult> userPushNotificationResultCallback);

    @FormUrlEncoded
    @POST("/api/update/user_push_notification")
    void trackUserPushNotification(@Field("user_id") String userId, @Field("push_notification_id") String pushId, Callback<UserPushNotificationResult> userPushNotificationResultCallback);

    @GET("/api/get/user_group_membership/{user_id}")
    void getGroupMemberships(@Path("user_id") String userId, Callback<UserGroupMemberships> userGroupMembershipsCallback);

    @GET("/api/get/user_group_selected/{group_id}")
    void getGroupSelectedProducts(@Path("group_id") String groupId, Callback<List<SelectedProduct>> selectedProductCallback);

    /**
     * Adding and removing a selected product both return the resulting list of SelectedProduct, so
     * the caller can replace its copy from the response.
     */
    @FormUrlEncoded
    @POST("/api/create/user_group_selected")
    void postAddProductToGroupSelection(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("product_id") String productId, Callback<List<SelectedProduct>> selectedProductCallback);

    @FormUrlEncoded
    @POST("/api/delete/user_group_selected")
    void postRemoveProductFromGroupSelection(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("product_id") String productId, Callback<List<SelectedProduct>> selectedProductCallback);

    /**
     * isCouple is a boxed Boolean sent as true or false, and null omits it; rootCategoryCsvString
     * is sent as its toString text.
     */
    @FormUrlEncoded
    @POST("/api/create/user_group")
    void postCreateGroup(@Field("user_id") String userId, @Field("is_couple") Boolean isCouple, @Field("group_name") String name, @Field("group_description") String description, @Field("root_categories") ArrayToCsvQuery rootCategoryCsvString, Callback<UserGroupDetails> groupDetailsCallback);

    /**
     * Leaving and kicking share this route; the absence of target_user_id is the only difference
     * from postKickUser.
     */
    @FormUrlEncoded
    @POST("/api/delete/user_group_membership")
    void postLeaveGroup(@Field("user_id") String userId, @Field("group_id") String groupId, Callback<ResResult> resResultCallback);

    /**
     * Adds target_user_id to the same delete route used by postLeaveGroup.
     */
    @FormUrlEncoded
    @POST("/api/delete/user_group_membership")
    void postKickUser(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("target_user_id") String kickUserId, Callback<ResResult> resResultCallback);

    /**
     * The Boolean status is posted as is_admin text, and a null status omits the field.
     */
    @FormUrlEncoded
    @POST("/api/update/user_group_membership")
    void postUpdateAdminMembership(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("target_user_id") String targetUserId, @Field("is_admin") Boolean status, Callback<ResResult> resResultCallback);

    @GET("/api/get/user_group/{user_id}/{group_id}")
    void getGroupDetails(@Path("user_id") String userId, @Path("group_id") String groupId, Callback<UserGroupDetails> userGroupDetailsCallback);

    /**
     * Every group field is resent together; a null argument drops its form field rather than
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("/api/update/user_group")
    void postUpdateGroupDetails(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("group_name") String name, @Field("group_description") String description, @Field("group_image") String groupImage, @Field("root_categories") ArrayToCsvQuery rootCategoryCsvString, Callback<UserGroupDetails> userGroupDetailsCallback);

    /**
     * A null status omits the enabled field entirely.
     */
    @FormUrlEncoded
    @POST("/api/update/user_per_group_push_notifications_status")
    void postUpdatePerGroupNotificationStatus(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("enabled") Boolean status, Callback<ResResult> resResultCallback);

    /**
     * Four values share one segment joined by commas, and filterId is substituted as its toString
     * text after URL-encoding, then offset and count page the results.
     */
    @GET("/api/get/group_recommendations/{user_id},{group_id},{category_id},{enabled_filter_ids}/{start_offset}/{number_of_items}")
    void getGroupRecommendations(@Path("user_id") String userId, @Path("group_id") String groupId, @Path("category_id") String categoryId, @Path("enabled_filter_ids") ArrayToCsvQuery filterId, @Path("start_offset") int offset, @Path("number_of_items") int numberOfItems, Callback<ProductListingResults<GroupRecommendedProduct>> listingResultsCallback);

    /**
     * Paged by offset and count and decoded as GroupSelectionResults instead of the plain
     * SelectedProduct list.
     */
    @GET("/api/get/group_selection/{group_id}/{start_offset}/{number_of_items}")
    void getGroupSelection(@Path("group_id") String groupId, @Path("start_offset") int offset, @Path("number_of_items") int numberOfItems, Callback<GroupSelectionResults> listingResultsCallback);

    @GET("/api/get/user_group_invitation/{user_id}")
    void getInvitations(@Path("user_id") String userId, Callback<Invitations> invitationsCallback);

    /**
     * accepted is a boxed Boolean sent as true or false text; null omits it.
     */
    @FormUrlEncoded
    @POST("/api/update/user_group_invitation")
    void postAcknowledgeInvitation(@Field("user_id") String userId, @Field("invitation_id") String invitationId, @Field("accepted") Boolean accepted, Callback<InvitationAckResult> resResultCallback);

    /**
     * Sends the inviting user, the group and the target user in one form body.
     */
    @FormUrlEncoded
    @POST("/api/create/user_group_invitation")
    void postInviteUser(@Field("user_id") String userId, @Field("group_id") String groupId, @Field("target_user_id") String targetUserId, Callback<ResResult> resResultCallback);

    /**
     * Redeems by token instead of invitation id and decodes the same InvitationAckResult as
     * postAcknowledgeInvitation.
     */
    @FormUrlEncoded
    @POST("/api/update/user_group_url_invitation")
    void postRedeemUrlInvitation(@Field("user_id") String userId, @Field("invitation_token") String invitationToken, Callback<InvitationAckResult> resResultCallback);
}
