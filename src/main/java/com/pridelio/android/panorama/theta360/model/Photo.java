package com.pridelio.android.panorama.theta360.model;

import android.graphics.Bitmap;

/**
 * A picture for the panorama viewer. The stand-in viewer shows it flat, so the camera pose
 * (degrees) the callers pass is not kept.
 */
public class Photo {

    private final Bitmap mBitmap;

    public Photo(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Photo(Bitmap bitmap, Double yaw, Double pitch, Double roll) {
        this(bitmap);
    }

    public Bitmap getPhoto() {
        return mBitmap;
    }
}
