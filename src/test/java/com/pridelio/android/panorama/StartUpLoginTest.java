/*
 * Tests of start-up routing and code login. The splash screen, after 2000 ms of idling, opens
 * login when no one is signed in and opens the main screen once signIn has stored a session. The
 * login test checks that the get-code button becomes clickable only for an 11-digit number, and
 * that a wrong code shows the server's message and keeps the screen open. It then checks that the
 * code recorded by the test backend signs in, storing isLogin as "true" and the token in the login
 * bean.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.login.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpLoginTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void splashRoutesFirstLaunchToLoginAndAStoredLoginToMain() throws Exception {
        AppHarness.launch(StartUpActivity.class, new Intent());
        AppHarness.idle(2000);
        assertTrue(AppHarness.next() instanceof LoginActivity);

        // The second launch differs from the first only in the session that signIn stores, and
        // that session is what sends routing to the main screen.
        app.signIn("13800138000");
        AppHarness.launch(StartUpActivity.class, new Intent());
        AppHarness.idle(2000);
        assertTrue(AppHarness.next() instanceof MainActivity);
    }

    @Test
    public void theSentCodeSignsInAndAWrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = AppHarness.launch(LoginActivity.class, new Intent());
        Button getCode = login.findViewById(R.id.tv_code);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("1380013800");
        // With ten digits the button is not clickable, and the eleventh digit makes it clickable.
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800138000");
        assertTrue(getCode.isClickable());

        getCode.performClick();
        AppHarness.waitUntil(() -> "验证码已发送".equals(AppHarness.lastToast()));
        // The wrong code is chosen so that it can never equal the real one: "111111" if the issued
        // code is "000000", and "000000" otherwise.
        String code = app.backend.lastCode("13800138000");
        ((EditText) login.findViewById(R.id.et_login_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.ll_login).performClick();
        AppHarness.waitUntil(() -> "验证码错误".equals(AppHarness.lastToast()));
        assertFalse(login.isFinishing());

        Thread.sleep(600);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(code);
        login.findViewById(R.id.ll_login).performClick();
        AppHarness.waitUntil(login::isFinishing);
        Activity main = AppHarness.next();
        assertTrue(main instanceof MainActivity);
        assertEquals("true", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "isLogin", ""));
        // The token held in AppContext must match the userToken of the stored login bean.
        assertEquals(AppContext.tokenInfo, AppContext.getLoginBean().userToken);
    }
}
