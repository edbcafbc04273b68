/*
 * Shows a paged list of buildings for the agent and building name taken from the intent, ten per
 * page. initData requests page 1, and load-more requests the page after pageCurs. Each response
 * goes to fillData, which changes mList (the list given to HomePageAdapter), notifies the adapter,
 * updates pageCurs from the server's current page and stops the loading indicator. Pull-to-refresh
 * is disabled, so pages are only requested at startup and by load-more.
 */
package com.pridelio.android.panorama.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.PageBaseModel;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.HomePageAdapter;
import com.pridelio.android.panorama.home.model.HomeListBean;
import com.pridelio.android.panorama.home.service.HomeServer;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    private TextView tvTitle;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView rlvBuilding;
    private Context mContext;
    private HomePageAdapter adapter;
    /**
     * Holds the last page number reported by the server and starts at 1; load-more asks for
     * pageCurs + 1.
     */
    private int pageCurs = 1;
    /**
     * This same list instance is passed to the adapter, and fillData changes it and then tells the
     * adapter what changed.
     */
    private List<HomeListBean> mList = new ArrayList<>();

    String agentId, buildingName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void initView() {
        registerBackEvent();

        tvTitle = find(R.id.tv_title);
        smartRefreshLayout = find(R.id.srl_refresh);

        rlvBuilding = find(R.id.rlv_building);

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        tvTitle.setText("搜索结果");

        mContext = this;
        adapter = new HomePageAdapter(mContext, mList);
        rlvBuilding.setLayoutManager(new LinearLayoutManager(mContext));
        rlvBuilding.setAdapter(adapter);
        rlvBuilding.setFocusableInTouchMode(false);


        Intent intent = getIntent();
        agentId = intent.getStringExtra("agentId");
        buildingName = intent.getStringExtra("buildingName");

        // With refresh off, page 1 is requested only here.
        smartRefreshLayout.setEnableRefresh(false);
        requestHomeList(agentId, 1, "10", buildingName);

    }

    @Override
    public void setListener() {

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, after page 2 has loaded pageCurs is 2, so this asks for page 3.
                requestHomeList(agentId, pageCurs + 1, "10", buildingName);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void requestHomeList(String agentId, final int current, String pageSize, String buildName) {
        RetrofitFactory.createService(HomeServer.class)
                .getHomeList(agentId, current, pageSize, buildName)
                .compose(RxSchedulers.ioMain())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<PageBaseModel<List<HomeListBean>>>(SearchResultActivity.this, false) {
                    @Override
                    public void onSuccess(PageBaseModel<List<HomeListBean>> result) {
                        fillData(result, current);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error path stops the load-more indicator here, because only fillData
                        // stops it on success.
                        super.onError(e);
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }

    private void fillData(PageBaseModel<List<HomeListBean>> result, final int pageNum) {

        if (result.records != null && result.records.size() > 0) {
            if (pageNum == 1) {
                smartRefreshLayout.setVisibility(View.VISIBLE);
                // A fresh page 1 replaces any earlier rows instead of adding to them.
                mList.clear();
                adapter.notifyDataSetChanged();
            } else {
                smartRefreshLayout.finishLoadMore();
            }
            // The page number comes from the response rather than the request, so the next
            // load-more follows the server's count.
            pageCurs = result.current;
            // If the server reports a current page beyond its total, for example current 4 with
            // pages 3, the records are not added.
            if (pageCurs > result.pages) {
                smartRefreshLayout.finishRefresh();
            } else {
                mList.addAll(result.records);
                // With 10 rows already shown and 10 added, size becomes 20 and the range inserted
                // is positions 10 to 19.
                adapter.notifyItemRangeInserted(mList.size() - result.records.size(), result.records.size());
                smartRefreshLayout.finishLoadMore();
            }
        } else {
            // An empty first page hides the list and resets pageCurs. An empty later page only
            // stops the indicator and leaves pageCurs unchanged, so the next load-more asks for
            // the same page again.
            if (pageNum == 1) {
                mList.clear();
                adapter.notifyDataSetChanged();
                smartRefreshLayout.setVisibility(View.GONE);
                smartRefreshLayout.finishRefresh();
                pageCurs = 1;
            } else {
                smartRefreshLayout.finishLoadMore();
            }
        }
    }
}
