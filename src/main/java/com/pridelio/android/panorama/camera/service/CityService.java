/*
 * Declares Retrofit GET calls: one fetches the city index grouped by letter as CityBean, the other
 * fetches building names for a city and name query.
 */
package com.pridelio.android.panorama.camera.service;

import com.pridelio.android.panorama.camera.model.CityBean;
import com.pridelio.android.panorama.home.model.BuildNameBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CityService {
    //获取城市列表
    @GET("rest/linker/getCity")
    Observable<List<CityBean>> queryCityList();

    //楼盘名称
    @GET("rest/linker/getLinkerList")
    Observable<List<BuildNameBean>> queryBuilding(@Query("city")String city, @Query("linkerName")String Name);
}
