// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services base): a
// connection state only, as there is no Play services process to connect to.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public boolean isConnecting() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void clearDefaultAccountAndReconnect() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        disconnect();
        connect();
    }
}
