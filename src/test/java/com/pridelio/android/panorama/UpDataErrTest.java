/*
 * Robolectric tests of UpDataErrActivity, the screen for an application whose photos are not all
 * uploaded, run against the harness's backend with a signed-in agent. The first test creates an
 * application whose one scene points at a real local JPEG and sees it listed as 上传失败 on
 * MainActivity. It then makes one upload fail on purpose, re-uploads, and follows the application
 * into 审核中. The second test opens a seeded application whose local photo is absent and checks the
 * reshoot path. Results of requests arrive later, so each check that follows a request waits
 * through AppHarness.waitUntil.
 */
package com.pridelio.android.panorama;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridelio.android.panorama.camera.service.CameraService;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.activity.UpDataErrActivity;
import com.pridelio.android.panorama.home.model.HomeListBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.home.service.HomeServer;
import com.pridelio.android.panorama.utils.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpDataErrTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in, so the screens' requests run as this agent.
        app.signIn("13800138000");
    }

    @Test
    public void reUploadsThePendingPhotoWhoseLocalFileExists() throws Exception {
        // The photo sits in the building's folder from FileUtil; the end of the test expects that
        // folder to be gone once the upload succeeds.
        File photo = new File(FileUtil.getFilePath("Android_阳光城"), "沙盘-1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), AppHarness.jpeg());
        // L005 is sent as the building's linkerId; the returned applyId is what UpDataErrActivity
        // is opened with.
        String applyId = pendingApplication("L005", photo);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        RecyclerView home = main.get().findViewById(R.id.rlv_building);
        // The new application heads the list with status 上传失败, because its one scene has no image
        // on the backend yet.
        AppHarness.waitUntil(() -> home.getChildCount() > 0 && AppHarness.texts(home.getChildAt(0)).startsWith("上传失败 | 阳光城 | "));
        // Paused and stopped rather than destroyed, so its list can be read again at the end,
        // after the status changes.
        main.pause().stop();

        // A refused upload ends as 上传异常 and keeps the photo for the next try.
        app.backend.refused = "rest/scene/uploadImg";
        // With every uploadImg request refused, this re-upload must fail.
        UpDataErrActivity failed = AppHarness.launch(UpDataErrActivity.class, new Intent().putExtra("applyId", applyId));
        AppHarness.waitUntil(() -> "上传失败".equals(((TextView) failed.findViewById(R.id.tv_audt)).getText().toString()));
        failed.findViewById(R.id.ll_preview).performClick();
        AppHarness.clickInDialog("继续上传");
        // The screen closes after the failed attempt, and 上传异常 shows in a dialog while the local
        // photo stays in place.
        AppHarness.waitUntil(failed::isFinishing);
        assertTrue(AppHarness.dialogText().contains("上传异常"));
        assertTrue(photo.exists());
        // Cleared so that the next attempt succeeds.
        app.backend.refused = null;

        UpDataErrActivity screen;
        synchronized (app.backend) { // the stand-in answers the detail request only after the tap
            screen = AppHarness.launch(UpDataErrActivity.class, new Intent().putExtra("applyId", applyId));
            int dialogs = ShadowDialog.getShownDialogs().size();
            screen.findViewById(R.id.ll_preview).performClick();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no upload starts without the detail
        }
        // With the lock released, the detail arrives and fills in the status.
        AppHarness.waitUntil(() -> "上传失败".equals(((TextView) screen.findViewById(R.id.tv_audt)).getText().toString()));
        assertEquals("阳光城", ((TextView) screen.findViewById(R.id.tv_building_name)).getText().toString());
        // The local photo exists, so the reshoot button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_restart).getVisibility());

        Thread.sleep(600);
        screen.findViewById(R.id.ll_preview).performClick();
        AppHarness.clickInDialog("继续上传");
        AppHarness.waitUntil(screen::isFinishing);
        // The building's listed application keeps the same applyId, so the upload completed this
        // application instead of adding another.
        HomeListBean listed = AuditingErrTest.application("阳光城", 1);
        assertEquals(applyId, listed.applyId);
        assertEquals("审核中", listed.statusMessage);
        // A successful upload removes the building's photo folder.
        assertFalse(photo.getParentFile().exists());
        // The list kept from the stopped MainActivity comes to show 审核中.
        AppHarness.waitUntil(() -> AppHarness.texts(home.getChildAt(0)).startsWith("审核中 | 阳光城 | "));
    }

    @Test
    public void aMissingLocalFileMarksTheApplicationAndOffersReshooting() throws Exception {
        // An existing application of this building whose photo is not on the device; its id opens
        // the screen.
        String applyId = AuditingErrTest.application("海景湾", 3).applyId;
        UpDataErrActivity screen = AppHarness.launch(UpDataErrActivity.class, new Intent().putExtra("applyId", applyId));
        // Finding no local file, the screen offers 去拍摄 in a dialog; cancelling keeps the screen
        // open for the checks below.
        AppHarness.waitUntil(() -> AppHarness.dialogText().contains("去拍摄"));
        AppHarness.clickInDialog("取消");
        TextView remark = screen.findViewById(R.id.tv_remark);
        assertEquals(View.VISIBLE, remark.getVisibility());
        assertEquals(screen.getString(R.string.err_notice), remark.getText().toString());
        // Upload is hidden and reshooting is offered, since there is no file to send.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_go_updata).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_restart).getVisibility());
        // The screen also reports the missing file: the backend's rest/apply/remark route stores
        // exactly this remark, read back here through the detail service.
        AppHarness.waitUntil(() -> "本地图片已删除，请重新拍摄".equals(
                RetrofitFactory.createService(HomeServer.class).queryPanoramaDetail(applyId).blockingFirst().remark));

        // Reshooting finishes the screen within the click itself, so no wait is needed.
        screen.findViewById(R.id.ll_restart).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A new application of the building whose one photo, the file, is not uploaded yet (上传失败). */
    private static String pendingApplication(String linkerId, File photo) {
        // No sceneId is set, so the scene counts as new and waits for its image; localPath names
        // the photo on this device.
        ScenesBean scene = new ScenesBean();
        scene.sceneName = "沙盘";
        scene.localPath = photo.getPath();
        PanoramaGroups group = new PanoramaGroups();
        group.groupId = "0";
        group.groupName = "营销中心";
        group.groupType = "10";
        group.scenes = Collections.singletonList(scene);
        PanoramaDetailBean bean = new PanoramaDetailBean();
        bean.agentId = AppContext.getLoginBean().agentId;
        bean.linkerId = linkerId;
        bean.groups = Collections.singletonList(group);
        // Sent through the app's own upload service; blockingFirst waits for the reply and its
        // applyId.
        return RetrofitFactory.createService(CameraService.class).upPanorama(bean).blockingFirst().applyId;
    }
}
