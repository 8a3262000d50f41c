// Stand-in for Firebase's FirebaseRemoteConfigInfo: the settings in force and the last fetch time.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;
    private final long fetchTimeMillis;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings, long fetchTimeMillis) {
        this.configSettings = configSettings;
        this.fetchTimeMillis = fetchTimeMillis;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }
}
