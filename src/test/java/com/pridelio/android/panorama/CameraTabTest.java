/*
 * Exercises the main screen's camera tab, CameraFragment, under Robolectric. It covers picking a
 * building, collecting photos into a draft, managing up to five show rooms, uploading to the
 * harness backend, and restoring an unsent draft once the activity is rebuilt. Two tests bind
 * adapters by hand to check rows rebound to another item. The static helpers are shared with
 * CameraGuideTest and CaptureTest. chooseBuilding answers the picker's request directly without
 * showing it, and addPhoto posts the EventBus event that puts a photo in the draft.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.camera.activity.CameraModeAdapter;
import com.pridelio.android.panorama.camera.activity.EditBuildingActivity;
import com.pridelio.android.panorama.camera.adapter.CameraAdapter;
import com.pridelio.android.panorama.camera.fragment.CameraFragment;
import com.pridelio.android.panorama.camera.model.BuildPhotoBean;
import com.pridelio.android.panorama.camera.model.EventBusPhotoBean;
import com.pridelio.android.panorama.camera.model.ItemBuildPhotoBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.utils.CacheUtils;
import com.pridelio.android.panorama.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void uploadNeedsABuildingAndTheAgreementThenSubmitsTheDraftAndResetsIt() throws Exception {
        Activity main = app.signIn("13900139000");
        main.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        View upload = main.findViewById(R.id.ll_up_picture);
        upload.performClick();
        // With no building chosen, the upload is refused with a toast before any other check.
        assertEquals("请先选择楼盘", AppHarness.lastToast());

        chooseBuilding(main, "海景湾", "L003");
        // Every repeated upload click here follows a 600 ms pause, keeping clicks on the same
        // control that far apart.
        Thread.sleep(600);
        upload.performClick();
        assertEquals("请先阅读并勾选服务", AppHarness.lastToast());

        ((CheckBox) main.findViewById(R.id.cb_checkbox)).setChecked(true);
        Thread.sleep(600);
        upload.performClick();
        // With the box ticked, a confirmation dialog comes first, and once it is confirmed an
        // empty draft is refused.
        AppHarness.clickInDialog("继续上传");
        assertEquals("请先上传图片", AppHarness.lastToast());

        // Adds one draft photo to group 0 of 海景湾, the building just chosen.
        File photo = addPhoto("upDataBuilding", "0", "海景湾", "正门");
        Thread.sleep(600);
        upload.performClick();
        AppHarness.clickInDialog("继续上传");
        AppHarness.waitUntil(() -> AppHarness.dialogText().contains("上传成功"));
        // A successful upload clears the chosen building, deletes the building's photo folder, and
        // leaves group 0 with only its 新建 add tile.
        assertEquals("", ((TextView) main.findViewById(R.id.tc_show_select)).getText().toString());
        assertFalse(photo.getParentFile().exists());
        assertEquals("新建 | ", AppHarness.texts(grid(main, 0)));
        cameraTab(main).onSaveInstanceState(new Bundle());
        // After saving state the aw_json cache is not empty, so the reset draft is still written
        // out.
        assertNotEquals("", CacheUtils.readJson(main, "aw_json"));

        RecyclerView home = main.findViewById(R.id.rlv_building);
        // The home list's first row then shows the uploaded building with the 审核中 status.
        AppHarness.waitUntil(() -> home.getChildCount() > 0
                && AppHarness.texts(home.getChildAt(0)).startsWith("审核中 | 海景湾 | "));
        Dialog done = ShadowDialog.getLatestDialog();
        // Nothing here dismisses the success dialog, so it has to close by itself.
        AppHarness.waitUntil(() -> !done.isShowing());
    }

    @Test
    public void showRoomsAddUpToFiveAndAreRenamedAndDeleted() throws Exception {
        Activity main = app.signIn("13800138000");
        main.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        RecyclerView rooms = main.findViewById(R.id.rlv_panora_model);
        // The tab starts with 样板房1, as the restore test also shows. Clicks 1 to 4 add rooms 2 to
        // 5, and the fifth click is refused with the limit toast. The first click needs no pause.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(i == 0 ? 0 : 600);
            main.findViewById(R.id.ll_add_template).performClick();
            AppHarness.idle(0);
        }
        assertEquals("最多添加5个样板房", AppHarness.lastToast());
        assertEquals("样板房1 样板房2 样板房3 样板房4 样板房5 ", titles(rooms));

        // Renaming through the second row's edit icon and dialog changes only that title.
        rooms.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_build_name)).setText("主卧");
        rename.findViewById(R.id.tv_sure).performClick();
        AppHarness.idle(0);
        assertEquals("样板房1 主卧 样板房3 样板房4 样板房5 ", titles(rooms));

        // Deleting the first row, once confirmed, leaves four rooms that keep their names.
        rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_dele).performClick();
        AppHarness.clickInDialog("删除");
        AppHarness.idle(0);
        assertEquals("主卧 样板房3 样板房4 样板房5 ", titles(rooms));

        Thread.sleep(600);
        main.findViewById(R.id.ll_add_template).performClick();
        AppHarness.idle(0);
        List<PanoramaGroups> kept = cameraTab(main).groupsSecond;
        // The kept rooms keep group ids 5 to 8, and the room added after the delete is appended
        // last with id 4.
        assertEquals("5 6 7 8 4 ", kept.stream().map(group -> group.groupId + " ").collect(Collectors.joining()));
        // The new room's scenes list must be a separate object from its neighbour's, so a photo
        // added to one cannot appear in the other.
        assertNotSame(kept.get(3).scenes, kept.get(4).scenes);
    }

    @Test
    public void failedFilesEndTheUploadAsFailedKeepTheirPhotosAndAreNotCountedInTheNext() throws Exception {
        Activity main = app.signIn("13900139000");
        File photo = null;
        // There are three rounds with the same building and photo. Round 0 uploads normally, round
        // 1 removes the photo file first, and round 2 has the backend refuse the image request.
        for (int round = 0; round < 3; round++) {
            main.findViewById(R.id.rl_camera_page).performClick();
            AppHarness.idle(0);
            ((CheckBox) main.findViewById(R.id.cb_checkbox)).setChecked(true);
            chooseBuilding(main, "海景湾", "L003");
            photo = addPhoto("upDataBuilding", "0", "海景湾", "正门");
            if (round == 1) {
                assertTrue(photo.delete()); // the compression fails
            }
            app.backend.refused = round == 2 ? "rest/scene/uploadImg" : null; // the draft is sent, the file refused
            Thread.sleep(600);
            main.findViewById(R.id.ll_up_picture).performClick();
            AppHarness.clickInDialog("继续上传");
            // Only round 0 ends in 上传成功, and rounds 1 and 2 end in 上传异常.
            String result = round == 0 ? "上传成功" : "上传异常";
            AppHarness.waitUntil(() -> AppHarness.dialogText().contains(result));
            Dialog shown = ShadowDialog.getLatestDialog();
            AppHarness.waitUntil(() -> !shown.isShowing());
        }
        // The photo from the refused last round stays on disk, while a successful upload deletes
        // the folder.
        assertTrue(photo.exists());
    }

    @Test
    public void aRowBoundAgainShowsItsOwnPhotosAndNoticeAndAGoneCameraIsTold() throws Exception {
        // With the harness camera stopped, tapping EditBuildingActivity's add tile gives the 连接异常
        // toast and a dialog with 确定.
        app.camera.stop();
        EditBuildingActivity screen = AppHarness.launch(EditBuildingActivity.class, new Intent());
        tapAdd(screen, R.id.rcv_recycleview);
        AppHarness.waitUntil(() -> "连接异常".equals(AppHarness.lastToast()) && AppHarness.dialogText().contains("确定"));

        RecyclerView list = screen.findViewById(R.id.rcv_recycleview);
        BaseRecyclerAdapter photos = (BaseRecyclerAdapter) list.getAdapter();
        // There are two photo rows: the first holds one photo, the second a null photo list.
        photos.setData(Arrays.asList(new BuildPhotoBean(Arrays.asList(new ItemBuildPhotoBean("", "正门")), "园林", ""),
                new BuildPhotoBean(null, "小区配套", "")));
        RecyclerView.ViewHolder row = photos.createViewHolder(list, 0);
        // The same holder is bound to row 0 and then to row 1, so the grid count is read after the
        // rebind to the row with the null list.
        photos.bindViewHolder(row, 0);
        photos.bindViewHolder(row, 1);
        assertEquals(1, ((GridView) row.itemView.findViewById(R.id.rv_photo)).getAdapter().getCount());

        PanoramaGroups garden = new PanoramaGroups(), centre = new PanoramaGroups();
        garden.introduction = "";
        garden.scenes = new ArrayList<>();
        // Only centre has an introduction and a scene, so after the holder is rebound from garden
        // to centre the notice must show and the grid count 2.
        centre.introduction = "建议拍摄:正门";
        centre.scenes = Arrays.asList(new ScenesBean());
        CameraAdapter groups = new CameraAdapter(screen);
        groups.setData(Arrays.asList(garden, centre));
        row = groups.createViewHolder(list, 0);
        groups.createViewHolder(list, 0);
        groups.bindViewHolder(row, 0);
        groups.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_notice_name).getVisibility());
        assertEquals(2, ((GridView) row.itemView.findViewById(R.id.rv_photo)).getAdapter().getCount());
    }

    @Test
    public void anUnsentDraftIsRestoredWhenTheCameraTabIsCreatedAgain() throws Exception {
        app.signIn("13800138000");
        // A controller is used so the test can drive pause, stop, saveInstanceState and destroy
        // itself.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        first.get().findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        chooseBuilding(first.get(), "阳光城", "L005");
        addPhoto("upDataBuilding", "0", "阳光城", "沙盘");
        first.get().findViewById(R.id.ll_add_template).performClick();
        AppHarness.idle(0);
        first.pause().stop().saveInstanceState(new Bundle()).destroy();
        // Clearing the name means the building shown later must come from the restored draft.
        AppContext.buildingName = "";

        MainActivity second = AppHarness.launch(MainActivity.class, new Intent());
        second.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        assertEquals("阳光城", ((TextView) second.findViewById(R.id.tc_show_select)).getText().toString());
        assertEquals("阳光城", AppContext.buildingName);
        // Restored group 0 holds 沙盘 and then the add tile, and both show rooms of the first
        // activity come back.
        assertEquals("沙盘 | 新建 | ", AppHarness.texts(grid(second, 0)));
        assertEquals("样板房1 样板房2 ", titles(second.findViewById(R.id.rlv_panora_model)));
        second.findViewById(R.id.rl_select_building_name).performClick();
        // With an unsent draft the picker is refused: a toast is shown and no activity is started.
        assertEquals("你有未上传的全景照片，不能切换楼盘", AppHarness.lastToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A group row bound first to a group without an introduction and then to one with it shows it. */
    @Test
    public void aReboundGroupRowShowsTheIntroductionOfItsNewGroup() {
        Context context = RuntimeEnvironment.getApplication();
        PanoramaGroups plain = new PanoramaGroups();
        plain.introduction = "";
        plain.scenes = new ArrayList<>();
        PanoramaGroups told = new PanoramaGroups();
        told.introduction = "建议拍摄:卧室";
        told.scenes = new ArrayList<>();
        BaseRecyclerAdapter groups = new CameraModeAdapter(context);
        groups.setData(Arrays.asList(plain, told));
        // The adapter's create and bind methods are called directly with a bare FrameLayout
        // parent, so no RecyclerView layout pass is involved.
        BaseRecyclerAdapter.BaseViewHolder row = groups.onCreateViewHolder(new FrameLayout(context), 0);
        groups.onBindViewHolder(row, 0);
        groups.onBindViewHolder(row, 1);
        assertTrue(AppHarness.texts(row.itemView).contains("建议拍摄:卧室"));
    }

    /** The camera tab of the main screen. */
    static CameraFragment cameraTab(Activity main) {
        // Scans the support fragments for the first CameraFragment and returns null if none is
        // attached.
        for (Object fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraFragment) {
                return (CameraFragment) fragment;
            }
        }
        return null;
    }

    /** Taps the building row and answers the building list's request as AddBuildingActivity does. */
    static void chooseBuilding(Activity main, String name, String id) {
        main.findViewById(R.id.rl_select_building_name).performClick();
        // The picker's request is taken from the application's started-activity queue, then
        // answered with result code 1 and the extras buildingName and buidlingId.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(main).receiveResult(request, 1, new Intent().putExtra("buildingName", name).putExtra("buidlingId", id));
        AppHarness.idle(0);
    }

    /** Taps the add tile (新建) of the first group of the main screen's group list. */
    static void tapAdd(Activity main, int list) {
        RecyclerView groups = main.findViewById(list);
        GridView tiles = groups.getChildAt(0).findViewById(R.id.rv_photo);
        // The add tile is taken to be the grid's last child, and its index serves as both position
        // and id. For example, one photo plus the tile gives childCount 2, so add is 1.
        int add = tiles.getChildCount() - 1;
        tiles.performItemClick(tiles.getChildAt(add), add, add);
    }

    /**
     * A JPEG saved in the building's folder and posted to the group as CameraActivity does on 完成,
     * with AppContext.isUpdate telling the draft ("upDataBuilding") from a re-submission.
     */
    static File addPhoto(String isUpdate, String groupId, String building, String name) throws Exception {
        byte[] jpeg = AppHarness.jpeg();
        // The file sits in FileUtil's folder for Android_ plus the building and is named after the
        // photo. For example, 海景湾 with 正门 gives Android_海景湾/正门-1.jpg.
        File photo = new File(FileUtil.getFilePath("Android_" + building), name + "-1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg);
        // isUpdate is set before the post so the subscriber reads it for this photo.
        AppContext.isUpdate = isUpdate;
        EventBus.getDefault().post(new EventBusPhotoBean(groupId, photo.getPath(), "", name, "0", "0", "", jpeg));
        // idle(100) runs before returning, so callers see the photo already in the draft.
        AppHarness.idle(100);
        return photo;
    }

    /** The photo grid of the panorama group at the row. */
    private static GridView grid(Activity main, int row) {
        RecyclerView groups = main.findViewById(R.id.rlv_panora_pic);
        // This needs the row's view holder to be laid out, or findViewHolderForAdapterPosition
        // returns null.
        return groups.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rv_photo);
    }

    private static String titles(RecyclerView rooms) {
        // Joins each room's tv_title_name with a trailing space, for example "样板房1 样板房2 ". Every
        // adapter position must have a laid-out holder.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rooms.getAdapter().getItemCount(); i++) {
            View row = rooms.findViewHolderForAdapterPosition(i).itemView;
            out.append(((TextView) row.findViewById(R.id.tv_title_name)).getText()).append(' ');
        }
        return out.toString();
    }
}
