// Stand-in for the Facebook SDK's GraphResponse: what the stand-in Graph API answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, String error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The error message, or null on success (the SDK returns a FacebookRequestError here). */
    public String getErrorMessage() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + jsonObject
                + ", error: " + error + "}";
    }
}
