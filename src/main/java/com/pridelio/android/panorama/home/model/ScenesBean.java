/*
 * One scene: id, scene and thumbnail URLs, raw thumbnail bytes, a local cache path, a name, and
 * sort and status values both kept as strings.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

public class ScenesBean extends BaseVo {
    /**
     * sceneId
     */
    public String sceneId;
    /**
     * 场景Url地址
     */
    public String sceneUrl;
    /**
     * 缩略图Url地址
     */
    public String thumbnailUrl;
    /**
     * 缩略图byte
     */
    public byte[] thumbnail;
    /**
     * 缓存本地路径
     */
    public String localPath;
    /**
     * 场景名称
     */
    public String sceneName;
    /**
     * 场景排序
     */
    public String sceneSort;
    /**
     * 场景状态
     */
    public String sceneStatus;

}
