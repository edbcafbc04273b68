/*
 * Shows a panorama page in an AgentWeb-hosted WebView placed inside llContainer. initData builds
 * the page URL from the Intent: an applyId selects the panorama by id, and otherwise imgUrl is
 * passed as the url parameter. The lifecycle overrides forward pause, resume, destroy and activity
 * results to the AgentWeb instance, so they depend on initData having created mAgent.
 */
package com.pridelio.android.panorama.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.socks.library.KLog;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;

public class PreviewActivity extends BaseActivity {
    private TextView tvTitle;
    private LinearLayout llContainer;
    private AgentWeb mAgent;
    private String url;
    private String applyId;
    private String imgUrl;

    /**
     * This client only delegates to the default progress handling.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }
    };

    /**
     * This client logs each page start and does not call the superclass method.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KLog.e("Info", "BaseWebActivity onPageStarted");
        }
    };

    @Override
    public void initView() {
        registerBackEvent();

        tvTitle = find(R.id.tv_title);
        llContainer = find(R.id.llContainer);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvTitle.setText("全景预览");

        Intent intent = getIntent();
        applyId = intent.getStringExtra("applyId");
        imgUrl = intent.getStringExtra("imgUrl");

        // applyId wins when both extras are present; for example, applyId "7" loads the page with
        // id=7 and imgUrl is ignored.
        if (!TextUtils.isEmpty(applyId)) {
            url = "https://api.panorama.example/xiaoq/pano.html?id=" + applyId;
        } else if (!TextUtils.isEmpty(imgUrl)) {
            url = "https://api.panorama.example/xiaoq/pano.html?url=" + imgUrl;
            KLog.d(url);
        }

        mAgent = AgentWeb.with(PreviewActivity.this)
                .setAgentWebParent(llContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .defaultProgressBarColor() // 使用默认进度条颜色
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause runs after super.onPause, while resume runs before super.onResume, so the web view
        // is paused last and resumed first.
        mAgent.getWebLifeCycle().onPause();
    }

    @Override
    protected void onResume() {
        mAgent.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own destroy runs.
        mAgent.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded so AgentWeb can complete file-chooser uploads started from the
        // page.
        mAgent.uploadFileResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        // This activity reuses the activity_agreement layout, which must therefore contain
        // tv_title and llContainer.
        return R.layout.activity_agreement;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
