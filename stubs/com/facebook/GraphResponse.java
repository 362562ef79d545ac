// Stand-in for the Facebook SDK (a sign-in and social service): a Graph answer, its JSON or its error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final String mRaw;
    private final JSONObject mJson;
    private final FacebookRequestError mError;

    GraphResponse(String raw, JSONObject json, FacebookRequestError error) {
        mRaw = raw;
        mJson = json;
        mError = error;
    }

    public String getRawResponse() {
        return mRaw;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
