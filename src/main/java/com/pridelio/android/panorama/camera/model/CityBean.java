/*
 * One index letter with its city names, as returned by CityService.queryCityList.
 */
package com.pridelio.android.panorama.camera.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class CityBean extends BaseVo {
    public String letter;
    public List<String> city;
}
