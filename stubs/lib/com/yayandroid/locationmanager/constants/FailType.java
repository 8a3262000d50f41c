// Stand-in for yayandroid LocationManager's FailType: no registry here serves the library. The
// values passed to LocationListener.onLocationFailed by the stand-in LocationManager.
package com.yayandroid.locationmanager.constants;

public final class FailType {

    /** No location could be had: none is known and none was asked for in the settings. */
    public static final int TIMEOUT = 1;
    /** The user declined the location permission. */
    public static final int PERMISSION_DENIED = 2;

    private FailType() {
    }
}
