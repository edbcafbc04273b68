/*
 * Declares the Retrofit endpoints for the home screens: a paged application list, building-name
 * lookup and search, an approval remark, and the two parts of a panorama detail view. Retrofit
 * builds the implementation. Each method returns an RxJava Observable, so a request is sent only
 * when a caller subscribes, and each argument is added to the relative path as a query or form
 * field.
 */
package com.pridelio.android.panorama.home.service;

import com.pridelio.android.panorama.common.PageBaseModel;
import com.pridelio.android.panorama.home.model.BuildNameBean;
import com.pridelio.android.panorama.home.model.HomeListBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailSecondBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getHomeList takes the page number as an int but the page size as a String. queryErrReason is the
 * only call sent as a form-encoded POST body; every other method is a GET with query parameters.
 */
public interface HomeServer {
    //获取首页列表
    @GET("rest/apply/list")
    Observable<PageBaseModel<List<HomeListBean>>> getHomeList(@Query("agentId") String agentId, @Query("current") int current, @Query("size") String size, @Query("linkerName") String linkerName);

    //获取楼盘名
    @GET("rest/linker/getLinkerList")
    Observable<BuildNameBean> queryBuilding(@Query("city") String city, @Query("linkerName") String linkerName);

    //获取审批备注
    @FormUrlEncoded
    @POST("rest/apply/remark")
    Observable<Object> queryErrReason(@Field("applyId") String applyId);
    //获取全景详情第一个界面

    @GET("rest/apply/info/base")
    Observable<PanoramaDetailBean> queryPanoramaDetail(@Query("applyId") String applyId);
    //获取全景详情第二个界面

    @GET("rest/apply/info/house")
    Observable<PanoramaDetailSecondBean> queryPanoramaDetailSecond(@Query("applyId") String applyId);

    //搜索楼盘名
    @GET("rest/linker/linkers/apply")
    Observable<List<BuildNameBean>> querySearchBuild(@Query("agentId") String agentId, @Query("linkerName") String linkerName);
}
