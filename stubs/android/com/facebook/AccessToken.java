package com.facebook;

/**
 * Stand-in for the Facebook sign-in service: the account signed in on the device, if any. Nothing
 * signs in by itself; a test or a run sets the account with setCurrentAccessToken.
 */
public class AccessToken {

    private static AccessToken current = null;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
