/*
 * Shows one of two fixed web pages inside an AgentWeb view, picked by the "flagType" intent extra,
 * where "0" and "1" each set a title and a URL. initData relies on tvTitle and llContainer having
 * been found by initView, because it writes the title and hangs the web view in that container.
 * The AgentWeb instance built in initData is then driven by the activity's pause, resume, destroy
 * and activity-result callbacks.
 */
package com.pridelio.android.panorama.me.activity;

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

public class OperationActivity extends BaseActivity {
    private TextView tvTitle;
    private AgentWeb mAgent;
    private LinearLayout llContainer;
    private String url;
    /**
     * Adds nothing to the default progress handling; it is handed to AgentWeb in initData.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Only logs each page start; it is handed to AgentWeb in initData.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KLog.e("Info", "BaseWebActivity onPageStarted");
        }
    };

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);
        llContainer = find(R.id.llContainer);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only the values "0" and "1" pick a page; MeFragment sends "0".
        String type = getIntent().getStringExtra("flagType");
        if(!TextUtils.isEmpty(type)) {
            if("0".equals(type)) {
                tvTitle.setText("全景指南");
                url = "https://helper.docs.example/app/faq.html";
            }
            else if("1".equals(type)){
                tvTitle.setText("全景房源服务协议");
                url = "https://helper.docs.example/app/service.html";
            }
        }
        // Builds the web view full-size inside llContainer with a default progress bar, attaches
        // both clients and starts loading url; the returned AgentWeb is kept for the lifecycle
        // callbacks below.
        mAgent = AgentWeb.with(this)
                .setAgentWebParent(llContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
    }


    @Override
    public void setListener() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused after the activity's own pause has run.
        mAgent.getWebLifeCycle().onPause();

    }

    @Override
    protected void onResume() {
        // The web view is resumed before the activity's own resume.
        mAgent.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        /*
         * 销毁 WebView，避免内存泄露
         * */
        mAgent.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // File-chooser results go to AgentWeb first, so a page's file upload receives the picked
        // file.
        mAgent.uploadFileResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_operation;
    }

}
