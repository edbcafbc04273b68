/*
 * Carries the same linker and apply fields as PanoramaDetailBean, but instead of a single groups
 * list it splits its PanoramaGroups into two separate lists, baseGroups and exampleRoomGroups.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class PanoramaDetailSecondBean extends BaseVo {
    public String linkerId;
    public String linkerName;
    public String linkerAddress;
    public int applyStatus;
    public String applyId;
    public String agentId;
    public String statusMessage;
    public String uploadTime;
    public String remark;
    /**
     * 场景组
     */
    public List<PanoramaGroups> baseGroups;
    /**
     * 样板间
     */
    public List<PanoramaGroups> exampleRoomGroups;
}
