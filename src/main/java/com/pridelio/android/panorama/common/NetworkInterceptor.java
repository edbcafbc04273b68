package com.pridelio.android.panorama.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pridelio.android.panorama.AppContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求拦截器
 */
public class NetworkInterceptor implements Interceptor {
    private Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token=AppContext.tokenInfo != null ? AppContext.tokenInfo :"";
        // The Bearer header is added only when a login bean exists. A null token is sent as an
        // empty string.
        Request request = AppContext.getLoginBean() != null ? chain.request().newBuilder()
                .addHeader("Authorization", "Bearer "+token)
                .build() : chain.request();

        Response response = chain.proceed(request);
        // A non-2xx response becomes a NetworkException carrying the HTTP status.
        if (!response.isSuccessful()) {
            response.close();
            throw new NetworkException(response.code(), response.message());
        }

        // Reading the body consumes it, so a new body must be built from content before returning.
        String content = response.body().string();
        MediaType type = response.body().contentType();// 内容类型
        JsonElement resResult;
        try {
            resResult = gson.fromJson(content, JsonElement.class);
        } catch (JsonParseException e) {
            throw new NetworkException(600, "数据异常");
        }
        // Null or JSON null and arrays map to 600, as does a body that is no JSON, and an empty
        // object maps to 601.
        if (resResult == null || resResult.isJsonNull()) {
            throw new NetworkException(600, "请求超时");// 返回的json数据为空
        } else if (resResult.isJsonArray()) {
            throw new NetworkException(600, "数据异常");
        } else {//正常请求结果
            JsonObject jsonObject =  resResult.getAsJsonObject();
            if (jsonObject.size() == 0) {//没有数据
                throw new NetworkException(601, "系统异常");
            } else {
                // When result and data are both present, true with non-empty data unwraps to data
                // alone, so {"result":true,"data":{"id":1}} becomes {"id":1}. Null or empty-string
                // data gives 604, and false gives 603. Without data, false with errorCode 700
                // gives 700. Any other object passes through unchanged. A missing or null
                // errorMessage gives a null message.
                JsonElement error = jsonObject.get("errorMessage");
                String errorMessage = error == null || error.isJsonNull() ? null : error.getAsString();
                if (jsonObject.has("result")) {//判断数据
                    if (jsonObject.has("data")) {
                        if (jsonObject.get("result").getAsBoolean()) {
                            if (!jsonObject.get("data").isJsonNull()
                                    && !(jsonObject.get("data").isJsonPrimitive() && TextUtils.isEmpty((jsonObject.get("data").getAsString())))) {
                                content = gson.toJson(jsonObject.get("data"));// 所需正确的信息
                            } else {
                                throw new NetworkException(604, errorMessage);
                            }
                        } else {
                            throw new NetworkException(603, errorMessage);
                        }
                    } else if (!jsonObject.get("result").getAsBoolean()) {
                        if (jsonObject.has("errorCode") && jsonObject.get("errorCode").getAsInt() == 700) {
                            throw new NetworkException(700, errorMessage);
                        }
                    }
                }
            }
        }
        // The new body keeps the original content type.
        ResponseBody responseBody = ResponseBody.create(type, content);
        return response.newBuilder().body(responseBody).build();
    }
}
