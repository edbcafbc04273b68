/*
 * Shows one of two web pages in an AgentWeb view, chosen by the "flagType" intent extra: "0" gives
 * the user service agreement and "1" the privacy policy. initData sets the title and URL, then
 * builds the web view inside llContainer. The pause, resume, destroy and result callbacks pass on
 * to that AgentWeb instance, so they depend on initData having run first.
 */
package com.pridelio.android.panorama.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.socks.library.KLog;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;

/**
 * AW大师：注册协议运用Agentweb加载
 */
public class AgreementActivity extends BaseActivity {

    private TextView tvTitle;
    /**
     * Set only by initData from the flag, and stays null when the extra is neither "0" nor "1".
     */
    private String url;
    private LinearLayout llContainer;
    private AgentWeb mAgent;


    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);
        llContainer = find(R.id.llContainer);
    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String falgType = getIntent().getStringExtra("flagType");
        if ("0".equals(falgType)) {
            tvTitle.setText("AW大师用户服务协议");
            url = "https://helper.example/xiaoq/agreement.html";
        } else if ("1".equals(falgType)) {
            tvTitle.setText("隐私政策");
            url = "https://helper.example/xiaoq/polyci.html";
        }
        // The web view fills llContainer. Loading starts as soon as the chain reaches go(url).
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
    public void onPause() {
        super.onPause();
        // The web view pauses after the activity's own pause and resumes before the activity's
        // resume, so it is active only between the two superclass calls.
        mAgent.getWebLifeCycle().onPause();
    }

    @Override
    protected void onResume() {
        mAgent.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tears down the web view before the activity is destroyed. mAgent is non-null here only
        // once initData has run.
        mAgent.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results back to AgentWeb so that a file chooser opened by the page can receive
        // the chosen file, then lets the base class see the result too.
        mAgent.uploadFileResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    /**
     * Field initializers run when the activity is constructed, so both clients already exist when
     * initData hands them to AgentWeb. This one only keeps the default progress handling.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KLog.e("Info", "BaseWebActivity onPageStarted");
        }
    };

    @Override
    public void setListener() {

    }
}
