/*
 * Splash screen that decides where the app starts. On the first launch it routes to login after a
 * delay and records firstInstall. On later launches, an isLogin value of "true" restores the saved
 * LoginBean and token into AppContext and routes to the main screen after the delay. Any other
 * value sets isLogin to "false" and opens login immediately. Delayed routes reach handleMessage
 * through the base class handler, which starts the target and finishes this screen.
 */
package com.pridelio.android.panorama;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.SPUtils;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.login.activity.LoginActivity;
import com.pridelio.android.panorama.login.model.LoginBean;

public class StartUpActivity extends BaseActivity {

    private static final int handlerIntentToMainActivity = 1;
    private static final int handlerIntentToLoginActivity = 2;
    /**
     * The delay in milliseconds before a scheduled route fires, which keeps the splash visible for
     * two seconds.
     */
    private static long minShowTime = 2000;
    private boolean ifFirstInstall;

    @Override
    public int getLayoutId() {
        return R.layout.activity_startup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在形成的新的activity有一个新的标志，如果已经存在Activity则直接结束闪屏的再创建一个Activity导致屏蔽问题，finish掉创建新的界面
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case handlerIntentToMainActivity:
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
                break;
            case handlerIntentToLoginActivity:
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ifFirstInstall = (boolean) SharedPreferencesUtils.getParam(this, "firstInstall", false);
        if (!ifFirstInstall) {
            //第一次安装
            getMessageHandler().sendMessageDelayed(handlerIntentToLoginActivity, minShowTime);
            // Recorded right after scheduling, so every later launch takes the else branch.
            SharedPreferencesUtils.setParam(this, "firstInstall", true);
        } else {
            // Only the exact string "true" counts as logged in. An empty default or "false" both
            // go to login.
            String login = (String) SharedPreferencesUtils.getParam(this, "isLogin", "");
            if ("true".equals(login)) {
                Object loginInfo = SPUtils.readObject(getBaseContext(), Constant.SP_FILE_NAME, Constant.SP_USER_INFO);
                if (loginInfo != null && loginInfo instanceof LoginBean) {
                    AppContext.setLoginBean((LoginBean) loginInfo);
                }
                AppContext.tokenInfo = AppContext.getLoginBean().userToken;
                getMessageHandler().sendMessageDelayed(handlerIntentToMainActivity, minShowTime);
            } else {
                SharedPreferencesUtils.setParam(getBaseContext(), "isLogin", "false");
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void setListener() {

    }
}
