package com.pridelio.android.panorama.theta360.network;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A downloaded JPEG and the camera pose its XMP carries (GPano:PoseHeadingDegrees,
 * PosePitchDegrees, PoseRollDegrees). A pose value the file does not hold reads 0.
 */
public class ImageData {

    private byte[] rawData;
    private Double yaw;
    private Double pitch;
    private Double roll;

    public ImageData(byte[] rawData) {
        this.rawData = rawData;
        String text = new String(rawData, Charset.forName("ISO-8859-1"));
        yaw = pose(text, "PoseHeadingDegrees");
        pitch = pose(text, "PosePitchDegrees");
        roll = pose(text, "PoseRollDegrees");
    }

    /**
     * Reads the value in either XMP form, GPano:Name="1.5" or &lt;GPano:Name&gt;1.5&lt;/...&gt;.
     */
    private static Double pose(String text, String name) {
        Matcher matcher = Pattern.compile("GPano:" + name + "(?:=\"|>)\\s*([-+]?\\d+(?:\\.\\d+)?)").matcher(text);
        return matcher.find() ? Double.valueOf(matcher.group(1)) : 0.0;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public Double getYaw() {
        return yaw;
    }

    public Double getPitch() {
        return pitch;
    }

    public Double getRoll() {
        return roll;
    }
}
