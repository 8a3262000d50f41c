// Stand-in for yayandroid LocationManager's Configurations: no registry here serves the library.
package com.yayandroid.locationmanager.configuration;

public final class Configurations {

    private Configurations() {
    }

    public static LocationConfiguration defaultConfiguration(String rationalMessage, String gpsMessage) {
        return new LocationConfiguration(rationalMessage, gpsMessage);
    }
}
