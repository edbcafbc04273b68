package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (not a test; `mvn -B test -Dtest=AppStart`): starts the backend and camera
 * stand-ins on 127.0.0.1, creates the app from its manifest, launches its LAUNCHER activity, lets
 * the splash route and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness(System.getProperty("camera.model", "RICOH THETA V"));
        harness.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = AppHarness.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
            System.out.println("started: " + screen.getClass().getSimpleName());
            AppHarness.idle(3000);
            Activity next = AppHarness.next();
            if (next != null) {
                screen = next;
                AppHarness.idle(1000);
            }
            System.out.println("screen: " + screen.getClass().getSimpleName());
            System.out.println("shows: " + AppHarness.texts(screen.getWindow().getDecorView()));
        } finally {
            harness.stop();
        }
    }
}
