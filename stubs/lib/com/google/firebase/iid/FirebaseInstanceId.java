// Stand-in for Firebase's FirebaseInstanceId: no Firebase server is reachable here, so the token is
// issued locally once per install (a random UUID kept in the app's SharedPreferences).
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public synchronized String getToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
