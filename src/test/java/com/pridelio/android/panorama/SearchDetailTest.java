/*
 * Tests of building search and application details. The first test opens search from the main
 * screen, types part of a name and expects two matching buildings. It then opens one of them and
 * expects its three applications, with the in-review one first. The second test opens the approved
 * row of the home list, checks the detail's fields and picture groups, and then opens the preview
 * screen. That screen's WebView must load a URL that ends with the detail's applyId.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelio.android.panorama.home.activity.PanoramaDetailActivity;
import com.pridelio.android.panorama.home.activity.PreviewActivity;
import com.pridelio.android.panorama.home.activity.SearchBuildingActivity;
import com.pridelio.android.panorama.home.activity.SearchResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    /** Job 6: a typed name lists the agent's matching buildings; one of them lists its applications. */
    @Test
    public void typingANameListsTheAgentsBuildingsAndOneShowsItsApplications() throws Exception {
        Activity main = app.signIn("13800138000");
        main.findViewById(R.id.ll_search_build).performClick();
        Activity search = AppHarness.next();
        assertTrue(search instanceof SearchBuildingActivity);
        ((EditText) search.findViewById(R.id.et_building)).setText("翠湖");
        RecyclerView buildings = search.findViewById(R.id.rlv_building);
        // Two laid-out child rows must exist before the joined texts are compared, each building
        // followed by " | ".
        AppHarness.waitUntil(() -> buildings.getChildCount() == 2);
        assertEquals("翠湖花园 | 翠湖雅苑 | ", AppHarness.texts(buildings));

        buildings.getChildAt(0).performClick();
        Activity result = AppHarness.next();
        assertTrue(result instanceof SearchResultActivity);
        RecyclerView applications = result.findViewById(R.id.rlv_building);
        // Only the first row's prefix and the presence of the approved row are checked, so the
        // position of the other rows is left free.
        AppHarness.waitUntil(() -> applications.getAdapter().getItemCount() == 3);
        String rows = AppHarness.texts(applications);
        assertTrue(rows, rows.startsWith("审核中 | 翠湖花园 | 2019-05-20 09:30:00 | "));
        assertTrue(rows, rows.contains("审核通过 | 翠湖花园 | 2019-05-02 10:40:00 | "));
    }

    /** Job 7: an approved application's detail, then its preview page by applyId. */
    @Test
    @Config(qualifiers = "h1000dp") // tall enough to show both groups
    public void anApprovedApplicationShowsItsDetailAndPreviewsItsPage() throws Exception {
        Activity main = app.signIn("13800138000");
        RecyclerView list = main.findViewById(R.id.rlv_building);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Row 3 is the approved application in the home list, and it is scrolled into view so that
        // it has a view holder to click.
        list.scrollToPosition(3);
        AppHarness.idle(0);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity detail = AppHarness.next();
        assertTrue(detail instanceof PanoramaDetailActivity);
        TextView name = detail.findViewById(R.id.tv_building_name);
        // The wait is on the building name, which shows that the detail has loaded; the other
        // fields are then read without waiting.
        AppHarness.waitUntil(() -> "阳光城".equals(name.getText().toString()));
        assertEquals("审核通过", ((TextView) detail.findViewById(R.id.tv_audt)).getText().toString());
        assertEquals("宝安区新安三路20号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("采集时间:2019-05-12 16:45:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        // Idling again lets the picture list lay out its four group names, which are then compared
        // in order.
        AppHarness.idle(0);
        assertEquals("营销中心 | 沙盘 | 小区配套 | 泳池 | ", AppHarness.texts(detail.findViewById(R.id.rlv_pic)));

        detail.findViewById(R.id.ll_preview).performClick();
        Activity preview = AppHarness.next();
        assertTrue(preview instanceof PreviewActivity);
        // The WebView is found by position, as the first child of the container, and not by an id.
        WebView web = (WebView) ((ViewGroup) preview.findViewById(R.id.llContainer)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must end in "?id=" followed by the same applyId extra that the detail screen
        // received.
        assertTrue(url, url.endsWith("?id=" + detail.getIntent().getStringExtra("applyId")));
    }
}
