/*
 * Exercises the failed-audit screen against the backend and camera servers that the rule starts.
 * Each flow test signs in, finds an application through the home list and launches
 * AuditingErrActivity with its applyId. It then checks both the screen's texts and what the
 * backend stores, read back through the same Retrofit service the app uses. The third test builds
 * adapter rows directly and binds them out of order. AppHarness.texts joins visible texts in
 * layout order with " | ", so each contains check fixes both the entries and their order.
 */
package com.pridelio.android.panorama;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.activity.AuditingErrActivity;
import com.pridelio.android.panorama.home.adapter.AuditingErrAdapter;
import com.pridelio.android.panorama.home.adapter.AuditingErrModelAdapter;
import com.pridelio.android.panorama.home.adapter.BuildingDetailAdapter;
import com.pridelio.android.panorama.home.adapter.UpPhotoAdapter;
import com.pridelio.android.panorama.home.model.HomeListBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.home.service.HomeServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuditingErrTest {
    /**
     * Starts both servers before each test and, after it, stops them and clears the session kept
     * in AppContext.
     */
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");
    private AuditingErrActivity screen;

    @After
    public void tearDown() {
        // screen is null when a test fails before launching it. Only a screen that is still
        // registered is taken off the shared default bus.
        if (screen != null && EventBus.getDefault().isRegistered(screen)) {
            EventBus.getDefault().unregister(screen);
        }
    }

    @Test
    public void showsTheReasonDeletesAServerPhotoAndResubmitsWithANewOne() throws Exception {
        app.signIn("13800138000");
        // Picks this building's application whose applyStatus is 0. After resubmission the same
        // applyId is expected back with status 1.
        String applyId = application("翠湖雅苑", 0).applyId;
        screen = AppHarness.launch(AuditingErrActivity.class, new Intent().putExtra("applyId", applyId));
        RecyclerView groups = screen.findViewById(R.id.rlv_pic);
        AppHarness.waitUntil(() -> groups.getChildCount() == 4);
        assertEquals("失败原因:营销中心照片曝光过度，请重新拍摄", ((TextView) screen.findViewById(R.id.tv_remark)).getText().toString());
        assertTrue(AppHarness.texts(groups.getChildAt(0)).contains("营销中心 | 建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区 | 正门 | 洽谈区 | 新建 | "));
        assertTrue(AppHarness.texts(screen.findViewById(R.id.rlv_build_model)).contains("客厅 | 主卧 | "));

        ViewGroup grid = groups.getChildAt(0).findViewById(R.id.rv_photo);
        // Deletes the first photo of the first group and confirms with "删除". The server's group 0
        // must then hold only the other scene, checked with names, which also requires a non-empty
        // sceneUrl on each scene.
        grid.getChildAt(0).findViewById(R.id.iv_dele).performClick();
        AppHarness.clickInDialog("删除");
        AppHarness.waitUntil(() -> AppHarness.texts(groups.getChildAt(0)).contains("休息区 | 洽谈区 | 新建 | "));
        assertEquals("[洽谈区]", names(scenes(applyId, "0")));

        // The photo added here shows up in the second row, so the open screen picks up photos
        // added through CameraTabTest.addPhoto.
        CameraTabTest.addPhoto("modifyBuilding", "1", "翠湖雅苑", "喷泉");
        assertTrue(AppHarness.texts(groups.getChildAt(1)).contains("水景 | 喷泉 | 新建 | "));

        ((CheckBox) screen.findViewById(R.id.cb_checkbox)).setChecked(true);
        // With the checkbox ticked, previewing and confirming "继续上传" submits. The screen finishes
        // once this is done, and the server then lists the status message "审核中" and the new photo
        // in group 1.
        screen.findViewById(R.id.ll_preview).performClick();
        AppHarness.clickInDialog("继续上传");
        AppHarness.waitUntil(screen::isFinishing);
        HomeListBean listed = application("翠湖雅苑", 1);
        assertEquals(applyId, listed.applyId);
        assertEquals("审核中", listed.statusMessage);
        assertEquals("[水景, 喷泉]", names(scenes(applyId, "1")));
    }

    /** Groups go to the slot of their sort; a failed submit or upload ends with the photos kept. */
    @Test
    public void groupsTakeTheSlotOfTheirSortAndAFailedSubmitOrUploadKeepsThePhotos() throws Exception {
        app.signIn("13800138000");
        String applyId = application("阳光城", 2).applyId; // two base groups, sorted 0 and 2
        screen = AppHarness.launch(AuditingErrActivity.class, new Intent().putExtra("applyId", applyId));
        RecyclerView groups = screen.findViewById(R.id.rlv_pic);
        // Waits for the building name, then idles again so the group rows are laid out before row
        // 2 is read.
        AppHarness.waitUntil(() -> "阳光城".equals(((TextView) screen.findViewById(R.id.tv_building_name)).getText().toString()));
        AppHarness.idle(0);
        // Position 2 holds the group sorted 2, not position 1, because rows follow the sort value.
        assertTrue(AppHarness.texts(groups.getChildAt(2)).contains("小区配套 | 建议拍摄:泳池/健身会所/幼儿园/商业街 | 泳池 | 新建 | "));

        screen.findViewById(R.id.ll_add_model).performClick();
        File photo = CameraTabTest.addPhoto("modifyBuilding", "2", "阳光城", "会所");
        ((CheckBox) screen.findViewById(R.id.cb_checkbox)).setChecked(true);
        // With the edit path refused, the submit fails with the toast "服务器繁忙" and all four rows
        // stay on screen.
        app.backend.refused = "rest/apply/edit";
        screen.findViewById(R.id.ll_preview).performClick();
        AppHarness.clickInDialog("继续上传");
        AppHarness.waitUntil(() -> "服务器繁忙".equals(AppHarness.lastToast()));
        assertEquals(4, groups.getAdapter().getItemCount());

        // Here the upload path is refused instead. The screen still finishes, but the last dialog
        // reads "上传异常", the photo file stays on disk, and the application is then listed with
        // status 3.
        app.backend.refused = "rest/scene/uploadImg";
        Thread.sleep(600);
        screen.findViewById(R.id.ll_preview).performClick();
        AppHarness.clickInDialog("继续上传");
        AppHarness.waitUntil(screen::isFinishing);
        assertTrue(AppHarness.dialogText().contains("上传异常"));
        assertTrue(photo.exists());
        assertEquals(applyId, application("阳光城", 3).applyId);
    }

    /** Each row fills its own grid or strip, also when it is bound after a later row was made. */
    @Test
    public void rowsBoundAfterLaterRowsWereMadeFillTheirOwnGrids() {
        // Expected grid counts are given as "first second" per adapter. The two auditing adapters
        // give 3 for two scenes and 1 for a null list; the other two give 2 for two scenes and 1
        // for one.
        assertEquals("3 1", counts(new AuditingErrAdapter(RuntimeEnvironment.getApplication(), null), null));
        assertEquals("3 1", counts(new AuditingErrModelAdapter(RuntimeEnvironment.getApplication(), null), null));
        assertEquals("2 1", counts(new BuildingDetailAdapter(RuntimeEnvironment.getApplication()), new ArrayList<>(scenes(1))));
        assertEquals("2 1", counts(new UpPhotoAdapter(RuntimeEnvironment.getApplication()), new ArrayList<>(scenes(1))));
    }

    /** Makes two rows, binds the second (with the given scenes) and then the first (two scenes); the item counts of their grids. */
    @SuppressWarnings("unchecked")
    private static String counts(BaseRecyclerAdapter adapter, List<ScenesBean> second) {
        List<PanoramaGroups> rows = new ArrayList<>();
        for (List<ScenesBean> scenes : Arrays.asList(scenes(2), second)) {
            PanoramaGroups group = new PanoramaGroups();
            group.groupName = "组";
            group.scenes = scenes;
            rows.add(group);
        }
        adapter.setData(rows);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Both holders exist before either is bound, and row 1 is bound first, so a grid shared
        // between holders would show row 1's count in both.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder((BaseRecyclerAdapter.BaseViewHolder) last, 1);
        adapter.onBindViewHolder((BaseRecyclerAdapter.BaseViewHolder) first, 0);
        return count(first.itemView) + " " + count(last.itemView);
    }

    private static int count(View row) {
        // Rows of these adapters use rv_photo or rlv_pic, backed by either an AdapterView or a
        // RecyclerView, so both ids and both count methods are tried.
        View grid = row.findViewById(R.id.rv_photo) != null ? row.findViewById(R.id.rv_photo) : row.findViewById(R.id.rlv_pic);
        return grid instanceof AdapterView ? ((AdapterView<?>) grid).getAdapter().getCount() : ((RecyclerView) grid).getAdapter().getItemCount();
    }

    private static List<ScenesBean> scenes(int size) {
        List<ScenesBean> scenes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            scenes.add(new ScenesBean());
        }
        return scenes;
    }

    /** The agent's newest application for the building with the status, as the home list gives it. */
    static HomeListBean application(String linkerName, int status) {
        // Reads page 1 with size "50", filtered by linkerName, blocking for the first emission.
        // The first record with the status is returned, in the backend's order.
        for (HomeListBean bean : RetrofitFactory.createService(HomeServer.class)
                .getHomeList(AppContext.getLoginBean().agentId, 1, "50", linkerName).blockingFirst().records) {
            if (bean.applyStatus == status) {
                return bean;
            }
        }
        throw new AssertionError("no application of " + linkerName + " with status " + status);
    }

    /** The scenes the backend holds in the application's group. */
    private static List<ScenesBean> scenes(String applyId, String groupId) {
        for (PanoramaGroups group : RetrofitFactory.createService(HomeServer.class).queryPanoramaDetail(applyId).blockingFirst().groups) {
            // groupId is matched as a string, such as "0" or "1".
            if (group.groupId.equals(groupId)) {
                return group.scenes;
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    private static String names(List<ScenesBean> scenes) {
        List<String> names = new ArrayList<>();
        for (ScenesBean scene : scenes) {
            assertTrue(scene.sceneUrl != null && !scene.sceneUrl.isEmpty());
            names.add(scene.sceneName);
        }
        return names.toString();
    }
}
