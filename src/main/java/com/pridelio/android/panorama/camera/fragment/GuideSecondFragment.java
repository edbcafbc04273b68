/*
 * Shows the second guide page by handing the fragment_guide_second layout to BaseFragment through
 * getLayoutId. Its view setup, data, message handling and listener hooks are all left empty.
 */
package com.pridelio.android.panorama.camera.fragment;

import android.os.Bundle;
import android.os.Message;

import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.panorama.R;

public class GuideSecondFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_second;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void setListener() {

    }

}
