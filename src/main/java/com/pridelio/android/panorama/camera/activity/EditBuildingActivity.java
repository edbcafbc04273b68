/*
 * Shows a fixed list of panorama photo sections in a vertical RecyclerView through
 * EditBuildingAdapter, and opens the agreement screen when the agreement view is tapped. All data
 * is built in initData: one photo item goes into mLists, then seven BuildPhotoBean sections are
 * created, each given that same list and two strings. The sections are passed to the adapter
 * before it is attached.
 */
package com.pridelio.android.panorama.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.adapter.EditBuildingAdapter;
import com.pridelio.android.panorama.camera.model.BuildPhotoBean;
import com.pridelio.android.panorama.camera.model.ItemBuildPhotoBean;
import com.pridelio.android.panorama.home.activity.PanoramaAgreementActivity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class EditBuildingActivity extends BaseActivity {

    private Context mContext;
    private EditBuildingAdapter photoDetailAdapter;
    private TextView tvTitle;
    private NestedScrollView nestedScrollView;
    private RecyclerView recyclerView;
    private List<BuildPhotoBean> mList = new ArrayList<>();
    /**
     * A single list instance held by all seven sections, so adding to or removing from it changes
     * every section at once.
     */
    private List<ItemBuildPhotoBean> mLists = new ArrayList<>();

    @Override
    public void initView() {
        registerBackEvent();
        nestedScrollView = find(R.id.nsv_nestedscrollview);
        recyclerView = find(R.id.rcv_recycleview);
        tvTitle = find(R.id.tv_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvTitle.setText("全景详情");
        mContext = this;
        photoDetailAdapter = new EditBuildingAdapter(mContext);
        // A default LinearLayoutManager lays the sections out as one vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        //添加数据
        mLists.add(new ItemBuildPhotoBean("http://pic14.nipic.com/20110605/1369025_165540642000_2.jpg", "正门"));
        // The first section gets an empty string as its third argument; the other six get
        // suggestion texts, some of them shared.
        mList.add(new BuildPhotoBean(mLists, "园林", ""));
        mList.add(new BuildPhotoBean(mLists, "小区配套", "建议拍摄:泳池/健身会所/幼儿园/商业街"));
        mList.add(new BuildPhotoBean(mLists, "前台", "建议拍摄:泳池/健身会所/幼儿园/商业街"));
        mList.add(new BuildPhotoBean(mLists, "沙盘", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区"));
        mList.add(new BuildPhotoBean(mLists, "洽谈区", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区"));
        mList.add(new BuildPhotoBean(mLists, "展示区", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区"));
        mList.add(new BuildPhotoBean(mLists, "休息区", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区"));
        // Data is given to the adapter before setAdapter, so the first layout pass already has all
        // seven sections.
        photoDetailAdapter.setData(mList);
        recyclerView.setAdapter(photoDetailAdapter);

    }

    @Override
    public void setListener() {
        // Each click on tv_agreement starts the agreement screen; this activity is not finished,
        // so going back returns here.
        rxClickById(R.id.tv_agreement).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            Intent mIntent=new Intent(mContext,PanoramaAgreementActivity.class);
                startActivity(mIntent);

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_building;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
