/*
 * Retrofit logout call: GET agentUser/logOut with the agentId query, reply read as Object.
 */
package com.pridelio.android.panorama.me.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MeService {

    @GET("agentUser/logOut")
    Observable<Object> outLogin(@Query("agentId") String agentId);

}
