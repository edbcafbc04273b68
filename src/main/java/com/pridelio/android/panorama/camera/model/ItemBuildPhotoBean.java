/*
 * Holds a single picture's URL and display name, set through the constructor and printed as JSON
 * by BaseVo.
 */
package com.pridelio.android.panorama.camera.model;

import com.pridelio.android.panorama.common.BaseVo;

public class ItemBuildPhotoBean  extends BaseVo {
    public String pictureUrl;
    public String pictureName;

    public ItemBuildPhotoBean(String pictureUrl, String pictureName) {
        this.pictureUrl = pictureUrl;
        this.pictureName = pictureName;
    }
}
