package com.pridelio.android.panorama.theta360.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the THETA over its Wi-Fi web API (THETA API v2.1, the Open Spherical Camera API): JSON
 * commands posted to /osc/commands/execute, files fetched by their absolute URL. The file id
 * handed to the callers is that URL. Each call does its own requests; the constructor none.
 */
public class HttpConnector {
    private static final String TAG = "HttpConnector";
    private static final int CHECK_INTERVAL = 500;

    public enum ShootResult {
        SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_STORE_FULL, FAIL_DEVICE_BUSY
    }

    private final String mIpAddress;

    /**
     * @param cameraIpAddress the camera's address; the setting panorama.camera.address (host:port)
     *                        takes its place when set
     */
    public HttpConnector(String cameraIpAddress) {
        mIpAddress = System.getProperty("panorama.camera.address", cameraIpAddress);
    }

    /**
     * Model and firmware version from /osc/info, or null when the camera does not answer.
     */
    public DeviceInfo getDeviceInfo() {
        try {
            JSONObject info = new JSONObject(new String(download("http://" + mIpAddress + "/osc/info", null), "UTF-8"));
            return new DeviceInfo(info.getString("model"), info.getString("firmwareVersion"));
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "getDeviceInfo: " + e);
            return null;
        }
    }

    /**
     * Sets the exposure compensation to the tick value ev, e.g. "-0.3" or "1.0".
     */
    public void setExposureCompensation(String ev) {
        try {
            setOptions(new JSONObject().put("exposureCompensation", Double.parseDouble(ev)));
        } catch (IOException | JSONException | NumberFormatException e) {
            KLog.e(TAG, "exposureCompensation " + ev + ": " + e);
        }
    }

    /**
     * Never null: an unanswered query gives an empty StorageInfo.
     */
    public StorageInfo getStorageInfo() {
        try {
            JSONArray names = new JSONArray().put("remainingPictures").put("exposureCompensation");
            JSONObject options = execute("camera.getOptions", new JSONObject().put("optionNames", names))
                    .getJSONObject("results").getJSONObject("options");
            return new StorageInfo(options.getInt("remainingPictures"), options.getDouble("exposureCompensation"));
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "getStorageInfo: " + e);
            return new StorageInfo();
        }
    }

    /**
     * Sets the HDR filter. Returns the camera's answer, or null when it does not answer.
     */
    public String setHDR() {
        try {
            return setOptions(new JSONObject().put("_filter", "hdr")).toString();
        } catch (IOException | JSONException e) {
            KLog.e(TAG, "setHDR: " + e);
            return null;
        }
    }

    /**
     * Opens the live preview: a multipart MJPEG stream the camera ends when a shot starts.
     */
    public InputStream getLivePreview() throws IOException, JSONException {
        beforeCommand();
        return open("/osc/commands/execute", command("camera.getLivePreview", new JSONObject())).getInputStream();
    }

    /**
     * Starts a shot. SUCCESS means the camera took the command; a thread then follows it and
     * reports onCheckStatus(false) while it runs, then onObjectChanged(fileUrl),
     * onCheckStatus(true) and onCompleted(), or onError.
     */
    public ShootResult takePicture(final HttpEventListener listener) {
        if (getStorageInfo().getRemainingPictures() == 0) {
            return ShootResult.FAIL_STORE_FULL;
        }
        final JSONObject response;
        try {
            response = execute("camera.takePicture", new JSONObject());
        } catch (IOException | JSONException e) {
            listener.onError(e.toString());
            return ShootResult.FAIL_CAMERA_DISCONNECTED;
        }
        if ("error".equals(response.optString("state"))) {
            listener.onError(errorMessage(response));
            return ShootResult.FAIL_DEVICE_BUSY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject status = response;
                    while ("inProgress".equals(status.optString("state"))) {
                        listener.onCheckStatus(false);
                        Thread.sleep(CHECK_INTERVAL);
                        status = post("/osc/commands/status", new JSONObject().put("id", status.getString("id")));
                    }
                    if ("done".equals(status.optString("state"))) {
                        listener.onObjectChanged(status.getJSONObject("results").getString("fileUrl"));
                        listener.onCheckStatus(true);
                        listener.onCompleted();
                    } else {
                        listener.onError(errorMessage(status));
                    }
                } catch (IOException | JSONException | InterruptedException e) {
                    listener.onError(e.toString());
                }
            }
        }).start();
        return ShootResult.SUCCESS;
    }

    /**
     * The thumbnail of a file, or null.
     */
    public Bitmap getThumb(String fileUrl) {
        return bitmap(fileUrl + "?type=thumb");
    }

    /**
     * Downloads and decodes a picture, or null.
     */
    protected Bitmap bitmap(String url) {
        try {
            byte[] data = download(url, null);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            KLog.e(TAG, "bitmap " + url + ": " + e);
            return null;
        }
    }

    /**
     * Downloads the full picture, reporting its size and each chunk to the listener.
     */
    public ImageData getImage(String fileUrl, HttpDownloadListener listener) throws IOException {
        return new ImageData(download(fileUrl, listener));
    }

    /**
     * Deletes a file, then reports onCheckStatus(true) and onCompleted() on the calling thread.
     */
    public void deleteFile(String fileUrl, final HttpEventListener listener) {
        try {
            JSONObject response = execute("camera.delete", new JSONObject().put("fileUrls", new JSONArray().put(fileUrl)));
            if (!"done".equals(response.optString("state"))) {
                listener.onError(errorMessage(response));
                return;
            }
            listener.onCheckStatus(true);
            listener.onCompleted();
        } catch (IOException | JSONException e) {
            listener.onError(e.toString());
        }
    }

    /**
     * Called before each command; the THETA V needs nothing.
     */
    protected void beforeCommand() throws IOException, JSONException {
    }

    private JSONObject setOptions(JSONObject options) throws IOException, JSONException {
        return execute("camera.setOptions", new JSONObject().put("options", options));
    }

    private JSONObject execute(String name, JSONObject parameters) throws IOException, JSONException {
        beforeCommand();
        return executeNow(name, parameters);
    }

    /**
     * Executes a command without the beforeCommand hook.
     */
    protected JSONObject executeNow(String name, JSONObject parameters) throws IOException, JSONException {
        return post("/osc/commands/execute", command(name, parameters));
    }

    private static JSONObject command(String name, JSONObject parameters) throws JSONException {
        return new JSONObject().put("name", name).put("parameters", parameters);
    }

    /**
     * Posts to an /osc path and reads the JSON answer, an error answer included.
     */
    protected JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        return read(open(path, body));
    }

    private HttpURLConnection open(String path, JSONObject body) throws IOException {
        HttpURLConnection connection = connect("http://" + mIpAddress + path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write((body == null ? "" : body.toString()).getBytes("UTF-8"));
        out.close();
        return connection;
    }

    private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new JSONObject(new String(readAll(in, null), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs a URL; the listener, when given, gets the Content-Length and each chunk.
     */
    private static byte[] download(String url, HttpDownloadListener listener) throws IOException {
        HttpURLConnection connection = connect(url);
        try {
            InputStream in = connection.getInputStream();
            if (listener != null && connection.getContentLength() > 0) {
                listener.onTotalSize(connection.getContentLength());
            }
            return readAll(in, listener);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static byte[] readAll(InputStream in, HttpDownloadListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (listener != null) {
                listener.onDataReceived(n);
            }
        }
        in.close();
        return out.toByteArray();
    }

    private static String errorMessage(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        return error == null ? response.toString() : error.optString("code") + ": " + error.optString("message");
    }
}
