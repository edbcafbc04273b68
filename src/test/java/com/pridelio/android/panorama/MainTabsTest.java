/*
 * Tests of the main screen's three tabs. Tapping a tab, or posting a JumpBean or JumpHome event on
 * the default EventBus, must leave exactly one BaseFragment visible, of that tab's class. Only
 * that tab's icon and text may be in the selected style. A second test recreates the activity and
 * checks that home is shown afterwards, and that switching tabs still leaves a single visible
 * fragment.
 */
package com.pridelio.android.panorama;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.panorama.camera.fragment.CameraFragment;
import com.pridelio.android.panorama.home.fragment.HomeFragment;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.model.JumpHome;
import com.pridelio.android.panorama.me.fragment.MeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * These are parallel arrays indexed by tab number, 0 home, 1 camera and 2 me, and assertTab
     * reads entry i of each for tab i.
     */
    private static final int[] TAB = {R.id.rl_home_page, R.id.rl_camera_page, R.id.rl_mine_page};
    private static final int[] ICON = {R.id.iv_home_tab, R.id.iv_camera_tab, R.id.iv_mine_tab};
    private static final int[] TEXT = {R.id.tv_home_tab, R.id.tv_camera_tab, R.id.tv_mine_tab};
    private static final int[] ON = {R.mipmap.nav_home_on, R.mipmap.nav_camera_on, R.mipmap.nav_me_on};
    private static final Class<?>[] FRAGMENT = {HomeFragment.class, CameraFragment.class, MeFragment.class};
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void eachTabShowsItsFragmentAndTheEventsSwitchTabs() throws Exception {
        MainActivity main = (MainActivity) app.signIn("13800138000");
        assertTab(main, 0);
        // The order 1, 2, 0, 2 covers moving forward, going back to the first tab and returning to
        // a tab already visited.
        for (int tab : new int[]{1, 2, 0, 2}) {
            main.findViewById(TAB[tab]).performClick();
            assertTab(main, tab);
        }
        // The assertions expect a posted JumpBean to select the camera tab (1) and a JumpHome to
        // select the home tab (0).
        EventBus.getDefault().post(new JumpBean("goToCameraPage"));
        assertTab(main, 1);
        EventBus.getDefault().post(new JumpHome("goToHomePage"));
        assertTab(main, 0);
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
        app.signIn("13800138000");
        // signIn stores the session first, and this second MainActivity is built through a
        // controller so that it can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(TAB[2]).performClick();
        // After recreation, the tab selected before (2) is not kept, and the assertion expects
        // home (0).
        controller.recreate();
        assertTab(controller.get(), 0);
        controller.get().findViewById(TAB[2]).performClick();
        assertTab(controller.get(), 2);
    }

    /** Only the tab's fragment is shown, and only its tab has the selected icon and colour. */
    private static void assertTab(MainActivity main, int tab) {
        // Idling first lets pending fragment transactions run before the visible fragments are
        // counted.
        AppHarness.idle(0);
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only BaseFragment instances are counted, so any other fragment the manager holds is
            // ignored; exactly one must be visible.
            if (fragment instanceof BaseFragment && !fragment.isHidden()) {
                assertEquals(FRAGMENT[tab], fragment.getClass());
                shown++;
            }
        }
        assertEquals(1, shown);
        for (int i = 0; i < 3; i++) {
            // The colours are ARGB ints: 0xff1994ff for the selected tab's text and 0xff8a9299 for
            // the others.
            assertEquals(i == tab ? 0xff1994ff : 0xff8a9299, ((TextView) main.findViewById(TEXT[i])).getCurrentTextColor());
            // The icon's background must come from the tab's "on" mipmap exactly when i is the
            // selected tab.
            assertEquals(i == tab, shadowOf(main.findViewById(ICON[i]).getBackground()).getCreatedFromResId() == ON[i]);
        }
    }
}
