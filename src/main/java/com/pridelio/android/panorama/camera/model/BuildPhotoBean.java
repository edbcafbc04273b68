/*
 * Holds one titled group of photos: a list of ItemBuildPhotoBean entries plus a title and a notice
 * text. All three are set through the constructor, and BaseVo prints the group as JSON.
 */
package com.pridelio.android.panorama.camera.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class BuildPhotoBean extends BaseVo {
    public List<ItemBuildPhotoBean> itemBuildPhotoBean;
    public String titleName;
    public String noticeName;

    public BuildPhotoBean(List<ItemBuildPhotoBean> itemBuildPhotoBean, String titleName, String noticeName) {
        this.itemBuildPhotoBean = itemBuildPhotoBean;
        this.titleName = titleName;
        this.noticeName = noticeName;
    }
}
