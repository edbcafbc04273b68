/*
 * Shows a paged list of records for the logged-in agent, with pull-to-refresh and load-more.
 * initView binds the views, initData attaches the adapter to the shared mList and asks for page 1
 * once an agentId is known, and setListener wires refresh to page 1 and load-more to pageCurs + 1.
 * Page 1 is also reloaded by a broadcast receiver registered in onResume and by an EventBus
 * JumpBean event received between onStart and onStop. Every request goes through requestHomeList,
 * whose success path hands the page to fillData, which updates mList, pageCurs, the visible panels
 * and the refresh layout's state.
 */
package com.pridelio.android.panorama.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.MainActivity;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.broadcast.AwBroadCast;
import com.pridelio.android.panorama.broadcast.AwReceiver;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.PageBaseModel;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.activity.SearchBuildingActivity;
import com.pridelio.android.panorama.home.adapter.HomePageAdapter;
import com.pridelio.android.panorama.home.model.HomeListBean;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.service.HomeServer;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.utils.NetWorkUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout llSearchBuild;
    private RecyclerView rlvBuilding;
    private HomePageAdapter adapter;
    private static final int INTENT_CITY_INFO = 0;
    private static final int RESULTCODE = 1;
    /**
     * Read once from AppContext.loginBean in initData; if there is no login it stays null, and the
     * refresh, load-more, broadcast and event handlers still pass it unchanged.
     */
    private String agentId;
    private LinearLayout collectionErr;
    private LinearLayout noData;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Page number last reported by the server; load-more asks for this plus one, and it is reset
     * to 1 only when a first-page request returns no records.
     */
    private int pageCurs = 1;
    MainActivity activity;
    /**
     * The adapter keeps this same list instance, so fillData changes it in place and then notifies
     * the adapter rather than assigning a new list.
     */
    private List<HomeListBean> mList = new ArrayList<>();
    private TextView buildingName;
    /**
     * Sent unchanged with every request; the shown code never assigns it anything but the empty
     * string.
     */
    private String transmit = "";
    private AwReceiver mAwReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        // Assumes the host is MainActivity; the reference serves as the observer's context and for
        // toCameraPage.
        activity = (MainActivity)getActivity();
        llSearchBuild = find(R.id.ll_search_build);
        rlvBuilding = find(R.id.rlv_building);
        collectionErr = find(R.id.ll_collection_err);
        noData = find(R.id.ll_no_data);
        smartRefreshLayout = find(R.id.srl_refresh);
        buildingName = find(R.id.tv_building_name);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapter is built over mList, so later clear and addAll calls in fillData become
        // visible once the matching notify call runs.
        adapter = new HomePageAdapter(getActivity(), mList);
        rlvBuilding.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlvBuilding.setAdapter(adapter);

        rlvBuilding.setFocusableInTouchMode(false);
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Runs only once, here, so the offline panel shown at start stays until a successful first
        // page hides it again in fillData.
        checkNetWorkStatus();

        LoginBean loginBean = AppContext.loginBean;
        if (loginBean != null) {
            agentId = loginBean.agentId;
            if (!TextUtils.isEmpty(agentId)) {
                // The first page, with a size of "10", is requested only when a login exists and
                // its agentId is non-empty.
                requestHomeList(agentId, 1, "10",transmit);
            }
        }
    }

    @Override
    public void setListener() {
        llSearchBuild.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestHomeList(agentId, 1, "10",transmit);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page after the last one loaded; for example, pageCurs 2 asks for
                // page 3.
                requestHomeList(agentId, pageCurs + 1, "10",transmit);
            }
        });
        rxClickById(R.id.ll_start_photo).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                activity.toCameraPage();
            }
        });

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 功能：利用广播接收刷新首页的消息
     */
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created lazily and kept across resumes so that onDestroy can unregister
        // that same instance.
        if (mAwReceiver == null) {
            mAwReceiver = new AwReceiver() {
                @Override
                public void RefreshHomePage(Context context, Intent intent) {
                    super.RefreshHomePage(context, intent);
                    // A RefreshHomePage broadcast reloads from page 1 with the same agent and
                    // transmit values.
                    requestHomeList(agentId, 1, "10",transmit);
                }
            };
        }
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AwBroadCast.RefreshHomePage);
        // Registered on the host activity, so it must be unregistered through the activity as
        // well.
        getActivity().registerReceiver(mAwReceiver, filter);
    }

    /**
     * 功能：解除广播消息
     */
    @Override
    public void onDestroy() {
        if (mAwReceiver != null) {
            getActivity().unregisterReceiver(mAwReceiver);
            // Nulling the field lets a later onResume build and register a fresh receiver.
            mAwReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 功能：注册事件总线
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so Event is delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    /**
     * 功能：在onStop时注销总线
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_build:
                Intent intent = new Intent(getActivity(), SearchBuildingActivity.class);
                intent.putExtra("agentId", agentId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on the main thread; only a jumpString equal to "RefreshHomePage" reloads page 1, and
     * any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(JumpBean bean) {
        if ("RefreshHomePage".equals(bean.jumpString)) {
            requestHomeList(agentId, 1, "10",transmit);
        }
    }
    private void checkNetWorkStatus() {
        // Offline: shows the error panel and hides both the list and the no-data panel; when
        // online, noData keeps whatever state it had.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            collectionErr.setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        } else {
            collectionErr.setVisibility(View.GONE);
            smartRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls HomeServer.getHomeList, applies RxSchedulers.ioMain(), and binds the call to
     * FragmentEvent.DESTROY so that a result arriving after destruction is not delivered; current
     * is passed to fillData to tell a first page from a later one.
     */
    private void requestHomeList(String agentId, final int current, String size,String transmit) {
        RetrofitFactory.createService(HomeServer.class)
                .getHomeList(agentId, current, size, transmit)
                .compose(RxSchedulers.ioMain())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<PageBaseModel<List<HomeListBean>>>(activity, false) {
                    @Override
                    public void onSuccess(PageBaseModel<List<HomeListBean>> bean) {
                        fillData(bean, current);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure both the refresh and the load-more indicators are finished,
                        // and mList and pageCurs are left unchanged.
                        super.onError(throwable);
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }

    private void fillData(PageBaseModel<List<HomeListBean>> bean, int current) {
        if (bean.records != null && bean.records.size() > 0) {
            // The choice between clearing and appending depends on the requested page, not on
            // bean.current; on page 1 the list is cleared and fully notified before the new
            // records are appended below.
            if (current == 1) {
                smartRefreshLayout.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                collectionErr.setVisibility(View.GONE);
                mList .clear();
                adapter.notifyDataSetChanged();
                //请求第一页列表时，刷新列表，否者，加载更多
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishLoadMore();
            }
            // From here on, the server's page number drives the next load-more request.
            pageCurs = bean.current;
            // When the server reports a current page beyond its page count, the records are
            // dropped; for example, current 4 with pages 3 appends nothing.
            if (pageCurs > bean.pages) {
                smartRefreshLayout.finishRefresh();
            } else {

                mList .addAll(bean.records);
                // Notifies only the appended range; for example, with 10 items already present and
                // 10 new ones, mList grows to 20 and items 10 to 19 are announced.
                adapter.notifyItemRangeInserted(mList.size() - bean.records.size(), bean.records.size());
                smartRefreshLayout.finishLoadMore();
            }
        } else {
            // An empty first page clears the list, shows the no-data panel and resets paging to
            // page 1.
            if (current == 1) {
                mList .clear();
                adapter.notifyDataSetChanged();
                noData.setVisibility(View.VISIBLE);
                smartRefreshLayout.setVisibility(View.GONE);
                collectionErr.setVisibility(View.GONE);
                smartRefreshLayout.finishRefresh();
                pageCurs = 1;
            } else {
                // An empty later page ends loading and marks that no more data exists, with the
                // footer following the content.
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
