// Stand-in for Firebase's FirebaseRemoteConfig: the Firebase service is not reachable here.
// Defaults come from the app's XML resource (<defaultsMap><entry><key/><value/></entry>...).
// fetch() reads a JSON object from the file named by the system property "remoteconfig.fetch.file"
// (it fails when none is set or the file can't be read); activateFetched() makes those values active.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String FETCH_FILE_PROPERTY = "remoteconfig.fetch.file";
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchTimeMillis = -1;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** One instance per initialized FirebaseApp (a new application gets fresh values). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) instance = new FirebaseRemoteConfig(context);
        return instance;
    }

    /**
     * Developer mode is only stored here and reported back through getInfo, and fetch never
     * throttles, unlike Firebase, which refuses frequent fetches outside developer mode with a
     * throttling exception.
     */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings, fetchTimeMillis);
    }

    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) key = value = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = (key != null ? key : "") + parser.getText();
                    else if ("value".equals(tag)) value = (value != null ? value : "") + parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) defaults.put(key, value != null ? value : "");
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Can't read remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** Values fetched less than cacheExpirationSeconds ago are kept; otherwise the fetch file is read again. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // The returned Task is already complete when fetch returns, unlike Firebase's, which
        // completes only after the network request ends.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchTimeMillis < cacheExpirationSeconds * 1000) {
            source.setResult(null);
            return source.getTask();
        }
        String path = System.getProperty(FETCH_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            source.setException(new FirebaseRemoteConfigFetchException("No fetch file set (" + FETCH_FILE_PROPERTY + ")"));
            return source.getTask();
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            fetched = values;
            fetchTimeMillis = now;
            source.setResult(null);
        } catch (IOException | org.json.JSONException e) {
            source.setException(new FirebaseRemoteConfigFetchException("Fetch failed: " + e.getMessage()));
        }
        return source.getTask();
    }

    /** Returns false when there is nothing fetched or it is already active. */
    public synchronized boolean activateFetched() {
        if (fetched == null || fetched == active) return false;
        active = fetched;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
