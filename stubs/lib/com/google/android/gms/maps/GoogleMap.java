// Stand-in for Google Maps' GoogleMap: Google Maps is not rebuilt here. The map keeps its markers
// and camera; a camera change the app makes reports camera idle on the main looper, as a settled
// map does. clickMarker and moveCameraTo are stand-in additions a run uses to act as the user.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int nextMarker;
    private boolean idlePending;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarker++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
        postIdle();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** As a tap on the marker: the listener runs; unless it consumes the tap the camera centres on the marker. */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) throw new IllegalArgumentException("Marker is not on this map");
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        moveCameraTo(marker.getPosition());
        return false;
    }

    /** As the user panning the map to target: the camera moves and camera idle is reported at once. */
    public void moveCameraTo(LatLng target) {
        apply(CameraUpdateFactory.newLatLng(target));
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    private void apply(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom);
    }

    private void postIdle() {
        if (idlePending) return;
        idlePending = true;
        main.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
