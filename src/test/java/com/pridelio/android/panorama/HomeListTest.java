/*
 * Robolectric tests of the home list after sign-in. The first test checks that rows open the
 * detail, upload-failure or rejection screen according to their status. It then pages down ten
 * rows at a time until a short final page of three, after which the end text appears and the count
 * stops growing. A pull-down refresh then brings the list back to ten rows and paging works again.
 * The second test checks that an account with no applications sees the no-data view and not the
 * refresh layout. Each step scrolls or pulls and then waits on a condition before it asserts, so
 * each page load finishes before the next one starts.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.pridelio.android.panorama.home.activity.AuditingErrActivity;
import com.pridelio.android.panorama.home.activity.PanoramaDetailActivity;
import com.pridelio.android.panorama.home.activity.UpDataErrActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    /**
     * Each test gets a fresh harness from this rule, and its signIn returns the main screen that
     * the tests use.
     */
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    /** Job 5 and HomeFragment's paging rules: replace, append, end, refresh; rows route by status. */
    @Test
    public void homeListPagesToTheEndRefreshesAndRowsOpenTheScreenOfTheirStatus() throws Exception {
        Activity main = app.signIn("13800138000");
        RecyclerView list = main.findViewById(R.id.rlv_building);
        View refresh = main.findViewById(R.id.srl_refresh);
        // The first page holds ten rows, but the assertion only checks the start of the joined row
        // texts, so later rows are not pinned down.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(AppHarness.texts(list).startsWith("审核中 | 翠湖花园 | 2019-05-20 09:30:00 | "));

        // The newest four rows are in review, upload failed, rejected and approved.
        assertOpens(list, 0, PanoramaDetailActivity.class, "1");
        // The error screens get an applyId but no flag extra, so null is the expected flag here.
        assertOpens(list, 1, UpDataErrActivity.class, null);
        assertOpens(list, 2, AuditingErrActivity.class, null);
        assertOpens(list, 3, PanoramaDetailActivity.class, "2");

        // Each insertion is recorded as start+count, so "10+10" proves that the second page was
        // appended after the first ten rows and did not replace them.
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // A scroll far larger than the list reaches the bottom whatever the row height, and this
        // starts the next page load.
        list.scrollBy(0, 100000);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        // The third page brings only three rows, 23 in all, which is fewer than a full page of
        // ten.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("[10+10, 20+3]", inserted.toString());
        // A short page alone does not show the end text; only the following scroll, which finds
        // nothing more, does.
        assertFalse(AppHarness.texts(refresh).contains("没有更多数据了"));
        list.scrollBy(0, 100000);
        AppHarness.waitUntil(() -> AppHarness.texts(refresh).contains("没有更多数据了"));
        // The count stays at 23 once the end is reached, so no empty page is appended.
        assertEquals(23, list.getAdapter().getItemCount());

        list.scrollBy(0, -100000);
        pullDown(refresh);
        // Refresh replaces the rows: the count drops from 23 to ten and the end text is gone, so
        // the next scroll loads page two again and gives 20 rows.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertFalse(AppHarness.texts(refresh).contains("没有更多数据了"));
        list.scrollBy(0, 100000);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    /** Job 5: an agent without applications gets the no-data view in place of the list. */
    @Test
    public void anAgentWithoutApplicationsSeesTheNoDataView() throws Exception {
        Activity main = app.signIn("13700137000");
        View noData = main.findViewById(R.id.ll_no_data);
        AppHarness.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // The refresh layout that holds the list is hidden while the no-data view is shown.
        assertEquals(View.GONE, main.findViewById(R.id.srl_refresh).getVisibility());
    }

    /**
     * The row is scrolled into view and the harness is idled so that the row has a view holder to
     * click. The started intent is then read from the application shadow, and its target class, a
     * non-null applyId and the flag are checked; null means no flag is expected.
     */
    private static void assertOpens(RecyclerView list, int row, Class<?> screen, String flag) {
        list.scrollToPosition(row);
        AppHarness.idle(0);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("applyId"));
        assertEquals(flag, intent.getStringExtra("flag"));
    }

    /** A finger drag from the top of the view down by half its height. */
    private static void pullDown(View view) {
        // The move and up events land at 10+y, so for a 600-pixel-tall view the finger travels
        // from y=10 to y=310; event times 0, 10 and 20 keep the events in order.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + y, 0));
    }
}
