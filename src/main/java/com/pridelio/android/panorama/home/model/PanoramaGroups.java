/*
 * A named, typed group with an int sort value, introduction text and its list of ScenesBean.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class PanoramaGroups extends BaseVo{
    public String groupName;
    public String groupType;
    public String groupId;
    public int groupSort;
    public List<ScenesBean> scenes;
    public String introduction;
}
