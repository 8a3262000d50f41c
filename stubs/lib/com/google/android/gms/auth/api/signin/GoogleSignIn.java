// Stand-in for Google Play services' GoogleSignIn: Google sign-in is a service not reachable here.
// The sign-in signs in the account named by the system property "google.signin.account"
// ("id|email|Given|Family") and is cancelled (status 12501) when none is set. The sign-in intent
// targets nothing; whatever result the activity gets back, the account comes from the setting.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {
    public static final String ACCOUNT_PROPERTY = "google.signin.account";
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = resultFromSetting(data);
        if (result.isSuccess()) return Tasks.forResult(result.getSignInAccount());
        return Tasks.forException(new ApiException(result.getStatus()));
    }

    static Intent signInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent(SIGN_IN_ACTION);
        if (options != null) intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        return intent;
    }

    /** Builds the account named by the setting; the id token is an unsigned JWT of its claims. */
    static GoogleSignInResult resultFromSetting(Intent data) {
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        String[] p = setting.split("\\|", -1);
        String id = p[0], email = p.length > 1 ? p[1] : null;
        String given = p.length > 2 ? p[2] : null, family = p.length > 3 ? p[3] : null;
        String audience = data != null ? data.getStringExtra(EXTRA_SERVER_CLIENT_ID) : null;
        String idToken;
        try {
            JSONObject claims = new JSONObject().put("sub", id).put("email", email).put("given_name", given)
                    .put("family_name", family).put("aud", audience).put("iat", System.currentTimeMillis() / 1000);
            idToken = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, idToken, email, given, family), Status.RESULT_SUCCESS);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
