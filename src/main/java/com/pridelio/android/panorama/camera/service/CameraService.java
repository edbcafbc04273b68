/*
 * Declares Retrofit calls, each returning an RxJava Observable. Two calls submit and edit an
 * application, sending a PanoramaDetailBean as the JSON body. One uploads a scene image as
 * multipart form fields for the apply, group and scene ids plus a file part. One deletes a scene,
 * passing agent and scene ids as query parameters.
 */
package com.pridelio.android.panorama.camera.service;

import com.pridelio.android.panorama.home.model.PanoramaDetailBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CameraService {
    //申请全景
    @Headers({"Content-Type:application/json","Accept:application/json"})
    @POST("rest/apply/addApply")
    Observable<PanoramaDetailBean> upPanorama(@Body PanoramaDetailBean panoramaInfoVo);
    //审核
    @POST("rest/apply/edit")
    Observable<PanoramaDetailBean> auditingPanorama(@Body PanoramaDetailBean panoramaInfoVo);

    //上传图片
    @Multipart
    @POST("rest/scene/uploadImg")
    Observable<Object> uopLoadPanorama(@Part("applyId")RequestBody  applyId  , @Part("groupId")RequestBody  groupId , @Part("sceneId")RequestBody  sceneId , @Part MultipartBody.Part file);
    //删除图片
    @GET("rest/scene/delete")
    Observable<Object> delePanorama(@Query("agentId")String agentId, @Query("sceneId")String sceneId);
}
