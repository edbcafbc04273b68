/*
 * Hosts a three-page guide in a ViewPager and sets the screen title. initData builds the pages
 * from three guide fragments and hands them to GuildeAdapter with the support fragment manager.
 * The activity registers itself for page-change events, but all three callbacks are empty, so
 * paging has no effect beyond the pager itself.
 */
package com.pridelio.android.panorama.camera.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.adapter.GuildeAdapter;
import com.pridelio.android.panorama.camera.fragment.GuideFristFragment;
import com.pridelio.android.panorama.camera.fragment.GuideSecondFragment;
import com.pridelio.android.panorama.camera.fragment.GuideThirdFragment;

import java.util.ArrayList;

public class PanoramaUserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager vpViewpage;
    private TextView tvTitle;
    private ArrayList<BaseFragment> fragments;

    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);
        vpViewpage = find(R.id.vp_viewpage);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvTitle.setText("如何连接至THETA");
        // The fragments are added in the order the pages appear: first, second, third.
        fragments=new ArrayList<>();
        fragments.add(new GuideFristFragment());
        fragments.add(new GuideSecondFragment());
        fragments.add(new GuideThirdFragment());
        // The support fragment manager is used because the fragments are passed to the adapter as
        // BaseFragment instances.
        GuildeAdapter guildeAdapter=new GuildeAdapter(getSupportFragmentManager(),fragments);
        vpViewpage.setAdapter(guildeAdapter);
    }

    @Override
    public void setListener() {
        // setOnPageChangeListener keeps a single listener; it is the older single-listener setter
        // on ViewPager.
        vpViewpage.setOnPageChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_panorama_user;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void handleMessage(Message msg) {

    }
}
