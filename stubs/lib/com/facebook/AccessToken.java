// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the logged-in account, as its login screen gave it.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
