// Stand-in for Firebase's FirebaseRemoteConfigFetchException: the failure of a stand-in fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigFetchException extends Exception {
    public FirebaseRemoteConfigFetchException(String message) {
        super(message);
    }
}
