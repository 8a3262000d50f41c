// Stand-in for Google Play services' GoogleSignInAccount: the account the sign-in stand-in signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, idToken, email, givenName, familyName;

    GoogleSignInAccount(String id, String idToken, String email, String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Built from the given and family names here, unlike Play services, which returns the display
     * name the sign-in supplied.
     */
    public String getDisplayName() {
        if (givenName == null || givenName.isEmpty()) return familyName;
        if (familyName == null || familyName.isEmpty()) return givenName;
        return givenName + " " + familyName;
    }
}
