// Stand-in for the Facebook SDK's GraphRequest (not served): there is no Graph API here; a request
// (only made with a token, which nobody has) is never answered.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    public static void executeBatchAsync(GraphRequest... requests) {
    }
}
