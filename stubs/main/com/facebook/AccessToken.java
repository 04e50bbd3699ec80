// Stand-in for com.facebook.AccessToken (Facebook SDK): the token the backend checks.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
