/*
 * Singleton wrapper for the chat endpoint that reads unseen message counts. After injection, init
 * builds two Retrofit clients for the /classroom and /nexus base paths and starts on /classroom;
 * setRestService swaps which one later calls use, for every caller, since the bean is shared.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/** Classroom chat REST calls; setRestService(true) sends them to the nexus service instead. */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomChatService {

    @RootContext
    Context context;

    private Api classroom;
    private Api nexus;
    private Api api;

    @AfterInject
    void init() {
        classroom = WebServerService.create(context, "/classroom", Api.class);
        nexus = WebServerService.create(context, "/nexus", Api.class);
        api = classroom;
    }

    public void setRestService(boolean nexusService) {
        api = nexusService ? nexus : classroom;
    }

    /**
     * Asynchronous: returns at once, then cb gets the wrapper with the total on success or a
     * RetrofitError on failure.
     */
    public void getUnseenMessagesByChatRoomId(String chatRoomId, String token, Callback<UnseenMessagesWrapper> cb) {
        api.getUnseenMessages(chatRoomId, token, cb);
    }

    interface Api {
        @GET("/chatrooms/{id}/unseen") void getUnseenMessages(@Path("id") String chatRoomId, @Query("token") String token, Callback<UnseenMessagesWrapper> cb);
    }
}
