/*
 * Screen that only inflates the activity_take_picture layout; the BaseActivity hooks for view
 * setup, data, listeners and messages are all left empty.
 */
package com.pridelio.android.panorama.home.activity;

import android.os.Bundle;
import android.os.Message;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;

public class TakePhotoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_take_picture;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

    }


    @Override
    public void handleMessage(Message msg) {

    }
}
