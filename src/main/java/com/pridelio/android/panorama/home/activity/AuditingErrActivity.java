/*
 * Shows a panorama application that the server sent back for correction, lets the user change its
 * photos and example rooms, and submits it again together with any photos the server does not yet
 * hold. queryPanorama fills four base groups in slots 0 to 3 and up to five example rooms.
 * EventBus posts add photos (Event) or remove them (removeList) using one position scheme: 0 to 3
 * are base groups and 4 to 8 are example rooms 0 to 4. On submit, the example rooms are appended
 * to groups and initDetail is posted; then getUnLoadImag, goToUpImage and uploadImage compress and
 * upload each scene in the response that has no sceneUrl. Upload results pass through handler or
 * upLoadFailed and end in the CLEAN_DATA or CANCEL_DATA branch of handleMessage, which shows a
 * result and closes the screen after two seconds.
 */
package com.pridelio.android.panorama.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.Constant;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.broadcast.AwBroadCast;
import com.pridelio.android.panorama.camera.model.EventBusPhotoBean;
import com.pridelio.android.panorama.camera.model.RemoveBean;
import com.pridelio.android.panorama.camera.service.CameraService;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.AuditingErrAdapter;
import com.pridelio.android.panorama.home.adapter.AuditingErrModelAdapter;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.model.LoadImageBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailSecondBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.home.service.HomeServer;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
import com.pridelio.android.panorama.view.CustomEditSecondText;
import com.pridelio.android.panorama.view.CustomProgressBar;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AuditingErrActivity extends BaseActivity {
    private Context mContext;
    private AuditingErrActivity activity;
    private RecyclerView modelRecycleView, recyclerView;
    /**
     * Example rooms shown in the model list. It starts empty and is replaced by the server's list
     * in queryPanorama. Index k here matches position k + 4 in RemoveBean and EventBusPhotoBean.
     */
    private List<PanoramaGroups> exampleRoomGroups = new ArrayList<>();
    /**
     * Scene lists handed to the four default base groups by initModelData; scenes4 to scenes8 get
     * a fresh list each time handleData creates example room 1 to 5.
     */
    private List<ScenesBean> scenes, scenes1, scenes2, scenes3;
    private List<ScenesBean> scenes4, scenes5, scenes6, scenes7, scenes8;
    /**
     * Working references set by removeList to the scene list being edited, so that deleBitmap's
     * response handler removes from the same list.
     */
    private List<ScenesBean> scenesBean, scenesBeans;
    private AuditingErrAdapter adapter;
    private AuditingErrModelAdapter modelAdapter;
    /**
     * Base groups in slots 0 to 3, ordered by groupSort. This is the same list object as
     * initDetail.groups, so slot replacements and the example rooms appended on submit are all
     * part of the submitted body.
     */
    private List<PanoramaGroups> groups;
    /**
     * sceneId, groupId and localPath are overwritten for each scene while getUnLoadImag builds the
     * upload list; they carry no state between calls.
     */
    private String sceneId;
    private String groupId;
    private String localPath;
    /**
     * Agent, apply and linker ids from queryPanorama. initAgentId is sent with each server-side
     * photo delete, and initApplyId is stamped on each upload entry.
     */
    private String initAgentId;
    private String initApplyId;
    private String initLinkerId;
    private AppCompatCheckBox checkBox;
    private LinearLayout llPreview, llAddModel;
    /**
     * Agreement state: "1" means the box is unchecked (the start state) and "0" means it is
     * checked; only "0" lets the preview button submit.
     */
    private String isCheck = "1";
    private PanoramaDetailBean initDetail;
    private PanoramaGroups initGroups;
    private int initApplyStatus;
    /**
     * Scenes that the submit response lists without a sceneUrl; its size becomes totalFlieNumber.
     */
    private List<LoadImageBean> LoadImageList = new ArrayList<>();
    /**
     * Upload counters. upProgress counts successful uploads, and the batch is complete when it
     * equals totalFlieNumber; percentage is the "done/total" text, starting at "0/N".
     */
    private int totalFlieNumber = 0;
    private int upProgress = 0;
    private String percentage = "0/0";
    private Dialog dialog;
    private CustomProgressBar roundProgressbar;
    private TextView percentageNum, buildingName, address, time, remark, audt, tvTitle;
    /**
     * Message codes for handleMessage. 1 is left free for the progress messages that the handler
     * field receives.
     */
    private static final int CANCEL_DATA = 200;
    private static final int CLEAN_DATA = 100;

    /**
     * Registering here lets removeList and Event receive posts for the whole life of the screen;
     * onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Handles the CLEAN_DATA and CANCEL_DATA codes that this class sends through getMessageHandler
     * after the progress dialog closes.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // All uploads succeeded. The local photo folder is named after the building text on
            // screen, so it is Constant.Path plus that text, which is the placeholder text when
            // the server sent no linker name.
            case CLEAN_DATA: {
                FileUtil.deleteDir(new File(Constant.Path + buildingName.getText().toString()));
                AppContext.buildingName = "";
                showLoadingDialog("上传成功", getResources().getDrawable(R.mipmap.tiost_check));
                // The TimerTask runs on the timer's own thread after 2000 ms. Cancelling the timer
                // at the end lets that thread finish.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        finish();
                        timer.cancel();
                    }
                }, 2000);
                // The home page is told by broadcast to reload, while the screen stays up until
                // the timer fires.
                Intent intent = new Intent();
                intent.setAction(AwBroadCast.RefreshHomePage);
                sendBroadcast(intent);
            }
            break;
            // Reached from the cancel icon on the progress dialog, where local photos are deleted
            // just as on success, or from a failed compression or upload (arg1 1), where they are
            // kept for the re-upload screen. The home page is told to refresh through EventBus
            // rather than a broadcast.
            case CANCEL_DATA: {
                if (msg.arg1 != 1) {
                    FileUtil.deleteDir(new File(Constant.Path + buildingName.getText().toString()));
                }
                AppContext.buildingName = "";
                showLoadingDialog("上传异常", getResources().getDrawable(R.mipmap.tiost_failure_cancel));
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        finish();
                        timer.cancel();
                    }
                }, 2000);
                EventBus.getDefault().post(new JumpBean("RefreshHomePage"));
            }
            break;
        }
    }

    /**
     * Looks up every view that initData and setListener use, so it must run before either of them.
     */
    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);
        buildingName = find(R.id.tv_building_name);
        address = find(R.id.tv_address);
        time = find(R.id.tv_time);
        remark = find(R.id.tv_remark);
        llPreview = find(R.id.ll_preview);
        modelRecycleView = find(R.id.rlv_build_model);
        recyclerView = find(R.id.rlv_pic);
        checkBox = find(R.id.cb_checkbox);
        llAddModel = find(R.id.ll_add_model);
    }

    /**
     * Builds the two adapters and list layouts, asks the server for the application named by the
     * "applyId" extra, and creates the default base groups.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        activity = this;
        tvTitle.setText("全景详情");
        adapter = new AuditingErrAdapter(mContext, activity);
        modelAdapter = new AuditingErrModelAdapter(mContext, activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        modelRecycleView.setLayoutManager(layoutManager);
        LinearLayoutManager layout1Manager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout1Manager);
        // The response handler writes into groups and initDetail, which initModelData creates on
        // the next line.
        queryPanorama(getIntent().getStringExtra("applyId"));
        initModelData();
        // Edit and delete actions on an example room row. The position is the row index in
        // exampleRoomGroups.
        modelAdapter.setOnItemClickListener(new AuditingErrModelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                switch (view.getId()) {
                    case R.id.image_edit:
                        showEditDialog(position);
                        break;
                    case R.id.iv_dele:
                        // The first listener belongs to the cancel button and does nothing. The
                        // second removes the whole example room from the local list only: no
                        // server call is made and its photo files stay on disk.
                        CommonDialog.showNormalDialog(mContext, "删除图片", "是否确认删除图片", "取消", "删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exampleRoomGroups.remove(position);
                                modelAdapter.setData(exampleRoomGroups);
                                modelRecycleView.setAdapter(modelAdapter);
                                modelAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Wires the add-room button, the agreement checkbox and the preview button, which starts the
     * submit.
     */
    @Override
    public void setListener() {
        rxClickById(R.id.ll_add_model).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleData();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCheck = "0";
                } else {
                    isCheck = "1";
                }
            }
        });
        rxClickById(R.id.ll_preview).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Only a checked agreement leads to checkNetStatus and the submit; otherwise a
                // toast asks the user to check the box.
                if ("0".equals(isCheck)) {
                    checkNetStatus();
                } else if ("1".equals(isCheck)) {
                    Toasty.normal(mContext, "请先阅读并勾选服务协议").show();
                }
            }
        });
    }

    /**
     * Unregistering here stops EventBus from delivering posts to a destroyed activity. The
     * isRegistered check keeps the call from running when the activity is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auditing_err;
    }

    /**
     * Appends one example room, up to five. Its id and name follow the current count, not the
     * highest id used. With two rooms the new one gets id 03 and the third name. After deleting
     * one of three rooms, the next room added again gets 03.
     */
    private void handleData() {
        if (exampleRoomGroups.size() >= 5) {
            Toasty.normal(this, "最多添加5个样板房").show();
        } else {
            if (exampleRoomGroups.size() == 0) {
                scenes4 = new ArrayList<>();
                exampleRoomGroups.add(initGroupData("01", "样板房1", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes4));
            } else if (exampleRoomGroups.size() == 1) {
                scenes5 = new ArrayList<>();
                exampleRoomGroups.add(initGroupData("02", "样板房2", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes5));
            } else if (exampleRoomGroups.size() == 2) {
                scenes6 = new ArrayList<>();
                exampleRoomGroups.add(initGroupData("03", "样板房3", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes6));
            } else if (exampleRoomGroups.size() == 3) {
                scenes7 = new ArrayList<>();
                exampleRoomGroups.add(initGroupData("04", "样板房4", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes7));
            } else if (exampleRoomGroups.size() == 4) {
                scenes8 = new ArrayList<>();
                exampleRoomGroups.add(initGroupData("05", "样板房5", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes8));
            }
            // The adapter is set here as well, because queryPanorama leaves it unset when the
            // server returned no example rooms.
            modelAdapter.setData(exampleRoomGroups);
            modelRecycleView.setAdapter(modelAdapter);
            modelAdapter.notifyDataSetChanged();
        }
    }

    //删除图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeList(RemoveBean bean) {
        final int parentPosition = bean.parentPosition;
        final int removePosition = bean.removePosition;
        if (parentPosition < 4) {
            // The field must be set before deleBitmap, whose response handler removes from the
            // list held in scenesBeans.
            scenesBeans = groups.get(parentPosition).scenes;
            String sceneId = scenesBeans.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                //删除网络图片
                deleBitmap(initAgentId, sceneId, removePosition, parentPosition, "0");
            } else {
                String localPath = scenesBeans.get(removePosition).localPath;
                //删除本地图片
                scenesBeans.remove(removePosition);
                adapter.setData(groups);
                recyclerView.setAdapter(adapter);
                FileUtil.deleteDir(new File(localPath));
            }
        } else if (parentPosition == 4) {
            // Worked case: parentPosition 6 with removePosition 2 reaches
            // exampleRoomGroups.get(2).scenes and its third scene; the type "1" passed along makes
            // deleBitmap refresh the model list.
            scenesBean = exampleRoomGroups.get(0).scenes;
            String sceneId = scenesBean.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                deleBitmap(initAgentId, sceneId, removePosition, 0, "1");
            } else {
                String localPath = scenesBean.get(removePosition).localPath;
                scenesBean.remove(removePosition);
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
                FileUtil.deleteDir(new File(localPath));
            }
        } else if (parentPosition == 5) {
            scenesBean = exampleRoomGroups.get(1).scenes;
            String sceneId = scenesBean.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                deleBitmap(initAgentId, sceneId, removePosition, 1, "1");
            } else {
                String localPath = scenesBean.get(removePosition).localPath;
                FileUtil.deleteDir(new File(localPath));
                scenesBean.remove(removePosition);
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
            }
        } else if (parentPosition == 6) {
            scenesBean = exampleRoomGroups.get(2).scenes;
            String sceneId = scenesBean.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                deleBitmap(initAgentId, sceneId, removePosition, 2, "1");
            } else {
                String localPath = scenesBean.get(removePosition).localPath;
                FileUtil.deleteDir(new File(localPath));
                scenesBean.remove(removePosition);
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
            }
        } else if (parentPosition == 7) {
            scenesBean = exampleRoomGroups.get(3).scenes;
            String sceneId = scenesBean.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                deleBitmap(initAgentId, sceneId, removePosition, 3, "1");
            } else {
                String localPath = scenesBean.get(removePosition).localPath;
                FileUtil.deleteDir(new File(localPath));
                scenesBean.remove(removePosition);
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
            }
        } else if (parentPosition == 8) {
            scenesBean = exampleRoomGroups.get(4).scenes;
            String sceneId = scenesBean.get(removePosition).sceneId;
            if (!TextUtils.isEmpty(sceneId)) {
                deleBitmap(initAgentId, sceneId, removePosition, 4, "1");
            } else {
                String localPath = scenesBean.get(removePosition).localPath;
                FileUtil.deleteDir(new File(localPath));
                scenesBean.remove(removePosition);
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
            }
        }
    }

    //回调接收图片数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusPhotoBean bean) {
        // Photos posted in any other AppContext.isUpdate mode are ignored here.
        if ("modifyBuilding".equals(AppContext.isUpdate)) {
            ScenesBean scene = new ScenesBean();
            scene.localPath = bean.localPath;
            scene.sceneName = bean.sceneName;
            scene.sceneId = "";
            scene.thumbnail = bean.thumbnail;
            // groupId carries the position under the same 0 to 8 scheme as removeList. For
            // example, "5" appends to example room 1.
            int groudPositon = Integer.parseInt(bean.groupId);
            if (groudPositon >= 4) {
                if (groudPositon == 4) {
                    exampleRoomGroups.get(0).scenes.add(scene);
                } else if (groudPositon == 5) {
                    exampleRoomGroups.get(1).scenes.add(scene);
                } else if (groudPositon == 6) {
                    exampleRoomGroups.get(2).scenes.add(scene);
                } else if (groudPositon == 7) {
                    exampleRoomGroups.get(3).scenes.add(scene);
                } else if (groudPositon == 8) {
                    exampleRoomGroups.get(4).scenes.add(scene);
                }
                modelAdapter.setData(exampleRoomGroups);
                modelRecycleView.setAdapter(modelAdapter);
            } else {
                groups.get(groudPositon).scenes.add(scene);
                adapter.setData(groups);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    //初始化模型数据
    private void initModelData() {
        initDetail = new PanoramaDetailBean();
        initGroups = new PanoramaGroups();
        groups = new ArrayList<>();
        scenes = new ArrayList<>();
        scenes1 = new ArrayList<>();
        scenes2 = new ArrayList<>();
        scenes3 = new ArrayList<>();
        groups.add(initGroupData("0", "营销中心", 0, "10", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区", scenes));
        groups.add(initGroupData("1", "园林", 1, "10", "", scenes1));
        groups.add(initGroupData("2", "小区配套", 2, "10", "建议拍摄:泳池/健身会所/幼儿园/商业街", scenes2));
        groups.add(initGroupData("3", "周边配套", 3, "10", "建议拍摄:商超/交通/公交/地铁/医院/学校/银行", scenes3));
        initDetail.groups = groups;
    }

    //初始化数据
    private PanoramaGroups initGroupData(String groupId, String groupName, int groupSort, String groupType, String introduction, List<ScenesBean> scenes) {
        PanoramaGroups panoramaGroups = new PanoramaGroups();
        panoramaGroups.groupId = groupId;
        panoramaGroups.groupName = groupName;
        panoramaGroups.groupSort = groupSort;
        panoramaGroups.groupType = groupType;
        panoramaGroups.scenes = scenes;
        panoramaGroups.introduction = introduction;
        return panoramaGroups;
    }

    /**
     * Loads the application and copies its ids into the fields, into initDetail and into
     * AppContext. The request is bound to DESTROY, so a response arriving after the screen is
     * destroyed is dropped.
     */
    private void queryPanorama(String applyId) {
        RetrofitFactory.createService(HomeServer.class).queryPanoramaDetailSecond(applyId).compose(RxSchedulers.ioMain()).compose(this.<PanoramaDetailSecondBean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<PanoramaDetailSecondBean>(this, false) {
            @Override
            public void onSuccess(PanoramaDetailSecondBean data) {
                initAgentId = data.agentId;
                initApplyId = data.applyId;
                initApplyStatus = data.applyStatus;
                initLinkerId = data.linkerId;
                AppContext.agentId = data.agentId;
                // AppContext.buildingName is set only for a real name; CLEAN_DATA and CANCEL_DATA
                // clear it again.
                if (!TextUtils.isEmpty(data.linkerName)) {
                    buildingName.setText(data.linkerName);
                    AppContext.buildingName = data.linkerName;
                } else {
                    buildingName.setText("无");
                }
                if (!TextUtils.isEmpty(data.linkerAddress)) {
                    address.setText(data.linkerAddress);
                } else {
                    address.setText("无");
                }
                if (!TextUtils.isEmpty(data.uploadTime)) {
                    time.setText("采集时间:" + data.uploadTime);
                } else {
                    time.setText("无");
                }
                if (!TextUtils.isEmpty(data.remark)) {
                    remark.setText("失败原因:" + data.remark);
                } else {
                    remark.setText("无");
                }
                // These ids go into the body that upDataAuditing posts.
                initDetail.linkerId = data.linkerId;
                initDetail.agentId = data.agentId;
                initDetail.applyId = data.applyId;
                initDetail.applyStatus = data.applyStatus;
                // A server group is copied into slot k when it carries groupSort k, whatever its
                // index in the list. With two entries sorted {1, 3}, slot 1 gets entry 0 and slot 3
                // gets entry 1. With zero or more than four entries, all four default groups stay
                // in place.
                for (int i = 0; i < data.baseGroups.size(); i++) {
                    int sort = data.baseGroups.get(i).groupSort;
                    if (data.baseGroups.size() <= 4 && sort >= 0 && sort <= 3) {
                        groups.set(sort, data.baseGroups.get(i));
                    }
                }
                // The server's list replaces the empty start list, so handleData and the edit
                // dialog then work on the server's rooms.
                exampleRoomGroups = data.exampleRoomGroups;
                if (exampleRoomGroups.size() > 0) {
                    modelAdapter.setData(data.exampleRoomGroups);
                    modelRecycleView.setAdapter(modelAdapter);
                }
                // After initModelData the list holds four groups, so this branch runs whenever
                // initModelData has run first.
                if (groups.size() > 0) {
                    adapter.setData(groups);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    //删除图片接口
    private void deleBitmap(String agentId, String sceneId, final int position, final int parentPosition, final String type) {
        // The response handler removes from the list the scenesBeans field (type "0") or the
        // scenesBean field (type "1") holds now, so removeList must assign that field before this
        // call. On a failed request nothing is removed locally.
        final List<ScenesBean> list = "0".equals(type) ? scenesBeans : scenesBean;
        // The list captured above is used in the response. The request is bound to DESTROY, so a
        // response arriving after destroy changes nothing.
        RetrofitFactory.createService(CameraService.class).delePanorama(agentId, sceneId).compose(RxSchedulers.ioMain()).compose(activity.<Object>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(activity, false) {
            @Override
            public void onSuccess(Object data) {
                // Type "0" refreshes the base group list and type "1" the example room list. Any
                // other type removes nothing.
                if ("0".equals(type)) {
                    list.remove(position);
                    adapter.setData(groups);
                    recyclerView.setAdapter(adapter);
                } else if ("1".equals(type)) {
                    list.remove(position);
                    modelAdapter.setData(exampleRoomGroups);
                    modelRecycleView.setAdapter(modelAdapter);
                }
            }
        });
    }

    //提交审核数据
    private void upDataAuditing(final PanoramaDetailBean bean) {
        RetrofitFactory.createService(CameraService.class).auditingPanorama(bean).compose(RxSchedulers.ioMain()).compose(this.<PanoramaDetailBean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<PanoramaDetailBean>(this, false) {
            @Override
            public void onSuccess(PanoramaDetailBean data) {
                // The loading indicator shown by checkNetStatus is closed before the progress
                // dialog may open.
                dismissLoadingPro();
                getUnLoadImag(data.groups);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoadingPro();
                // The example rooms appended for this request come off again, so that the next
                // submit appends them once.
                groups.removeAll(exampleRoomGroups);
            }
        });
    }

    //筛选在线URL为空的数据
    private void getUnLoadImag(List<PanoramaGroups> groups) {
        long totalSize = 0;
        for (int i = 0; i < groups.size(); i++) {
            groupId = groups.get(i).groupId;
            for (int j = 0; j < groups.get(i).scenes.size(); j++) {
                sceneId = groups.get(i).scenes.get(j).sceneId;
                if (TextUtils.isEmpty(groups.get(i).scenes.get(j).sceneUrl)) {
                    LoadImageBean image = new LoadImageBean();
                    localPath = groups.get(i).scenes.get(j).localPath;
                    image.applyId = initApplyId;
                    image.groupId = groupId;
                    image.path = localPath;
                    image.sceneId = sceneId;
                    LoadImageList.add(image);
                    // Sizes are summed raw here and converted to display text once by
                    // FormetFileSize.
                    totalSize += FileUtil.getAutoFileSize(localPath);
                }
            }
        }
        if (LoadImageList.size() > 0) {
            totalFlieNumber = LoadImageList.size();
            upDataProgress(FileUtil.FormetFileSize(totalSize));
            goToUpImage(LoadImageList);
        } else {
            // With nothing left to upload, the application is complete: the home page is refreshed
            // by broadcast and the screen closes at once, without the two-second delay.
            Toasty.normal(mContext, "提交成功").show();
            Intent intent = new Intent();
            intent.setAction(AwBroadCast.RefreshHomePage);
            sendBroadcast(intent);
            finish();
        }
    }

    //上传进度条显示对话框
    private void upDataProgress(String fileSize) {
        // The dialog is 74% of the display width and cannot be dismissed with Back. It can only be
        // closed by the cancel icon, a failed compression or upload, or by completion.
        dialog = new Dialog(this, R.style.dialog_no_frame);
        dialog.getWindow().getDecorView().setPadding(50, 5, 50, 0);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.74);
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        TextView fileSizeText = view.findViewById(R.id.tv_file_size);
        ImageView cancelView = view.findViewById(R.id.iv_cancel_progress);
        roundProgressbar = view.findViewById(R.id.fpb_progress);
        percentageNum = view.findViewById(R.id.tv_percentageNum);
        // The bar counts files, not bytes. With three files it moves in thirds as each upload
        // succeeds.
        roundProgressbar.setMaxCount(totalFlieNumber);
        fileSizeText.setText("文件大小:" + fileSize);
        // Cancelling sends CANCEL_DATA with arg1 0, so the local photo folder is deleted, as it is
        // after a successful upload.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getMessageHandler().sendEmptyMessage(CANCEL_DATA);
            }
        });
        // For three files the text starts at "0/3".
        percentage = "0/" + totalFlieNumber;
        percentageNum.setText(percentage);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    //压缩并上传图片
    private void goToUpImage(List<LoadImageBean> loadImageList) {
        for (int i = 0; i < loadImageList.size(); i++) {
            final File photo = new File(loadImageList.get(i).path);
            String groupId = loadImageList.get(i).groupId;
            String sceneId = loadImageList.get(i).sceneId;
            String applyId = loadImageList.get(i).applyId;
            // The text fields go as multipart parts next to the file. They are built before
            // compression starts so that the callback can use them.
            final RequestBody newGroupId = RequestBody.create(MediaType.parse("multipart/form-data"), groupId);
            final RequestBody newSceneIds = RequestBody.create(MediaType.parse("multipart/form-data"), sceneId);
            final RequestBody newApplyId = RequestBody.create(MediaType.parse("multipart/form-data"), applyId);
            // Luban leaves files smaller than the ignoreBy threshold uncompressed. The threshold
            // is in kilobytes, so here 10240 KB.
            Luban.with(this)
                    .load(photo)
                    .ignoreBy(10240)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件

                            final RequestBody newPic = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            // The file goes under the form field name "uploadfile", with the
                            // compressed file's own name.
                            final MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("uploadfile", file.getName(), newPic);
                            uploadImage(newApplyId, newGroupId, newSceneIds, uploadFile);
                        }

                        // A failed compression is not uploaded, so it ends the upload as failed.
                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            upLoadFailed();
                        }
                    }).launch();
        }
    }

    //上传图片
    private void uploadImage(RequestBody applyId, RequestBody groupId, RequestBody sceneId, MultipartBody.Part file) {
        RetrofitFactory.createImagService(CameraService.class).uopLoadPanorama(applyId, groupId, sceneId, file).compose(RxSchedulers.ioMain()).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(this, false) {
            @Override
            public void onSuccess(Object data) {
                // Only successful uploads advance the counter, and a failed one ends the upload in
                // onError. The count is posted through the handler so that the dialog is updated
                // there.
                upProgress += 1;
                Message msg = new Message();
                msg.arg1 = upProgress;
                msg.what = 1;
                // what 1 marks a progress update, and arg1 carries the new success count.
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                upLoadFailed();
            }
        });
    }

    // The first failed compression or upload closes the progress dialog and shows the failure;
    // the local photos stay, as the server now waits for them.
    private void upLoadFailed() {
        // The isShowing check lets only the first failure send CANCEL_DATA. Later failures find
        // the dialog already dismissed and do nothing. The message carries what CANCEL_DATA and
        // arg1 1.
        if (dialog.isShowing()) {
            dialog.dismiss();
            getMessageHandler().sendMessage(Message.obtain(null, CANCEL_DATA, 1, 0));
        }
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that builds the
     * activity. Progress updates are therefore applied on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                roundProgressbar.setCurrentCount(msg.arg1);
                percentageNum.setText(msg.arg1 + "/" + totalFlieNumber);
            }
            // The count is checked on every message. With totalFlieNumber 3, the third success
            // brings arg1 to 3, which closes the dialog and starts the success cleanup.
            if (msg.arg1 == totalFlieNumber) {
                dialog.dismiss();
                getMessageHandler().sendEmptyMessage(CLEAN_DATA);
            }
        }
    };

    //修改样板房名称对话框
    private void showEditDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.dialog_no_frame);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.74);
        dialog.getWindow().setAttributes(lp);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_submit_model, null);
        TextView cancelView = dialogView.findViewById(R.id.tv_cancel);
        TextView sureView = dialogView.findViewById(R.id.tv_sure);
        final CustomEditSecondText editTextInfo = dialogView.findViewById(R.id.et_build_name);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(getEditTextString(editTextInfo))) {
                    exampleRoomGroups.get(position).groupName = getEditTextString(editTextInfo);
                    modelAdapter.setData(exampleRoomGroups);
                    modelRecycleView.setAdapter(modelAdapter);
                } else {
                    Toasty.normal(mContext, "请先填写样板房名称").show();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    //判断网络状态
    private void checkNetStatus() {
        if (!(NetWorkUtil.isNetworkConnected(mContext))) {
            Toasty.normal(mContext, "当前没有连接网络").show();
        } else if (!(NetWorkUtil.hasWifiConnection(this))) {
            CommonDialog.showNormalDialog(this, "网络提示", "当前网络为数据流量，上传将耗费较多流量，建议连接WiFi上传", "取消", "继续上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingPro();
                    // Because groups is initDetail.groups, this puts the example rooms into the
                    // posted body after the base groups; upDataAuditing's onError removes them
                    // again.
                    groups.addAll(exampleRoomGroups);
                    upDataAuditing(initDetail);
                }
            });
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String serverAddress = NetWorkUtil.intToIp(dhcpInfo.serverAddress);
            // The integer DHCP address is turned into dotted text before it is compared with the
            // resource string.
            if (getResources().getString(R.string.theta_ip_address).equals(serverAddress)) {
                Toasty.normal(mContext, "请切换连接wifi").show();
            } else {
                showLoadingPro();
                groups.addAll(exampleRoomGroups);
                upDataAuditing(initDetail);
            }
        }
    }
}
