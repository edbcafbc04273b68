/*
 * A plain key and name pair, without BaseVo's JSON toString.
 */
package com.pridelio.android.panorama.camera.model;

public class CityEntity {
    public String key;
    public String  name;
}
