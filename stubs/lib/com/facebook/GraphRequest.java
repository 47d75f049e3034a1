// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): /me answers with the logged-in account, with the
// fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * executeAsync here builds the answer from the token's own fields and posts it to the main
     * thread with no network call, unlike the Facebook SDK, which sends the request to the Graph
     * API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = token == null ? null : me();
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    private JSONObject me() {
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        String[] names = token.name.split(" ", 2);
        JSONObject me = new JSONObject();
        try {
            me.put("id", token.userId);
            if (fields.contains("name")) me.put("name", token.name);
            if (fields.contains("email")) me.put("email", token.email);
            if (fields.contains("first_name")) me.put("first_name", names[0]);
            if (fields.contains("last_name")) me.put("last_name", names.length > 1 ? names[1] : "");
            if (fields.contains("picture")) {
                me.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + token.userId + "/picture").put("width", 50).put("height", 50)));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
