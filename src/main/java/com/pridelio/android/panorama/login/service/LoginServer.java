/*
 * Retrofit GET endpoints for phone login: getMsgCode passes a mobile number, signIn passes the
 * number and a code and emits a LoginBean, and both return RxJava Observables.
 */
package com.pridelio.android.panorama.login.service;

import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.login.model.MsgBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoginServer {
    @GET("sns/sendMsg")
    Observable<MsgBean> getMsgCode(@Query("mobile") String phoneNumber);

    @GET("agentUser/login")
    Observable<LoginBean> signIn(@Query("mobile") String phoneNumber, @Query("code") String mgcCode);
}
