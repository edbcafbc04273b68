/*
 * Shows the third guide page from fragment_guide_third and wires one click. A tap on ll_set_wifi,
 * delivered through BaseFragment's rxClickById stream, finishes the host activity and opens the
 * system Wi-Fi settings screen. The other hooks are empty.
 */
package com.pridelio.android.panorama.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.panorama.R;

import io.reactivex.functions.Consumer;

public class GuideThirdFragment extends BaseFragment {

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
        rxClickById(R.id.ll_set_wifi).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The host activity is finished first, so leaving Wi-Fi settings does not return
                // to this guide.
                getActivity().finish();
                Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_third;
    }

}
