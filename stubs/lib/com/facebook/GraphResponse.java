// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + object + "}";
    }
}
