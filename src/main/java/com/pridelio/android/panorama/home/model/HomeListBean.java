/*
 * One home list entry: linker and apply ids, a numeric review status with its message, upload
 * time, owning agent, and its scenes, plus two int fields for the item's scroll position and
 * offset.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class HomeListBean extends BaseVo {
    /**
     * linkerId
     */
    public String linkerId;
    /**
     * linkerName
     */
    public String linkerName;
    /**
     * 审核状态
     */
    public int applyStatus;
    /**
     * statusMessage
     */
    public String statusMessage;
    /**
     * applyId
     */
    public String applyId;
    /**
     * 上传时间
     */
    public String uploadTime;
    /**
     * agentId
     */
    public String agentId;
    /**
     * 场景集合
     */
    public List<ScenesBean> scenes;
    /**
     * 首页item滚动的位置
     */
    public int scrollPosition;
    /**
     * 首页item滚动的偏移位置
     */
    public int scrollOffset;

}
