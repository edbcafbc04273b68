/*
 * Ties a thumbnail path to apply, group and scene ids; plain fields without a BaseVo parent.
 */
package com.pridelio.android.panorama.home.model;

public class LoadImageBean {

    /**
     * applyId
     */
    public String applyId;
    /**
     * groupId
     */
    public String groupId;
    /**
     * sceneId
     */
    public String sceneId;
    /**
     * 缩略图路径
     */
    public String path;
}
