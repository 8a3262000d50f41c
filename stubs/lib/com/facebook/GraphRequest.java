// Stand-in for the Facebook SDK's GraphRequest: Facebook's Graph API is not reachable here. The
// stand-in answers "me" (the fields of the account signed in with the request's token, limited to
// the "fields" parameter) and DELETE "me/permissions" (revokes the token). Callbacks run on the
// main looper.
package com.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                callback == null ? null : response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void executeAsync() {
        // The whole request runs on the main looper here, unlike the SDK, which makes its network
        // call on a background executor and only delivers the callback on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) callback.onCompleted(response);
        });
    }

    public GraphResponse executeAndWait() {
        // Answers come from shared preferences, not from the Graph API, so only the two requests
        // below are answered.
        String path = graphPath.replaceAll("^/+|/+$", "");
        String account = accessToken == null ? null
                : AccessToken.prefs().getString("account_" + accessToken.getToken(), null);
        if (account == null) return new GraphResponse(this, null, "Invalid OAuth access token.");
        try {
            if (path.equals("me") && httpMethod == HttpMethod.GET) {
                JSONObject all = new JSONObject(account);
                String fields = parameters.getString("fields", "id,name");
                JSONObject me = new JSONObject();
                for (String f : fields.split(",")) {
                    f = f.trim();
                    if (all.has(f)) me.put(f, all.get(f));
                }
                return new GraphResponse(this, me, null);
            }
            if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
                setAccount(accessToken, null);
                return new GraphResponse(this, new JSONObject().put("success", true), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, e.getMessage());
        }
        return new GraphResponse(this, null, "Unsupported " + httpMethod + " request to /" + path);
    }

    /** Used by the stand-in login: the account (JSON of its fields) a token was issued for; null revokes it. */
    public static void setAccount(AccessToken token, String accountJson) {
        SharedPreferences.Editor e = AccessToken.prefs().edit();
        if (accountJson == null) e.remove("account_" + token.getToken());
        else e.putString("account_" + token.getToken(), accountJson);
        e.commit();
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
