/*
 * Pairs a picture value with a name; both are set in the constructor.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

public class PanoramaListBean extends BaseVo {
    public String picture;
    public String name;

    public PanoramaListBean(String picture, String name) {
        this.picture = picture;
        this.name = name;
    }
}
