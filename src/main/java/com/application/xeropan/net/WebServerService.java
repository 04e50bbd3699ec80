/*
 * Wraps the backend REST API: a Retrofit interface declares each endpoint, and the public methods
 * forward to it, packing single values into one-key JSON bodies. The Api proxy is built once after
 * injection, so it must exist before any call is made. Each request fetches the application's
 * current token as it is sent, so a newly stored token applies to later calls without rebuilding
 * the client. Asynchronous methods report through the given Callback, while getProducts and
 * verifySubscription block and either return or throw.
 */
package com.application.xeropan.net;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonRecommendationsDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/** The app's backend calls (Retrofit 1.9, answers on the main thread) at the server_url setting. */
@EBean(scope = EBean.Scope.Singleton)
public class WebServerService {

    /**
     * Context injected by AndroidAnnotations, used to read the server_url resource when the client
     * is built.
     */
    @RootContext
    Context context;

    /**
     * Stays null until init runs; any forwarding method called earlier would fail on it.
     */
    private Api api;

    /** A Retrofit client for server_url + pathPrefix that sends the signed-in user's token. */
    public static <T> T create(Context context, String pathPrefix, Class<T> apiClass) {
        // The endpoint is server_url plus pathPrefix; init passes an empty prefix, so Api paths
        // are relative to the bare server URL, while a prefix such as "/classroom" would turn path
        // "/users" into server_url + "/classroom/users".
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_url) + pathPrefix)
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(request -> {
                    // The token is read for each request rather than at build time, so the header
                    // follows whatever token the application holds at that moment.
                    String token = XeropanApplication_.getInstance().getAccessToken();
                    // When no token is held, the request goes out with no Authorization header at
                    // all.
                    if (token != null) request.addHeader("Authorization", "Bearer " + token);
                })
                .build().create(apiClass);
    }

    /**
     * Runs after AndroidAnnotations has injected the root context, which create needs for the
     * resource lookup.
     */
    @AfterInject
    void init() {
        api = create(context, "", Api.class);
    }

    /**
     * Builds an immutable one-entry map that Gson serializes as a JSON object, e.g. body("coupon",
     * "X1") sends {"coupon":"X1"}.
     */
    private static Map<String, Object> body(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * The reply counts as valid only when it carries an access token and no error message.
     */
    public void registerWithoutUser(Callback<UserDTO> cb) { api.registerWithoutUser(cb); }
    /** With the current user's token an unlinked provider identity is linked to that user. */
    public void loginWithFacebook(String facebookAccessToken, Callback<UserDTO> cb) { api.loginWithFacebook(body("token", facebookAccessToken), cb); }
    public void loginWithGoogle(String googleIdToken, Callback<UserDTO> cb) { api.loginWithGoogle(body("token", googleIdToken), cb); }
    /**
     * The code comes from a language selection, e.g. GERMAN gives {"languageCode":"de"}.
     */
    public void updateLanguage(String languageCode, Callback<ProfileDTO> cb) { api.updateLanguage(body("languageCode", languageCode), cb); }
    /**
     * A HashMap is used instead of the one-key helper because this body has two entries, e.g.
     * {"type":"USER_ACTION_PURCHASE_CANCEL","value":1}.
     */
    public void sendUserAction(UserActionType type, int value, Callback<Response> cb) {
        Map<String, Object> action = new HashMap<>();
        action.put("type", type.name());
        action.put("value", value);
        api.sendUserAction(action, cb);
    }
    public void getSettings(Callback<OptionsDTO> cb) { api.getSettings(cb); }
    /**
     * The nested map is passed to Gson as it is, so callers build both the outer and the inner
     * keys themselves.
     */
    public void setOption(HashMap<String, HashMap<String, String>> option, Callback<OptionsDTO> cb) { api.setOption(option, cb); }
    public void updateEmail(String email, Callback<ProfileDTO> cb) { api.updateEmail(body("email", email), cb); }
    /**
     * NameRequest is sent as the whole body instead of a one-key map.
     */
    public void updateUserName(NameRequest name, Callback<ProfileDTO> cb) { api.updateUserName(name, cb); }
    /**
     * DELETE on /profile; the answer's isValid reflects only whether an error message is absent.
     */
    public void deleteProfile(Callback<DeleteProfileResponseDTO> cb) { api.deleteProfile(cb); }
    public void redeemCoupon(String coupon, Callback<RedeemCouponRestResponse> cb) { api.redeemCoupon(body("coupon", coupon), cb); }
    /**
     * scopes is a comma-separated list, such as "user,state,level" from
     * ProfileScopes.getForSimpleUser, sent as the scopes query parameter.
     */
    public void getProfileWithScopes(String scopes, Callback<ProfileDTO> cb) { api.getProfile(scopes, cb); }
    /**
     * The invitation code travels as a separate code query parameter next to scopes.
     */
    public void getProfileForFriendInvitation(String scopes, String invitationCode, Callback<ProfileDTO> cb) { api.getProfileForFriendInvitation(scopes, invitationCode, cb); }
    public void getNotification(Callback<NotificationDTO> cb) { api.getNotification(cb); }
    /**
     * page goes into the query string; the reply's hasMore tells whether another page exists.
     */
    public void getInAppNotifications(int page, Callback<InAppNotificationsWrapperDTO> cb) { api.getInAppNotifications(page, cb); }
    public void getFriendProfile(int userId, Callback<ProfileDTO> cb) { api.getFriendProfile(userId, cb); }
    /**
     * The argument order differs from Api.getIsland: level becomes the path segment and locale a
     * query parameter, e.g. level 3 with "en" requests /islands/3?locale=en.
     */
    public void getThematicsByLevel(String locale, int level, Callback<IslandDTO> cb) { api.getIsland(level, locale, cb); }
    /**
     * Gson serializes the body as {"island": n} from OpenIslandDTO's single field.
     */
    public void openIsland(OpenIslandDTO island, Callback<Boolean> cb) { api.openIsland(island, cb); }
    public void getMap(Callback<MapDTO> cb) { api.getMap(cb); }
    /** The level test that unlocks the island. */
    public void getMonster(int islandLevel, Callback<LessonDTO> cb) { api.getMonster(islandLevel, cb); }
    /** Tells the server that the level test was passed: it opens the test's island. */
    public void passLevelTest(int lessonId, Callback<Boolean> cb) { api.passLevelTest(lessonId, cb); }
    public void getLesson(int lessonId, Callback<LessonDTO> cb) { api.getLesson(lessonId, cb); }
    public void getLessonInfo(int lessonId, Callback<LessonInfoDTO> cb) { api.getLessonInfo(lessonId, cb); }
    public void getLessonRecommendations(Callback<LessonRecommendationsDTO> cb) { api.getLessonRecommendations(cb); }
    /** Synchronous: call it off the main thread; failures throw RetrofitError. */
    public List<ProductInfoDTO> getProducts() { return api.getProducts(); }
    /** Synchronous: call it off the main thread; failures throw RetrofitError. */
    public SubscriptionPurchaseDTO verifySubscription(VerifySubscriptionRequestDTO request) { return api.verifySubscription(request); }

    /**
     * Retrofit 1 derives each call from its annotations: methods that take a Callback run
     * asynchronously, and those that return a value run synchronously on the calling thread.
     */
    interface Api {
        @POST("/users/anonymous") void registerWithoutUser(Callback<UserDTO> cb);
        @POST("/login/facebook") void loginWithFacebook(@Body Map<String, Object> token, Callback<UserDTO> cb);
        @POST("/login/google") void loginWithGoogle(@Body Map<String, Object> token, Callback<UserDTO> cb);
        @PUT("/profile/language") void updateLanguage(@Body Map<String, Object> language, Callback<ProfileDTO> cb);
        @POST("/user-actions") void sendUserAction(@Body Map<String, Object> action, Callback<Response> cb);
        @GET("/settings") void getSettings(Callback<OptionsDTO> cb);
        @POST("/settings") void setOption(@Body HashMap<String, HashMap<String, String>> option, Callback<OptionsDTO> cb);
        @PUT("/profile/email") void updateEmail(@Body Map<String, Object> email, Callback<ProfileDTO> cb);
        @PUT("/profile/name") void updateUserName(@Body NameRequest name, Callback<ProfileDTO> cb);
        @DELETE("/profile") void deleteProfile(Callback<DeleteProfileResponseDTO> cb);
        @POST("/coupons/redeem") void redeemCoupon(@Body Map<String, Object> coupon, Callback<RedeemCouponRestResponse> cb);
        @GET("/profile") void getProfile(@Query("scopes") String scopes, Callback<ProfileDTO> cb);
        @GET("/profile/invitation") void getProfileForFriendInvitation(@Query("scopes") String scopes, @Query("code") String code, Callback<ProfileDTO> cb);
        @GET("/notification") void getNotification(Callback<NotificationDTO> cb);
        @GET("/notifications") void getInAppNotifications(@Query("page") int page, Callback<InAppNotificationsWrapperDTO> cb);
        @GET("/users/{id}") void getFriendProfile(@Path("id") int userId, Callback<ProfileDTO> cb);
        @GET("/islands/{level}") void getIsland(@Path("level") int level, @Query("locale") String locale, Callback<IslandDTO> cb);
        @POST("/islands/open") void openIsland(@Body OpenIslandDTO island, Callback<Boolean> cb);
        @GET("/map") void getMap(Callback<MapDTO> cb);
        @GET("/islands/{level}/monster") void getMonster(@Path("level") int level, Callback<LessonDTO> cb);
        @GET("/lessons/recommendations") void getLessonRecommendations(Callback<LessonRecommendationsDTO> cb);
        @POST("/lessons/{id}/level-test") void passLevelTest(@Path("id") int lessonId, Callback<Boolean> cb);
        @GET("/lessons/{id}") void getLesson(@Path("id") int id, Callback<LessonDTO> cb);
        @GET("/lessons/{id}/info") void getLessonInfo(@Path("id") int id, Callback<LessonInfoDTO> cb);
        @GET("/products") List<ProductInfoDTO> getProducts();
        @POST("/subscriptions/verify") SubscriptionPurchaseDTO verifySubscription(@Body VerifySubscriptionRequestDTO request);
    }
}
