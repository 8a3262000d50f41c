// Stand-in for Google Maps' MapView: Google Maps is not rebuilt here, so it is a plain view reading
// "Map" that hands its stand-in GoogleMap to callbacks on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(label(context));
    }

    static FrameLayout plainMapView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(label(context));
        return layout;
    }

    private static TextView label(Context context) {
        TextView text = new TextView(context);
        text.setText("Map");
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return text;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
