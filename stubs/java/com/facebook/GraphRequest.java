// Stand-in for the Facebook SDK's GraphRequest: no network. executeAsync answers later, on the main
// looper, with the JSON a run or test set for the request's path with the hook setResponse(path,
// json); a path with no answer (or unparsable JSON) gets a failed response, whose getJSONObject()
// is null.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        FacebookStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        String json = FacebookStandIn.graphResponses.get(key(graphPath));
        if (json == null) {
            return new GraphResponse(null);
        }
        try {
            return new GraphResponse(new JSONObject(json));
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }

    private static String key(String path) {
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Hook: the JSON object that requests for graphPath ("me", "/me/friends", ...) answer; null removes it. */
    public static void setResponse(String graphPath, String json) {
        if (json == null) {
            FacebookStandIn.graphResponses.remove(key(graphPath));
        } else {
            FacebookStandIn.graphResponses.put(key(graphPath), json);
        }
    }
}
