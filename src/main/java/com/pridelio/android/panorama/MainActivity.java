/*
 * Hosts three bottom tabs (home, camera, me) as fragments in one container. Each goTo*Page hides
 * whatever exists and then shows or lazily adds the target. Tab switches come from bar clicks,
 * from EventBus messages carrying jump strings, and from the public toCameraPage. Every path pairs
 * the fragment switch with the same icon and text restyling. Back is handled as
 * press-twice-to-exit, and the final press saves the camera fragment's current detail under
 * "aw_json" before killing the process.
 */
package com.pridelio.android.panorama;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.camera.fragment.CameraFragment;
import com.pridelio.android.panorama.common.GsonUtil;
import com.pridelio.android.panorama.home.fragment.HomeFragment;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.model.JumpHome;
import com.pridelio.android.panorama.me.fragment.MeFragment;
import com.pridelio.android.panorama.utils.CacheUtils;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlHomePage, rlCameraPage, rlMinePage;
    private ImageView imHomeView, imCameraView, imMineView;
    private TextView tvHome, tvCamera, tvMine;
    /**
     * Assigned in initData. Every goTo*Page call dereferences it, so none may run before initData.
     */
    private FragmentManager mFm;

    /**
     * These stay null until their tab is first opened, or until initData finds them restored by
     * tag.
     */
    private HomeFragment homeFragment;
    private CameraFragment cameraFragment;
    private MeFragment meFragment;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * always more than 2000 ms after it.
     */
    private long firstTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the guarded unregister in onDestroy, so the subscriber
        // methods below receive events only while the activity lives.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        rlHomePage = find(R.id.rl_home_page);
        rlCameraPage = find(R.id.rl_camera_page);
        rlMinePage = find(R.id.rl_mine_page);
        imHomeView = find(R.id.iv_home_tab);
        imCameraView = find(R.id.iv_camera_tab);
        imMineView = find(R.id.iv_mine_tab);
        tvHome = find(R.id.tv_home_tab);
        tvCamera = find(R.id.tv_camera_tab);
        tvMine = find(R.id.tv_mine_tab);

        //请求权限
        AndPermission
                .with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {
                })
                .onDenied(permissions -> {
                    // Storage permission are not allowed.
                })
                .start();
    }

    /**
     * Only the exact string "goToCameraPage" acts. Any other jumpString is ignored. The restyling
     * matches the camera case in onClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(JumpBean message) {
        if ("goToCameraPage".equals(message.jumpString)) {
            goToCameraPage();
            imHomeView.setBackgroundResource(R.mipmap.nav_home_press);
            tvHome.setTextColor(0xff8a9299);
            imCameraView.setBackgroundResource(R.mipmap.nav_camera_on);
            tvCamera.setTextColor(0xff1994ff);
            imMineView.setBackgroundResource(R.mipmap.nav_me_press);
            tvMine.setTextColor(0xff8a9299);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(JumpHome message) {
        if ("goToHomePage".equals(message.jumpString)) {
            goToHomePage();
            imHomeView.setBackgroundResource(R.mipmap.nav_home_on);
            tvHome.setTextColor(0xff1994ff);
            imCameraView.setBackgroundResource(R.mipmap.nav_camera_press);
            tvCamera.setTextColor(0xff8a9299);
            imMineView.setBackgroundResource(R.mipmap.nav_me_press);
            tvMine.setTextColor(0xff8a9299);
        }
    }


    /**
     * An override required by the base class. Nothing in this class sends messages to it.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Lets code holding a MainActivity reference switch tabs directly, with the same effect as
     * posting a JumpBean.
     */
    public void toCameraPage() {
        goToCameraPage();
        imHomeView.setBackgroundResource(R.mipmap.nav_home_press);
        tvHome.setTextColor(0xff8a9299);
        imCameraView.setBackgroundResource(R.mipmap.nav_camera_on);
        tvCamera.setTextColor(0xff1994ff);
        imMineView.setBackgroundResource(R.mipmap.nav_me_press);
        tvMine.setTextColor(0xff8a9299);
    }

    @Override
    public void initData(Bundle bundle) {
        // mFm must be set before any goTo*Page call, because each one opens a transaction on it.
        // Home is the first tab shown. After a recreate the manager has restored the added
        // fragments, so they are found by their tags rather than added again.
        mFm = getSupportFragmentManager();
        homeFragment = (HomeFragment) mFm.findFragmentByTag("home");
        cameraFragment = (CameraFragment) mFm.findFragmentByTag("camera");
        meFragment = (MeFragment) mFm.findFragmentByTag("me");
        goToHomePage();
    }

    @Override
    public void setListener() {
        rlHomePage.setOnClickListener(this);
        rlCameraPage.setOnClickListener(this);
        rlMinePage.setOnClickListener(this);
    }

    private void goToHomePage() {
        // Hiding everything first leaves exactly the target fragment visible after the commit.
        FragmentTransaction ft = mFm.beginTransaction();
        hideFragments(ft);
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            // The "home" tag is what initData looks up after a recreate, so it must match there.
            ft.add(R.id.act_main_fl, homeFragment, "home");
        } else {
            ft.show(homeFragment);
        }
        // Allowing state loss keeps a switch made after onSaveInstanceState from throwing. The
        // trade-off is that such a change may be dropped when state is restored.
        ft.commitAllowingStateLoss();
    }

    private void goToCameraPage() {
        FragmentTransaction ft = mFm.beginTransaction();
        hideFragments(ft);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            ft.add(R.id.act_main_fl, cameraFragment, "camera");
        } else {
            ft.show(cameraFragment);
        }
        ft.commitAllowingStateLoss();
    }

    private void goToMePage() {
        FragmentTransaction ft = mFm.beginTransaction();
        hideFragments(ft);
        if (meFragment == null) {
            meFragment = new MeFragment();
            ft.add(R.id.act_main_fl, meFragment, "me");
        } else {
            ft.show(meFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The null checks skip tabs that have never been opened. Hiding an already hidden fragment is
     * harmless.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (cameraFragment != null) {
            ft.hide(cameraFragment);
        }
        if (meFragment != null) {
            ft.hide(meFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // In each case the chosen tab gets its "_on" icon and text colour 0xff1994ff. The other
        // two get "_press" icons and 0xff8a9299.
        switch (v.getId()) {
            case R.id.rl_home_page:
                goToHomePage();
                imHomeView.setBackgroundResource(R.mipmap.nav_home_on);
                tvHome.setTextColor(0xff1994ff);
                imCameraView.setBackgroundResource(R.mipmap.nav_camera_press);
                tvCamera.setTextColor(0xff8a9299);
                imMineView.setBackgroundResource(R.mipmap.nav_me_press);
                tvMine.setTextColor(0xff8a9299);
                break;
            case R.id.rl_camera_page:
                goToCameraPage();
                imHomeView.setBackgroundResource(R.mipmap.nav_home_press);
                tvHome.setTextColor(0xff8a9299);
                imCameraView.setBackgroundResource(R.mipmap.nav_camera_on);
                tvCamera.setTextColor(0xff1994ff);
                imMineView.setBackgroundResource(R.mipmap.nav_me_press);
                tvMine.setTextColor(0xff8a9299);
                break;
            case R.id.rl_mine_page:
                goToMePage();
                imHomeView.setBackgroundResource(R.mipmap.nav_home_press);
                tvHome.setTextColor(0xff8a9299);
                imCameraView.setBackgroundResource(R.mipmap.nav_camera_press);
                tvCamera.setTextColor(0xff8a9299);
                imMineView.setBackgroundResource(R.mipmap.nav_me_on);
                tvMine.setTextColor(0xff1994ff);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 shows the hint and stores 10000. A press at 11500 (gap
            // 1500) exits. A press at 12500 (gap 2500) would instead show the hint again and
            // restart the window.
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                Toasty.normal(getBaseContext(), "再按一次退出程序").show();
                firstTime = System.currentTimeMillis();
            } else {
                // Guarantees a non-null reference so the initDetail check can run even if the
                // camera tab was never opened.
                if (cameraFragment == null) {
                    cameraFragment = new CameraFragment();
                }
                if (cameraFragment.initDetail != null) {
                    // The saved JSON is what AppContext.clearInfo later reads to find the photo
                    // directory to delete. Writing "" clears any earlier record.
                    CacheUtils.writeJson(this, GsonUtil.getInstance().getGson().toJson(cameraFragment.initDetail), "aw_json", false);
                } else {
                    CacheUtils.writeJson(this, "", "aw_json", false);
                }
                finish();
                // Runs after finish to end the whole process, not just this activity.
                System.exit(0);

            }
            // Consuming the key keeps the default back handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
