/*
 * Keeps process-wide state in static fields: the Application instance captured in onCreate, the
 * logged-in LoginBean and token, and a few shared strings. clearInfo is the logout path. It nulls
 * the persisted user info and token, blanks the isLogin flag that StartUpActivity checks, and
 * deletes the photo directory named in the cached "aw_json" record. Every helper it calls receives
 * appContext, so it depends on onCreate having run first.
 */
package com.pridelio.android.panorama;

import android.app.Application;
import android.text.TextUtils;

import com.pridelio.android.commons.util.SPUtils;
import com.pridelio.android.panorama.common.GsonUtil;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.utils.CacheUtils;
import com.pridelio.android.panorama.utils.FileUtil;

import java.io.File;

public class AppContext extends Application {
    /**
     * Stays null until the framework creates the Application and onCreate assigns it.
     */
    public static AppContext appContext;
    public static LoginBean loginBean;
    public static String tokenInfo;
    public static String versionCode;
    public static String isUpdate;
    //存储楼盘信息
    public static String buildingName;
    public static String agentId;
    public static String defaultCity = "深圳市";


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static void setAppContext(AppContext appContext) {
        AppContext.appContext = appContext;
    }

    public static AppContext getAppContext() {
        return appContext;
    }

    public static LoginBean getLoginBean() {
        return loginBean;
    }

    public static void setLoginBean(LoginBean loginBean) {
        AppContext.loginBean = loginBean;
    }

    public static void clearInfo() {
        // The in-memory copy and the persisted copy are cleared in pairs, so a later restart
        // cannot restore a stale user or token.
        SPUtils.saveObject(appContext, Constant.SP_FILE_NAME, Constant.SP_USER_INFO, null);
        loginBean = null;
        SPUtils.saveObject(appContext, Constant.SP_FILE_NAME, Constant.SP_USER_TOKEN, null);
        tokenInfo = null;
        SharedPreferencesUtils.setParam(appContext, "isLogin", "");
        //退出删除存储的图片
        String json = CacheUtils.readJson(appContext, "aw_json");
        if (!TextUtils.isEmpty(json)) {
            PanoramaDetailBean initDetail = GsonUtil.getInstance().getGson().fromJson(json, PanoramaDetailBean.class);
            String photoName = initDetail.linkerName;
            // The directory is Constant.Path plus linkerName, so "abc" gives
            // ".../AwPanorama/Android_abc".
            File file = new File(Constant.Path + photoName);
            FileUtil.deleteDir(file);
            // Writing "" marks the cache empty, so a second logout skips this block.
            CacheUtils.writeJson(appContext, "", "aw_json", false);
        }
    }
}
