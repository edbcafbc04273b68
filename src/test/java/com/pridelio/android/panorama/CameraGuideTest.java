/*
 * Checks the Wi-Fi guide: tapping a group's add tile while off the camera's Wi-Fi shows a dialog,
 * and its tv_collection button opens PanoramaUserActivity. That screen must hold a three-page
 * ViewPager whose pages read 第一步, 第二步 and 第三步 in order. The building pick and the tile tap reuse
 * CameraTabTest's helpers.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pridelio.android.panorama.camera.activity.PanoramaUserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraGuideTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void offTheCameraWifiTheAddTileOffersTheThreePageGuide() throws Exception {
        Activity main = app.signIn("13800138000");
        main.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        CameraTabTest.chooseBuilding(main, "翠湖花园", "L001");
        CameraTabTest.tapAdd(main, R.id.rlv_panora_pic);

        assertTrue(AppHarness.dialogText().contains("手机未连接THETA相机的Wi-Fi"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_collection).performClick();
        Activity guide = AppHarness.next();
        assertTrue(guide instanceof PanoramaUserActivity);
        assertEquals("如何连接至THETA", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pages = guide.findViewById(R.id.vp_viewpage);
        assertEquals(3, pages.getAdapter().getCount());
        String[] steps = {"第一步", "第二步", "第三步"};
        for (int i = 0; i < 3; i++) {
            // Each page is selected and idled before texts(pages) is read for that page's step
            // label.
            pages.setCurrentItem(i);
            AppHarness.idle(0);
            assertTrue(AppHarness.texts(pages).contains(steps[i]));
        }
    }
}
