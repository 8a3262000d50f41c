// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public class GoogleSignInOptions implements Api.ApiOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final boolean id, profile, email;
    private final String serverClientId;

    private GoogleSignInOptions(Builder b) {
        id = b.id;
        profile = b.profile;
        email = b.email;
        serverClientId = b.serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return email;
    }

    public static final class Builder {
        private boolean id, profile, email;
        private String serverClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            profile = options.profile;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        /**
         * Takes a null, empty or second, different id without complaint, unlike Play services,
         * which rejects these.
         */
        public Builder requestIdToken(String serverClientId) {
            id = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
