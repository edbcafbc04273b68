/*
 * Checks three capture rules with the harness camera. The picture name dialog refuses an empty
 * name and a name with no hanzi, letter or digit, and stays open. A stopped camera leads to the
 * 连接异常 toast. HttpConnector.takePicture reports busy while a shot runs and disconnected once the
 * camera stops.
 */
package com.pridelio.android.panorama;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.theta360.network.HttpConnector.ShootResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void thePictureNameIsRequiredAndMustKeepAHanziLetterOrDigit() throws Exception {
        CaptureTest.tapAddTile(app, R.id.rlv_panora_pic);
        Dialog dialog = CaptureTest.nameDialog();
        View sure = dialog.findViewById(R.id.tv_sure);
        sure.performClick();
        assertEquals("请输入图片名称", AppHarness.lastToast());
        ((EditText) dialog.findViewById(R.id.et_build_name)).setText("#-_ ！");
        sure.performClick();
        assertEquals("请输入汉字或数字", AppHarness.lastToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anUnreachableCameraIsToldOnTheScreen() throws Exception {
        app.camera.stop();
        CaptureTest.tapAddTile(app, R.id.rlv_panora_pic);
        AppHarness.waitUntil(() -> "连接异常".equals(AppHarness.lastToast()));
    }

    @Test
    public void aShotWhileOneRunsIsRefusedAsBusyAndAGoneCameraAsDisconnected() {
        CaptureTest.Recorder listener = new CaptureTest.Recorder();
        HttpConnector camera = new HttpConnector("192.168.1.1");
        assertEquals(ShootResult.SUCCESS, camera.takePicture(listener));
        // The first shot is still running when the second is asked for, and the first error the
        // shared listener records starts with disabledCommand.
        assertEquals(ShootResult.FAIL_DEVICE_BUSY, camera.takePicture(listener));
        assertTrue(listener.errors.get(0).startsWith("disabledCommand"));
        app.camera.stop();
        // The same connector then reports the stopped camera as disconnected.
        assertEquals(ShootResult.FAIL_CAMERA_DISCONNECTED, camera.takePicture(listener));
    }
}
