// Stand-in for yayandroid LocationManager: no registry here serves the library. get() asks for the
// location permission when missing (from an Activity), then reports Android's last known location
// (GPS, then network) to the listener on the main looper; with none known it offers the location
// settings once (when GPS is off) and otherwise reports onLocationFailed.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.listener.LocationListener;

/**
 * This stub only ever calls onPermissionGranted, onLocationChanged and onLocationFailed on the
 * listener; onProcessTypeChanged and the provider and status callbacks are never called, unlike
 * the library, which also reports its process type as it goes.
 */
public class LocationManager {

    static final int PERMISSION_REQUEST_CODE = 23;
    static final int SETTINGS_REQUEST_CODE = 24;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationConfiguration configuration;
    private LocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }

    public void get() {
        if (hasPermission()) {
            post(() -> listener.onPermissionGranted(true));
            fetch(true);
        } else if (context instanceof Activity) {
            askForPermission((Activity) context);
        } else {
            fail(FailType.PERMISSION_DENIED);
        }
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    private void askForPermission(final Activity activity) {
        String rationale = configuration == null ? null : configuration.rationalMessage();
        if (!TextUtils.isEmpty(rationale)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> fail(FailType.PERMISSION_DENIED))
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    private void fetch(boolean mayOfferSettings) {
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : PROVIDERS) {
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                location = null;
            }
            if (location != null) break;
        }
        if (location != null) {
            final Location found = location;
            post(() -> listener.onLocationChanged(found));
            return;
        }
        String gpsMessage = configuration == null ? null : configuration.gpsMessage();
        if (mayOfferSettings && context instanceof Activity && !TextUtils.isEmpty(gpsMessage)
                && !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            final Activity activity = (Activity) context;
            new AlertDialog.Builder(activity)
                    .setMessage(gpsMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), SETTINGS_REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> fail(FailType.TIMEOUT))
                    .setCancelable(false)
                    .show();
        } else {
            // Fails at once when no last known location exists, whereas the library keeps asking
            // the providers for a fresh location until its timeout runs out.
            fail(FailType.TIMEOUT);
        }
    }

    private void fail(final int type) {
        post(() -> listener.onLocationFailed(type));
    }

    /** Runs the call on the main looper unless the manager has been destroyed by then. */
    private void post(final Runnable call) {
        handler.post(() -> {
            if (listener != null) call.run();
        });
    }

    /** Nothing runs between calls, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs between calls, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** Back from the location settings: one more look for a location, without offering them again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_REQUEST_CODE) fetch(false);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                post(() -> listener.onPermissionGranted(false));
                fetch(true);
                return;
            }
        }
        fail(FailType.PERMISSION_DENIED);
    }
}
