// Stand-in for the Facebook SDK's AccessToken: tokens are issued by the stand-in login. The current
// token and its account are kept in the app's SharedPreferences, as the SDK keeps its login.
package com.facebook;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "facebook_access_token";

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences p = prefs();
        String token = p.getString("token", null);
        if (token == null) return null;
        String perms = p.getString("permissions", "");
        return new AccessToken(token, p.getString("user_id", null),
                perms.isEmpty() ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(perms.split(","))));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor e = prefs().edit();
        if (accessToken == null) e.remove("token").remove("user_id").remove("permissions");
        else e.putString("token", accessToken.token).putString("user_id", accessToken.userId)
                .putString("permissions", String.join(",", accessToken.permissions));
        e.commit();
    }

    @Override
    public String toString() {
        // Unlike the SDK, whose toString hides the token unless token logging is enabled, this
        // stub prints the token in full.
        return "{AccessToken token:" + token + " userId:" + userId + " permissions:" + permissions + "}";
    }
}
