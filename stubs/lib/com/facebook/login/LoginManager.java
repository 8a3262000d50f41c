// Stand-in for the Facebook SDK's LoginManager: Facebook's servers are not reachable here. A login
// signs in the account named by the system property "facebook.login.account" ("id|email|First|Last")
// and is cancelled when none is set. As with the SDK's login activity, the result reaches the
// callback through the registered CallbackManager's onActivityResult, here on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final String ACCOUNT_PROPERTY = "facebook.login.account";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The activity is ignored and no login screen opens, unlike the SDK, which starts its login
     * activity and gets the result back from it.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public synchronized void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            Set<String> granted = new HashSet<>(data.getStringArrayListExtra("permissions"));
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"), granted);
            AccessToken.setCurrentAccessToken(token);
            GraphRequest.setAccount(token, data.getStringExtra("account"));
            // Every requested permission counts as granted, so the denied set is always empty,
            // unlike the SDK, which reports what the user declined.
            callback.onSuccess(new LoginResult(token, granted, Collections.<String>emptySet()));
        });
    }

    /**
     * Only the token is cleared here, unlike the SDK's logOut, which also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final Intent result = accountFromSetting(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            CallbackManager manager;
            synchronized (this) {
                manager = callbackManager;
            }
            if (manager != null) {
                manager.onActivityResult(LOGIN_REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
            }
        });
    }

    private static Intent accountFromSetting(Collection<String> permissions) {
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) return null;
        String[] p = setting.split("\\|", -1);
        String first = p.length > 2 ? p[2] : "", last = p.length > 3 ? p[3] : "";
        JSONObject account;
        try {
            account = new JSONObject().put("id", p[0]).put("first_name", first).put("last_name", last)
                    .put("name", (first + " " + last).trim());
            if (p.length > 1 && !p[1].isEmpty()) account.put("email", p[1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("id", p[0]).putExtra("token", "EAA" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra("account", account.toString())
                .putStringArrayListExtra("permissions", new java.util.ArrayList<>(permissions));
    }
}
