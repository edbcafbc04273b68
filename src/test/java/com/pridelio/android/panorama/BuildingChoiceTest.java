/*
 * Drives the building picker end to end under Robolectric. From the camera tab it opens
 * AddBuildingActivity, narrows its building list by typed text, and switches city through
 * CityListActivity. It then checks that the picked building comes back to the main screen, and
 * that a back press keeps the earlier pick. Results are passed between screens by hand through
 * returnResult, so each started Intent has to be kept and paired with the activity that answered
 * it.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.android.panorama.camera.activity.AddBuildingActivity;
import com.pridelio.android.panorama.camera.activity.CityListActivity;
import com.pridelio.android.panorama.camera.model.CityEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildingChoiceTest {
    @Rule
    public final AppHarness app = new AppHarness("RICOH THETA V");

    @Test
    public void theCityBuildingsFilterByNameChangeWithTheCityAndThePickReturnsToTheCameraTab() throws Exception {
        Activity main = app.signIn("13800138000");
        main.findViewById(R.id.rl_camera_page).performClick();
        AppHarness.idle(0);
        main.findViewById(R.id.rl_select_building_name).performClick();
        // started is read before next so the launching Intent is kept, because returnResult needs
        // it later to route the picker's answer back to main.
        Intent pick = AppHarness.started(AddBuildingActivity.class);
        AddBuildingActivity add = (AddBuildingActivity) AppHarness.next();
        RecyclerView buildings = add.findViewById(R.id.rlv_building);
        // This is the unfiltered list for 深圳市, the city shown first. texts ends every row with " |
        // ", so the expected string ends with a separator too.
        AppHarness.waitUntil(() -> "翠湖花园 | 翠湖雅苑 | 海景湾 | 海景豪庭 | 阳光城 | 阳光里花园 | ".equals(AppHarness.texts(buildings)));
        assertEquals("深圳市", ((TextView) add.findViewById(R.id.tv_city_name)).getText().toString());

        ((EditText) add.findViewById(R.id.et_building)).setText("翠湖");
        // Typing 翠湖 keeps only the two names that contain it.
        AppHarness.waitUntil(() -> "翠湖花园 | 翠湖雅苑 | ".equals(AppHarness.texts(buildings)));

        add.findViewById(R.id.ll_search_city).performClick();
        Intent cities = AppHarness.started(CityListActivity.class);
        CityListActivity cityList = (CityListActivity) AppHarness.next();
        ListView list = cityList.findViewById(R.id.total_city_lv);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        // This searches the adapter for 东莞市 with no bound, so the test depends on that city being
        // listed.
        int dongguan = 0;
        while (!"东莞市".equals(((CityEntity) list.getAdapter().getItem(dongguan)).name)) {
            dongguan++;
        }
        shadowOf(list).performItemClick(dongguan);
        returnResult(cityList, add, cities);
        // None of 东莞市's buildings contain 翠湖, so the typed filter does not carry over to the new
        // city's list.
        AppHarness.waitUntil(() -> "松湖雅居 | 松湖书院 | ".equals(AppHarness.texts(buildings)));
        assertEquals("东莞市", ((TextView) add.findViewById(R.id.tv_city_name)).getText().toString());

        // Position 1 is 松湖书院, the second name in the list above.
        buildings.findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(add, main, pick);
        assertEquals("松湖书院", ((TextView) main.findViewById(R.id.tc_show_select)).getText().toString());
        assertEquals("松湖书院", AppContext.buildingName);

        // The picker is reopened and left with back and no pick, so the label and
        // AppContext.buildingName must still hold 松湖书院.
        main.findViewById(R.id.rl_select_building_name).performClick();
        pick = AppHarness.started(AddBuildingActivity.class);
        add = (AddBuildingActivity) AppHarness.next();
        add.onBackPressed();
        returnResult(add, main, pick);
        assertEquals("松湖书院", ((TextView) main.findViewById(R.id.tc_show_select)).getText().toString());
        assertEquals("松湖书院", AppContext.buildingName);
    }

    /** Hands the result the finished activity set back to the activity that started it with request. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        // The assert fails first if the finished activity has not called finish(). The caller gets
        // the code and intent the finished one set, and idle(0) runs before the caller is checked.
        ShadowActivity done = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
        AppHarness.idle(0);
    }
}
