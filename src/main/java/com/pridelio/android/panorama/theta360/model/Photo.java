package com.pridelio.android.panorama.theta360.model;

import android.graphics.Bitmap;

/**
 * A picture for the panorama viewer and the camera pose it was taken in (degrees).
 */
public class Photo {

    private Bitmap mBitmap;
    private Double mYaw;
    private Double mPitch;
    private Double mRoll;

    public Photo(Bitmap bitmap) {
        this(bitmap, 0.0, 0.0, 0.0);
    }

    public Photo(Bitmap bitmap, Double yaw, Double pitch, Double roll) {
        mBitmap = bitmap;
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
    }

    public Bitmap getPhoto() {
        return mBitmap;
    }
}
