package com.pridelio.android.panorama.thetaSc360.network;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The connector for the THETA SC. The SC answers in API v2.0 after it connects, so before a
 * command this one switches it to v2.1 (a v2.0 session, then the option clientVersion 2); the
 * calls are then those of the THETA V.
 */
public class HttpConnector extends com.pridelio.android.panorama.theta360.network.HttpConnector {
    public HttpConnector(String cameraIpAddress) {
        super(cameraIpAddress);
    }

    @Override
    protected void beforeCommand() throws IOException, JSONException {
        JSONObject state = post("/osc/state", null).getJSONObject("state");
        if (state.optInt("_apiVersion", 1) == 2) {
            return;
        }
        String sessionId = executeNow("camera.startSession", new JSONObject())
                .getJSONObject("results").getString("sessionId");
        executeNow("camera.setOptions", new JSONObject().put("sessionId", sessionId)
                .put("options", new JSONObject().put("clientVersion", 2)));
    }

    /**
     * The full picture, or null.
     */
    public Bitmap getFull(String fileUrl) {
        return bitmap(fileUrl);
    }
}
