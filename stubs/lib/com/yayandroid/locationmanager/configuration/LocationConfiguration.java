// Stand-in for yayandroid LocationManager's LocationConfiguration: no registry here serves the
// library. Holds the two messages the stand-in LocationManager shows while asking for location.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {

    private final String rationalMessage;
    private final String gpsMessage;

    LocationConfiguration(String rationalMessage, String gpsMessage) {
        this.rationalMessage = rationalMessage;
        this.gpsMessage = gpsMessage;
    }

    /** Shown before the permission is asked again after the user declined it once. */
    public String rationalMessage() {
        return rationalMessage;
    }

    /** Shown to offer the location settings when GPS is off and no location is known. */
    public String gpsMessage() {
        return gpsMessage;
    }
}
