package com.pridelio.android.panorama.thetaSc360.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The connector for the THETA SC. The SC answers in API v2.0 after it connects, so before a
 * command this one switches it to v2.1 (a v2.0 session, then the option clientVersion 2); the
 * calls are then those of the THETA V.
 */
public class HttpConnector extends com.pridelio.android.panorama.theta360.network.HttpConnector {
    private static final String TAG = "HttpConnectorSC";

    public HttpConnector(String cameraIpAddress) {
        super(cameraIpAddress);
    }

    @Override
    protected void beforeCommand() throws IOException, JSONException {
        JSONObject state = post("/osc/state", null).getJSONObject("state");
        if (state.optInt("_apiVersion", 1) == 2) {
            return;
        }
        JSONObject session = post("/osc/commands/execute", new JSONObject()
                .put("name", "camera.startSession").put("parameters", new JSONObject()));
        String sessionId = session.getJSONObject("results").getString("sessionId");
        JSONObject parameters = new JSONObject().put("sessionId", sessionId)
                .put("options", new JSONObject().put("clientVersion", 2));
        post("/osc/commands/execute", new JSONObject().put("name", "camera.setOptions").put("parameters", parameters));
    }

    /**
     * The full picture, or null.
     */
    public Bitmap getFull(String fileUrl) {
        try {
            byte[] data = download(fileUrl, null);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            KLog.e(TAG, "getFull: " + e);
            return null;
        }
    }
}
