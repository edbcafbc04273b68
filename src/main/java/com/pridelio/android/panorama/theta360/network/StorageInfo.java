package com.pridelio.android.panorama.theta360.network;

/**
 * Storage left on the camera and the exposure compensation it is set to, from camera.getOptions.
 * An unanswered query leaves remainingPictures at -1 and the exposure compensation null.
 */
public class StorageInfo {

    private int remainingPictures = -1;
    private Double exposureCompensation;

    public StorageInfo() {
    }

    public StorageInfo(int remainingPictures, Double exposureCompensation) {
        this.remainingPictures = remainingPictures;
        this.exposureCompensation = exposureCompensation;
    }

    public int getRemainingPictures() {
        return remainingPictures;
    }

    public Double getExposureCompensation() {
        return exposureCompensation;
    }
}
