/*
 * Shows one panorama application's details. initData reads applyId and flag from the launching
 * Intent and sets the review-status label from flag. It then calls queryPanorama, which fetches
 * the detail through HomeServer and fills in address, name, time and the picture list when the
 * response arrives. The preview row opens PreviewActivity with the same applyId. The request is
 * bound to the activity's DESTROY event, so its callback stops once the activity is destroyed.
 */
package com.pridelio.android.panorama.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.BuildingDetailAdapter;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.service.HomeServer;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PanoramaDetailActivity extends BaseActivity {

    private Context mContext;

    private TextView tvTitle;
    private RecyclerView rlvPic;
    private BuildingDetailAdapter adapter;
    private TextView address, buildingName, audt, time;

    private String applyId;

    private List<PanoramaDetailBean> mList = new ArrayList<>();

    @Override
    public void initView() {
        registerBackEvent();

        tvTitle = find(R.id.tv_title);
        rlvPic = find(R.id.rlv_pic);
        buildingName = find(R.id.tv_building_name);
        audt = find(R.id.tv_audt);
        address = find(R.id.tv_address);
        time = find(R.id.tv_time);
    }

    @Override
    public void setListener() {
        rxClickById(R.id.ll_preview).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // mContext is read at click time and is assigned in initData, and applyId is
                // whatever initData read from the Intent.
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("applyId", applyId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvTitle.setText("全景详情");

        mContext = this;
        adapter = new BuildingDetailAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlvPic.setLayoutManager(linearLayoutManager);

        Intent intent = getIntent();
        applyId = intent.getStringExtra("applyId");
        String flag = intent.getStringExtra("flag");

        // A flag of "1" shows the in-review label with a blue frame, and "2" shows approved with a
        // green frame; any other value, including a missing extra, leaves the label as the layout
        // defines it.
        if ("1".equals(flag)) {
            audt.setText("审核中");
            audt.setBackgroundResource(R.drawable.shape_blue_frame);
        } else if ("2".equals(flag)) {
            audt.setText("审核通过");
            audt.setBackgroundResource(R.drawable.shape_green_frame);
        }

        // The request runs only after applyId has been read, because it is keyed on that id.
        queryPanorama(applyId);
    }

    /**
     * 查询全景详情并填充页面
     * @param applyId
     */
    private void queryPanorama(String applyId) {
        // This uses the default base URL and the JSON client with 15-second timeouts.
        HomeServer homeServer = RetrofitFactory.createService(HomeServer.class);
        homeServer.queryPanoramaDetail(applyId)
                .compose(RxSchedulers.<PanoramaDetailBean>ioMain())
                .compose(this.<PanoramaDetailBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<PanoramaDetailBean>(PanoramaDetailActivity.this,false) {
                    @Override
                    public void onSuccess(PanoramaDetailBean bean) {

                        // An empty address and the literal text "null" both show the no-address
                        // placeholder, so a server value of "null" is never displayed as written.
                        if (!TextUtils.isEmpty(bean.linkerAddress)) {
                            if ("null".equals(bean.linkerAddress)) {
                                address.setText("暂无地址");
                            }else{
                                address.setText(bean.linkerAddress);
                            }
                        }else{
                            address.setText("暂无地址");
                        }
                        // Time and name keep their layout text when the server leaves them empty;
                        // a present time is prefixed with the collection-time label.
                        if (!TextUtils.isEmpty(bean.uploadTime)) {
                            time.setText("采集时间:" + bean.uploadTime);
                        }
                        if (!TextUtils.isEmpty(bean.linkerName)) {
                            buildingName.setText(bean.linkerName);
                        }

                        // The adapter is attached only when there are groups, so an empty list
                        // leaves the RecyclerView without an adapter.
                        if (bean.groups.size() > 0) {
                            adapter.setData(bean.groups);
                            rlvPic.setAdapter(adapter);
                        }
                    }

                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_panorama_detail;
    }

    @Override
    public void handleMessage(Message msg) {

    }

}
