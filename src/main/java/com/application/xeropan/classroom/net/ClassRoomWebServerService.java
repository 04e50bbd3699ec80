/*
 * Singleton front for the classroom REST API. Each public method forwards to the currently
 * selected Retrofit client, either the /classroom or the /nexus one built in init after injection.
 * setRestService switches all later calls for every caller at once, as the one instance is shared
 * through ClassRoomWebServerService_. All calls are asynchronous and report success or a
 * RetrofitError through the given Retrofit Callback.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/** Classroom service calls; setRestService(true) sends them to the nexus service instead. */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomWebServerService {

    @RootContext
    Context context;

    private Api classroom;
    private Api nexus;
    private Api api;

    /**
     * Must run before any call is made, since api stays null until it does;
     * ClassRoomWebServerService_ calls it right after setting the context.
     */
    @AfterInject
    void init() {
        classroom = WebServerService.create(context, "/classroom", Api.class);
        nexus = WebServerService.create(context, "/nexus", Api.class);
        api = classroom;
    }

    public void setRestService(boolean nexusService) {
        api = nexusService ? nexus : classroom;
    }

    public void getClassByCode(String code, Callback<ClassRoom> cb) { api.getClassByCode(code, cb); }
    /**
     * Posts the Student as the request body to the join path of the class with that code and gets
     * the stored Student back in cb.
     */
    public void joinToClassWithInvitationToken(String code, Student student, Callback<Student> cb) { api.join(code, student, cb); }
    public void getClassRooms(int userId, Callback<List<ClassRoom>> cb) { api.getClassRooms(userId, cb); }
    public void getOpenAssignments(int userId, Callback<AssignmentResponse> cb) { api.getOpenAssignments(userId, cb); }
    public void getClassAssignments(String classRoomId, Callback<AssignmentResponse> cb) { api.getClassAssignments(classRoomId, cb); }
    /**
     * page is sent as a query parameter, e.g. page 2 requests
     * /classes/{id}/assignments/closed?page=2; each response carries its own hasMore flag.
     */
    public void getClosedAssignments(String classRoomId, int page, Callback<AssignmentResponse> cb) { api.getClosedAssignments(classRoomId, page, cb); }
    /**
     * The token is sent in the query string as token=..., not in a header.
     */
    public void getStudentById(int userId, String token, Callback<Student> cb) { api.getStudent(userId, token, cb); }

    interface Api {
        @GET("/classes/code/{code}") void getClassByCode(@Path("code") String code, Callback<ClassRoom> cb);
        @POST("/classes/code/{code}/join") void join(@Path("code") String code, @Body Student student, Callback<Student> cb);
        @GET("/users/{userId}/classes") void getClassRooms(@Path("userId") int userId, Callback<List<ClassRoom>> cb);
        @GET("/users/{userId}/assignments/open") void getOpenAssignments(@Path("userId") int userId, Callback<AssignmentResponse> cb);
        @GET("/classes/{id}/assignments/open") void getClassAssignments(@Path("id") String classRoomId, Callback<AssignmentResponse> cb);
        @GET("/classes/{id}/assignments/closed") void getClosedAssignments(@Path("id") String classRoomId, @Query("page") int page, Callback<AssignmentResponse> cb);
        @GET("/students/{userId}") void getStudent(@Path("userId") int userId, @Query("token") String token, Callback<Student> cb);
    }
}
