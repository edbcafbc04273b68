/*
 * Follows a capture from the camera tab to the saved draft picture for two camera models, each
 * with its own shooting and preview screens. It also covers deleting a shot on the camera,
 * restarting the SC live preview, and previewing a file the camera lacks. Each test builds and
 * starts its own AppHarness and tearDown stops it, so a test must set the app field before
 * anything can fail. tapAddTile, nameDialog and Recorder are reused by CaptureRulesTest, and
 * ShadowMedia replaces MediaStore's file-path image insert for the whole class.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.camera.activity.ShotNoticeActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewSCActivity;
import com.pridelio.android.panorama.camera.fragment.CameraFragment;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.theta360.activity.CameraActivity;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.theta360.network.HttpEventListener;
import com.pridelio.android.panorama.thetaSc360.activity.CameraSCActivity;
import com.pridelio.android.panorama.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.ShadowMedia.class)
public class CaptureTest {
    /**
     * Each test sets this for its own camera model, and tearDown stops it after every test.
     */
    private AppHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void thetaVCapturePutsTheSavedPictureInTheDraft() throws Exception {
        app = new AppHarness("RICOH THETA V");
        app.start();
        // false sends the picture to the first group list with no notice screen.
        capture(ShotViewActivity.class, CameraActivity.class, false);
    }

    @Test
    public void thetaScCapturePutsTheSavedPictureInTheDraft() throws Exception {
        app = new AppHarness("RICOH THETA SC");
        app.start();
        capture(ShotViewSCActivity.class, CameraSCActivity.class, true);
    }

    /** Job 10: 删除 on the preview screen, confirmed, deletes the shot on the camera. */
    @Test
    public void deleteOnThePreviewScreenRemovesTheShotFromTheCamera() throws Exception {
        app = new AppHarness("RICOH THETA V");
        app.start();
        HttpConnector camera = new HttpConnector("192.168.1.1");
        Recorder shot = new Recorder();
        camera.takePicture(shot);
        List<String> files = shot.files;
        // The listener's files list fills only when the camera reports the new file, so the test
        // waits for it.
        AppHarness.waitUntil(() -> !files.isEmpty());
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        // The screen gets the camera's own thumbnail for the file, re-encoded as JPEG at quality
        // 90.
        camera.getThumb(files.get(0)).compress(Bitmap.CompressFormat.JPEG, 90, thumbnail);
        Activity photo = AppHarness.launch(CameraActivity.class,
                new Intent().putExtra("fileId", files.get(0)).putExtra("thumbnailImage", thumbnail.toByteArray()));
        photo.findViewById(R.id.ll_edit).performClick();
        AppHarness.clickInDialog("删除");
        // The shot counts as deleted once getThumb returns null for it.
        AppHarness.waitUntil(() -> camera.getThumb(files.get(0)) == null);
    }

    /** Back from the SC preview screen (stopped, then resumed), the live preview plays again. */
    @Test
    public void theScLivePreviewPlaysAgainAfterThePreviewScreen() throws Exception {
        app = new AppHarness("RICOH THETA SC");
        app.start();
        ActivityController<ShotViewSCActivity> shot = Robolectric.buildActivity(ShotViewSCActivity.class, new Intent()).setup();
        ImageView live = shot.get().findViewById(R.id.live_view);
        AppHarness.waitUntil(() -> live.getDrawable() != null);
        shot.get().findViewById(R.id.iv_start_shot).performClick();
        AppHarness.started(CameraSCActivity.class);
        shot.pause().stop();
        // Clearing the image means the later wait proves a new frame arrived after the restart.
        live.setImageDrawable(null);
        shot.restart().resume();
        AppHarness.waitUntil(() -> live.getDrawable() != null);
    }

    @Test
    public void aPictureTheThetaVCannotGiveIsTold() throws Exception {
        app = new AppHarness("RICOH THETA V");
        app.start();
        missingPicture(CameraActivity.class);
    }

    @Test
    public void aPictureTheThetaScCannotGiveIsTold() throws Exception {
        app = new AppHarness("RICOH THETA SC");
        app.start();
        missingPicture(CameraSCActivity.class);
    }

    /**
     * The preview screen of a file the camera does not have: the download's failure is told and
     * ends the progress view; 完成 is told it fails too and its loading dialog goes.
     */
    private static void missingPicture(Class<? extends BaseActivity> screen) throws Exception {
        // A file the harness camera does not hold, on the address from the panorama.camera.address
        // system property.
        String file = "http://" + System.getProperty("panorama.camera.address") + "/files/abcde/100RICOH/R0019999.JPG";
        BaseActivity photo = AppHarness.launch(screen, new Intent().putExtra("fileId", file).putExtra("thumbnailImage", AppHarness.jpeg()));
        AppHarness.waitUntil(() -> "连接异常".equals(AppHarness.lastToast()));
        assertEquals(View.GONE, photo.findViewById(R.id.ll_show_progress).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_finish).getVisibility());
        photo.findViewById(R.id.tv_finish).performClick();
        AppHarness.waitUntil(() -> !photo.loadingView.isShowing());
        // There are two toasts in all: the download's 连接异常 and the one from 完成.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
        assertFalse(photo.isFinishing());
    }

    /**
     * Add tile → name → shooting screen (preview, exposure) → shutter → preview screen → 完成; a
     * show room's first capture goes through the shooting notice.
     */
    private void capture(Class<?> shotScreen, Class<?> photoScreen, boolean showRoom) throws Exception {
        // Show rooms use the rlv_panora_model list, and other pictures use rlv_panora_pic.
        CameraFragment draft = tapAddTile(app, showRoom ? R.id.rlv_panora_model : R.id.rlv_panora_pic);
        Dialog dialog = nameDialog();
        if (showRoom) {
            // tapAddTile set firstTakePic to "false", and clearing it makes this first show-room
            // capture pass through ShotNoticeActivity.
            SharedPreferencesUtils.setParam(dialog.getContext(), "firstTakePic", "");
        }
        ((EditText) dialog.findViewById(R.id.et_build_name)).setText("大堂");
        dialog.findViewById(R.id.tv_sure).performClick();
        if (showRoom) {
            AppHarness.started(ShotNoticeActivity.class);
            AppHarness.next().findViewById(R.id.ll_shot).performClick();
        }
        AppHarness.started(shotScreen);
        // The name dialog is already closed when the shooting screen starts.
        assertFalse(dialog.isShowing());
        Activity shot = AppHarness.next();

        ImageView live = shot.findViewById(R.id.live_view);
        AppHarness.waitUntil(() -> live.getDrawable() != null);
        ((SeekBar) shot.findViewById(R.id.listener)).setProgress(12);
        // Moving the bar to 12 must end with the camera reporting exposure compensation 2.0.
        AppHarness.waitUntil(() -> Double.valueOf(2.0).equals(new HttpConnector("").getStorageInfo().getExposureCompensation()));
        shot.findViewById(R.id.tv_exposure).performClick();
        // Tapping tv_exposure hides the exposure panel.
        assertEquals(View.GONE, shot.findViewById(R.id.ll_exposure).getVisibility());

        shot.findViewById(R.id.iv_start_shot).performClick();
        byte[] thumbnail = AppHarness.started(photoScreen).getByteArrayExtra("thumbnailImage");
        // The shutter opens the preview screen with a thumbnail 160 px wide, while the full
        // picture shown next is 1024 px wide.
        assertEquals(160, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
        Activity photo = AppHarness.next();
        ImageView shown = photo.findViewById(R.id.photo_image);
        AppHarness.waitUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 1024);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_finish).getVisibility());

        photo.findViewById(R.id.tv_finish).performClick();
        // 完成 finishes both the preview screen and the shooting screen.
        AppHarness.waitUntil(() -> photo.isFinishing() && shot.isFinishing());
        // For a show room the picture lands in groupsSecond's first group, otherwise in
        // groupsFirst's, as its only scene, named 大堂.
        List<ScenesBean> scenes = (showRoom ? draft.groupsSecond : draft.groupsFirst).get(0).scenes;
        assertEquals(1, scenes.size());
        assertEquals("大堂", scenes.get(0).sceneName);
        AppHarness.idle(100);
        assertTrue(AppHarness.texts(draft.getView()).contains("大堂"));
        File saved = new File(scenes.get(0).localPath);
        // It is saved under FileUtil's folder for Android_测试楼盘, the building tapAddTile picks, at
        // the full 1024 px width.
        assertEquals(new File(FileUtil.getFilePath("Android_测试楼盘")), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1024, picture.getWidth());
    }

    /**
     * Signs in, joins the camera's Wi-Fi, opens the camera tab, picks a building and taps the add
     * tile of the list's first group; returns the camera tab.
     */
    static CameraFragment tapAddTile(AppHarness app, int list) throws Exception {
        Activity main = app.signIn("13800138000");
        AppHarness.joinCameraWifi();
        // firstTakePic is set to "false" before the tab opens, so captures skip the notice screen
        // unless a test clears it.
        SharedPreferencesUtils.setParam(main, "firstTakePic", "false");
        main.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(100);
        CameraFragment camera = CameraTabTest.cameraTab(main);
        CameraTabTest.chooseBuilding(main, "测试楼盘", "B1");
        CameraTabTest.tapAdd(main, list);
        return camera;
    }

    /** A camera command's listener that keeps the files made and the errors told. */
    static class Recorder implements HttpEventListener {
        /**
         * Copy-on-write lists, because tests poll them with waitUntil while the camera's callbacks
         * add to them.
         */
        final List<String> files = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();

        public void onCheckStatus(boolean newStatus) {
        }

        public void onObjectChanged(String fileUrl) {
            files.add(fileUrl);
        }

        public void onCompleted() {
        }

        public void onError(String errorMessage) {
            errors.add(errorMessage);
        }
    }

    /** Waits for the picture name dialog and returns it. */
    static Dialog nameDialog() {
        // Waits until the latest dialog has a tv_sure button and then returns that dialog.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The gallery insert of a saved file: Android 15 decodes the file with ImageDecoder, which
     * Robolectric's legacy graphics cannot do from a file; decode it with BitmapFactory instead.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            // Decodes the file with BitmapFactory and calls the Bitmap overload of insertImage.
            // This shadow does not replace that overload, so the call does not come back here.
            return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(path), name, description);
        }
    }
}
