package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import camera.CameraServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: both stand-ins on 127.0.0.1 with the two settings pointing at
 * them, activities launched from the intents the app starts, the main looper idled while the
 * app's background work completes.
 */
public class AppHarness extends ExternalResource {
    public final BackendServer backend = new BackendServer(Paths.get("stubs/server/backend/seed.json"));
    public final CameraServer camera;

    public AppHarness(String cameraModel) {
        camera = new CameraServer(cameraModel);
    }

    public void start() throws Exception {
        System.setProperty("panorama.base.url", "http://127.0.0.1:" + backend.start(0) + "/aw-panorama/");
        System.setProperty("panorama.camera.address", "127.0.0.1:" + camera.start(0));
    }

    /** Stops the stand-ins and drops the session the app keeps in statics. */
    public void stop() {
        backend.stop();
        camera.stop();
        AppContext.loginBean = null;
        AppContext.tokenInfo = null;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity the app started last, or returns null when it started none. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(cls, intent);
    }

    /** Waits until the app has started the given activity last, dropping the others; returns its intent. */
    public static Intent started(Class<?> cls) {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> {
            Intent intent = app.peekNextStartedActivity();
            if (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
                app.getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return app.peekNextStartedActivity();
    }

    /** Lets the main looper run what is due, then advances the clock by the given time. */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        looper.idle();
        looper.idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, giving background threads real time. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the agent in through the login screen with the code the backend sent; returns the main screen. */
    public Activity signIn(String mobile) throws Exception {
        com.pridelio.android.panorama.login.activity.LoginActivity login =
                launch(com.pridelio.android.panorama.login.activity.LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.et_phone_number)).setText(mobile);
        login.findViewById(R.id.tv_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        ((TextView) login.findViewById(R.id.et_login_code)).setText(backend.lastCode(mobile));
        login.findViewById(R.id.ll_login).performClick();
        waitUntil(login::isFinishing);
        return next();
    }

    /** The text of the toast shown last, or null. */
    public static String lastToast() {
        java.util.List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        return shown.isEmpty() ? null : ((TextView) shown.get(shown.size() - 1).getView()).getText().toString();
    }

    /** Joins the camera's Wi-Fi: a connected Wi-Fi network whose DHCP server is 192.168.1.1. */
    public static void joinCameraWifi() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.serverAddress = 192 | 168 << 8 | 1 << 16 | 1 << 24;
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /** A real 2:1 JPEG. */
    public static byte[] jpeg() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(256, 128, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, 256, 128);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Clicks the button with the text in the dialog shown last. */
    public static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        AppHarness.idle(0);
    }

    /** The texts of the dialog shown last, or "" when none was shown. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
