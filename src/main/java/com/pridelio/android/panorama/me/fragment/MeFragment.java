/*
 * Profile tab: initData shows the app version and the cached login's avatar and name, then sets a
 * Wi-Fi label, which is refreshed whenever the tab is shown again. The label reads "wifi" only
 * when the DHCP server address of the joined Wi-Fi network equals the theta_ip_address string
 * resource; otherwise it shows the disconnected text. Tapping the operations row opens
 * OperationActivity with flagType "0". The logout row asks for confirmation and then calls
 * MeService.outLogin with the cached agentId; on success the stored login is cleared and
 * LoginActivity replaces the host activity.
 */
package com.pridelio.android.panorama.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.commons.util.AppInfoUtil;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.login.activity.LoginActivity;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.me.activity.OperationActivity;
import com.pridelio.android.panorama.me.service.MeService;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CircleView;
import com.pridelio.android.panorama.view.CommonDialog;

import io.reactivex.functions.Consumer;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlOper;
    private TextView versionCode;
    private CircleView circleView;
    private TextView userName;
    private TextView wifiCollection;
    /**
     * Cached from AppContext in initData; it may be null when no login is stored.
     */
    private LoginBean loginBean;
    /**
     * Taken from loginBean in initData and null without a login; logout sends exactly this value.
     */
    private String agentId;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void initView() {
        rlOper = find(R.id.rl_oper);
        versionCode = find(R.id.tv_version_code);
        circleView = find(R.id.clv_head_view);
        userName = find(R.id.tv_user_name);
        wifiCollection = find(R.id.tv_wifi);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loginBean = AppContext.getLoginBean();
        versionCode.setText(AppInfoUtil.getVerName(getActivity()));
        final HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));

        agentId = loginBean != null ? loginBean.agentId : null;
        Thread checkCameraConnet = new Thread(new Runnable() {
            public void run() {
                // 和相机连接操作
                camera.getDeviceInfo();
            }
        });

        // With no stored login, the avatar and name keep their layout defaults.
        if (null != loginBean) {
            // An empty avatar URL falls back to the bundled default_head image.
            if (!TextUtils.isEmpty(loginBean.avatarUrlTwo)) {
                Glide.with(getActivity()).load(loginBean.avatarUrlTwo).into(circleView);
            } else {
                Glide.with(getActivity()).load(getActivity().getDrawable(R.mipmap.default_head)).into(circleView);
            }
            // An empty name shows a fixed placeholder name instead.
            if(!TextUtils.isEmpty(loginBean.name)){
                userName.setText(loginBean.name);
            }else{
                userName.setText("AW大师");
            }
        }
        // Initial Wi-Fi label; onResume does not refresh it, only onHiddenChanged does.
        hasNetCollection();

    }

    @Override
    public void setListener() {
        rlOper.setOnClickListener(this);
        // rxClickById turns taps on the logout row into a stream; each tap opens a dialog whose
        // cancel button does nothing and whose confirm button starts logout with the agentId
        // cached in initData.
        rxClickById(R.id.ll_outlogin).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                CommonDialog.showNormalDialog(getActivity(), "是否退出", "你确认要退出本次登陆吗？"
                        , "取消", "确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logOutApp(agentId);
                            }
                        });
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only rl_oper is handled here; the logout row is wired through rxClickById instead.
        switch (v.getId()) {
            case R.id.rl_oper:
                Intent intent = new Intent(getActivity(), OperationActivity.class);
                intent.putExtra("flagType", "0");
                startActivity(intent);
                break;

        }

    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Wi-Fi state is refreshed when the tab is first shown and whenever it is shown again.
        if(!hidden){
            hasNetCollection();
        }
    }

    // 网络状态提示
    private void hasNetCollection() {
        // Without a Wi-Fi link the label shows the disconnected text and no DHCP data is read.
        if(NetWorkUtil.hasWifiConnection(getActivity())){
            getWifiIp();
        }else{
            wifiCollection.setText("断线");
        }
    }
    // 是否连接相机
    private void getWifiIp() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The DHCP server of the joined network is compared as a dotted string with
        // theta_ip_address: a match shows "wifi", anything else the disconnected text.
        String ip = NetWorkUtil.intToIp(dhcpInfo.serverAddress);
        if (getActivity().getResources().getString(R.string.theta_ip_address).equals(ip)) {
            wifiCollection.setText("wifi");
        } else {
            wifiCollection.setText("断线");
        }
    }

    // 退出登录
    private void logOutApp(String agentId) {
        // bindUntilEvent(DESTROY) ends the request when the fragment is destroyed, so the
        // callbacks below never run on a destroyed fragment.
        RetrofitFactory.createService(MeService.class)
                .outLogin(agentId)
                .compose(RxSchedulers.<Object>ioMain())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(activity,false) {
                    @Override
                    public void onSuccess(Object vo) {
                        // The stored login is cleared before the screen changes; the host activity
                        // is finished and LoginActivity is started from it.
                        AppContext.clearInfo();
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors get only BaseObserver's handling; clearInfo is not called, so the
                        // stored login stays.
                        super.onError(t);
                    }
                });
    }
}
