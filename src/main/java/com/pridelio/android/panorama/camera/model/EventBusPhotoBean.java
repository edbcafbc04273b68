/*
 * Carries one scene's group and scene ids, name, sort and status strings, remote URL, local file
 * path and raw thumbnail bytes, all set through the constructor. It does not extend BaseVo, so
 * toString is Object's default.
 */
package com.pridelio.android.panorama.camera.model;

public class EventBusPhotoBean {
    public String groupId;
    public String  localPath;
    public String  sceneId;
    public String  sceneName;
    public String  sceneSort;
    public String  sceneStatus;
    public String  sceneUrl;
    public byte[]  thumbnail;

    public EventBusPhotoBean(String groupId, String localPath, String sceneId, String sceneName, String sceneSort, String sceneStatus, String sceneUrl, byte[] thumbnail) {
        this.groupId = groupId;
        this.localPath = localPath;
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneSort = sceneSort;
        this.sceneStatus = sceneStatus;
        this.sceneUrl = sceneUrl;
        this.thumbnail = thumbnail;
    }
}
