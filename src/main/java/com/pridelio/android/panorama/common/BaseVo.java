/*
 * Subclasses print as JSON through one static Gson taken from GsonUtil.
 */
package com.pridelio.android.panorama.common;

import com.google.gson.Gson;

public class BaseVo {
    private static Gson gson = GsonUtil.getInstance().getGson();

    @Override
    public String  toString(){
        return gson.toJson(this);
    }
}
