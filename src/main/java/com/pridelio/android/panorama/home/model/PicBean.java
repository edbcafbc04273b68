/*
 * Holds a picture value and its type string, both set at construction.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

public class PicBean extends BaseVo {

    public String pic;
    public String picType;

    public PicBean(String pic, String picType) {
        this.pic = pic;
        this.picType = picType;
    }
}
