// Stand-in for Google Play services' GoogleSignInApi (Auth.GoogleSignInApi); see GoogleSignIn for
// how sign-in works here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent((GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromSetting(data);
    }

    /**
     * Signs nothing out, so the next sign-in still returns the account the system property names.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
