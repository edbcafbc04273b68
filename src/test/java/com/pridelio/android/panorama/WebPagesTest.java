/*
 * Checks that AgreementActivity and OperationActivity pick their title and web page from the
 * flagType extra, 0 or 1 for each. It launches every case in turn and reads the loaded URL through
 * Robolectric's WebView shadow.
 */
package com.pridelio.android.panorama;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridelio.android.panorama.login.activity.AgreementActivity;
import com.pridelio.android.panorama.me.activity.OperationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void agreementAndHelpPagesLoadTheirPageForEachFlagType() {
        String[][] pages = {
                {"0", "AW大师用户服务协议", "https://helper.example/xiaoq/agreement.html"},
                {"1", "隐私政策", "https://helper.example/xiaoq/polyci.html"},
                {"0", "全景指南", "https://helper.docs.example/app/faq.html"},
                {"1", "全景房源服务协议", "https://helper.docs.example/app/service.html"}};
        for (int i = 0; i < pages.length; i++) {
            // The first two rows are for AgreementActivity, the last two for OperationActivity.
            Class<? extends Activity> cls = i < 2 ? AgreementActivity.class : OperationActivity.class;
            Activity page = AppHarness.launch(cls, new Intent().putExtra("flagType", pages[i][0]));
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            // The page's WebView is the first child of llContainer, the parent it is added to.
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.llContainer)).getChildAt(0);
            // Robolectric records the URL of the last loadUrl instead of fetching the page.
            assertEquals(pages[i][2], shadowOf(web).getLastLoadedUrl());
        }
    }
}
