/*
 * Detail record for one linker and apply: address, numeric status with message, upload time,
 * remark, and a list of groups, each holding its own scenes.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class PanoramaDetailBean extends BaseVo {
    public String linkerId;
    public String linkerName;
    public String linkerAddress;
    public int applyStatus;
    public String applyId;
    public String agentId;
    public String statusMessage;
    public String uploadTime;
    public String remark;
    public List<PanoramaGroups> groups;

}
