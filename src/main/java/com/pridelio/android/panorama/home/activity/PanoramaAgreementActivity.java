/*
 * Shows the panorama listing service agreement screen: initView finds the title and enables back
 * navigation, and initData sets the title text, while the agreement content comes from the
 * activity_panorama_agreement layout.
 */
package com.pridelio.android.panorama.home.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;

/**
 * Function 全景房源服务协议
 */

public class PanoramaAgreementActivity extends BaseActivity {

    private TextView tvTitle;

    @Override
    public void initView() {
        registerBackEvent();

        tvTitle = find(R.id.tv_title);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvTitle.setText("全景房源服务协议");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_panorama_agreement;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
