package com.pridelio.android.panorama.theta360.network;

/**
 * What the camera tells of itself in /osc/info.
 */
public class DeviceInfo {

    private String model;
    private String deviceVersion;

    public DeviceInfo(String model, String deviceVersion) {
        this.model = model;
        this.deviceVersion = deviceVersion;
    }

    /**
     * E.g. "RICOH THETA V".
     */
    public String getModel() {
        return model;
    }

    /**
     * The firmware version.
     */
    public String getDeviceVersion() {
        return deviceVersion;
    }
}
