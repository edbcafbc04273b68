/*
 * Builds Retrofit instances and service proxies that use Gson for bodies and RxJava2 for call
 * results. Each OkHttp client underneath carries a NetworkInterceptor. There are two paths:
 * createService goes through getJsonRetrofit and a client with 15-second timeouts, while
 * createImagService goes through getJsonRetrofitImg and a client with 180-second timeouts and its
 * own connection pool. Every call builds a fresh client and Retrofit, so nothing is cached or
 * shared between calls. The base URL comes from baseUrl() unless the caller passes one.
 */
package com.pridelio.android.panorama.common;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Function 创建Retrofit工厂
 */

public class RetrofitFactory {

    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        NetworkInterceptor networkInterceptor = new NetworkInterceptor();
        builder.addInterceptor(networkInterceptor);
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    private static OkHttpClient getOkHttpClientImage() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        NetworkInterceptor networkInterceptor = new NetworkInterceptor();
        builder.addInterceptor(networkInterceptor);
        // Image requests get 180 seconds each for connect, read and write, and the pool keeps up
        // to 5 idle connections for up to 5 minutes.
        builder.connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5,5,TimeUnit.MINUTES));
        return builder.build();
    }

    private static Retrofit createRetrofit(String baseUrl, CallAdapter.Factory adapterFactory, Converter.Factory factory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(getOkHttpClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(adapterFactory)
                .addConverterFactory(factory);
        return builder.build();
    }

    private static Retrofit createRetrofitImage(String baseUrl, CallAdapter.Factory adapterFactory, Converter.Factory factory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(getOkHttpClientImage())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(adapterFactory)
                .addConverterFactory(factory);
        return builder.build();
    }

    public static Retrofit getJsonRetrofit(String baseUrl) {
        // The converter is built around the Gson returned by GsonUtil.getInstance(), so JSON and
        // image services parse bodies with the same Gson.
        return createRetrofit(baseUrl, RxJava2CallAdapterFactory.create(), GsonConverterFactory.create(GsonUtil.getInstance().getGson()));
    }

    public static Retrofit getJsonRetrofitImg (String baseUrl){
        return createRetrofitImage(baseUrl, RxJava2CallAdapterFactory.create(), GsonConverterFactory.create(GsonUtil.getInstance().getGson()));
    }

    /*使用默认的baseurl*/
    public static <T> T createService(Class<T> service) {
        // The base URL is resolved on each call, so changing the system property affects services
        // created afterwards but not ones already created.
        return getJsonRetrofit(baseUrl()).create(service);
    }

    /*可以自己改变baseurl*/
    public static <T> T createService(String baseUrl, Class<T> service) {
        // Retrofit rejects a base URL whose path does not end in a slash, so callers must pass one
        // that does.
        return getJsonRetrofit(baseUrl).create(service);
    }

    public static <T> T createImagService(Class<T> service) {
        return getJsonRetrofitImg(baseUrl()).create(service);
    }

    /**
     * The default base URL; the panorama.base.url setting points it at another server.
     */
    private static String baseUrl() {
        return System.getProperty("panorama.base.url", "https://api.panorama.example/aw-panorama/");
    }
}
