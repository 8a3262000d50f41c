// Stand-in for Google Play services' GoogleApiClient: there is no Play services process to bind
// to here, so connect() reports a connection on the main looper. enableAutoManage ties the client
// to the activity until stopAutoManage.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private final Map<Api<?>, Object> apis;
    private FragmentActivity autoManageActivity;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<>(builder.callbacks);
        apis = new HashMap<>(builder.apis);
        autoManageActivity = builder.autoManageActivity;
    }

    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) return;
            connected = true;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManageActivity == activity) autoManageActivity = null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * Null options are stored as given, unlike Play services, which rejects them.
         */
        public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /**
         * Only records the activity and ignores the listener, unlike Play services, which also
         * connects and disconnects the client with the activity's lifecycle, so here connect()
         * must still be called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
