/*
 * Tests of the me tab and of ending a session. The first test checks the wifi label before and
 * after the shadow connectivity manager loses its wifi info, and then the name and version shown.
 * It then logs out through the confirm dialog, expects the login screen and a cleared session, and
 * checks that the backend now refuses the old token with code 700. The second test swaps in a
 * token the backend does not know and checks that the 700 answer to a home refresh clears the
 * session and starts login with CLEAR_TOP. assertSessionCleared checks both static fields and both
 * preference stores.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pridelio.android.commons.util.SPUtils;
import com.pridelio.android.panorama.common.NetworkException;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.login.activity.LoginActivity;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.me.service.MeService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeSessionTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void meTabShowsTheAgentAndVersionAndLogoutEndsTheSession() throws Exception {
        Activity main = app.signIn("13800138000");
        // The bean and token are saved before logout clears them, so that they can be put back
        // below to call the backend with the old credentials.
        LoginBean bean = AppContext.getLoginBean();
        String token = AppContext.tokenInfo;
        AppHarness.joinCameraWifi();
        main.findViewById(R.id.rl_mine_page).performClick();
        AppHarness.idle(0);
        TextView wifi = main.findViewById(R.id.tv_wifi);
        assertEquals("wifi", wifi.getText().toString());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the wifi info does not change the label by itself; the tab is left and reopened
        // so the me screen reads the network state again.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        main.findViewById(R.id.rl_home_page).performClick();
        main.findViewById(R.id.rl_mine_page).performClick();
        AppHarness.idle(0);
        assertEquals("断线", wifi.getText().toString());
        assertEquals("陈晓明", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version_code)).getText().toString());

        main.findViewById(R.id.ll_outlogin).performClick();
        AppHarness.idle(0);
        AppHarness.clickInDialog("确认");
        AppHarness.waitUntil(main::isFinishing);
        assertTrue(AppHarness.next() instanceof LoginActivity);
        assertSessionCleared();

        // The backend no longer takes the old token.
        AppContext.loginBean = bean;
        AppContext.tokenInfo = token;
        // Once the old fields are restored, the request carries the logged-out token, and its
        // first error must be a NetworkException with code 700.
        Throwable refused = RetrofitFactory.createService(MeService.class).outLogin(bean.agentId)
                .test().awaitDone(15, TimeUnit.SECONDS).errors().get(0);
        assertEquals(700, ((NetworkException) refused).errorCode);
    }

    @Test
    public void aRequestAnsweredWith700ClearsTheSessionAndOpensLogin() throws Exception {
        Activity main = app.signIn("13800138000");
        // This token is unknown to the backend, so the refresh event leads to a request that is
        // answered with 700, which ends the session.
        AppContext.tokenInfo = "unknown-token";
        EventBus.getDefault().post(new JumpBean("RefreshHomePage"));
        AppHarness.waitUntil(main::isFinishing);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking the flags checks CLEAR_TOP alone and allows other flags to be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertSessionCleared();
    }

    private static void assertSessionCleared() {
        assertNull(AppContext.getLoginBean());
        assertNull(AppContext.tokenInfo);
        // isLogin must read as "" and not as the default "?", which means the key is still stored
        // but has been emptied rather than removed.
        assertNull(SPUtils.readObject(RuntimeEnvironment.getApplication(), Constant.SP_FILE_NAME, Constant.SP_USER_TOKEN));
        assertEquals("", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "isLogin", "?"));
    }
}
