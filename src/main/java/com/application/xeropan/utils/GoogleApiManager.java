/*
 * Keeps one GoogleApiClient, created on the first request and reused. dispose disconnects it and
 * clears the field, so the next getApiClient builds a new one.
 */
package com.application.xeropan.utils;

import com.google.android.gms.common.api.GoogleApiClient;

import org.androidannotations.annotations.EBean;

/** Holds the app's one Google API client (Google sign-in). */
@EBean(scope = EBean.Scope.Singleton)
public class GoogleApiManager {

    private GoogleApiClient apiClient;

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient();
        }
        return apiClient;
    }

    public void dispose() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
