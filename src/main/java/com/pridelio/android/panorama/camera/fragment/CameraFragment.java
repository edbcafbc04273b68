/*
 * Builds a draft of panorama photos for one selected building and uploads it. The draft is a
 * PanoramaDetailBean. A new draft holds four panorama groups of type "10" and one show-room group
 * of type "20". The fragment keeps these in two split lists, and rebuildGroups merges them back
 * into the draft. Photos are added and removed through EventBus events, and show rooms are added,
 * renamed or deleted in their list. onSaveInstanceState caches the draft as JSON, and initData
 * restores it. An upload runs checkNetStatus, judeImage and then upPanorama, which posts the draft
 * and uploads each returned scene through uploadImage; the handler counts results and ends with
 * CLEAN_DATA or CANCEL_DATA, which both start a fresh draft.
 */
package com.pridelio.android.panorama.camera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.pridelio.android.commons.base.BaseFragment;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.commons.util.SPUtils;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.Constant;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.activity.AddBuildingActivity;
import com.pridelio.android.panorama.camera.activity.CameraModeAdapter;
import com.pridelio.android.panorama.camera.adapter.CameraAdapter;
import com.pridelio.android.panorama.camera.model.EventBusPhotoBean;
import com.pridelio.android.panorama.camera.model.RemoveBean;
import com.pridelio.android.panorama.camera.service.CameraService;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.GsonUtil;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.model.JumpHome;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.login.model.LoginBean;
import com.pridelio.android.panorama.me.activity.OperationActivity;
import com.pridelio.android.panorama.utils.CacheUtils;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
import com.pridelio.android.panorama.view.CustomEditSecondText;
import com.pridelio.android.panorama.view.CustomProgressBar;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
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

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The fragment listens on the default EventBus from onCreateView until onDestroy. It also receives
 * messages from the base class through handleMessage, and from its own handler field for upload
 * progress.
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout ivBack, addTemplate;
    private LinearLayout editView;
    private TextView editText, tvBuildingName;
    private TextView tvShowSelect;
    private CameraAdapter adapter;
    private CameraModeAdapter modeAdapter;
    /**
     * Ordered list of every group in the draft: the panorama groups first, then the show rooms.
     * initTotalData and initData make it the same list object as initDetail.groups, so clearing or
     * refilling it changes the draft itself.
     */
    private List<PanoramaGroups> groups;
    /**
     * Split views of the draft by groupType. groupsFirst rows 0 to 3 are addressed by photo
     * groupIds "0" to "3". groupsSecond rows 0 to 4 are addressed by groupIds "4" to "8". Both
     * lists are public and are replaced by new lists in initTotalData and initData.
     */
    public List<PanoramaGroups> groupsFirst, groupsSecond;
    /**
     * Fresh scene lists made by initTotalData. Each becomes the photo list of one of the five
     * default groups, so adding to a group's scenes fills one of these lists.
     */
    private List<ScenesBean> scenes, scenes1, scenes2, scenes3, scenes4;
    /**
     * Request code for AddBuildingActivity. onActivityResult accepts the reply only when it also
     * carries RESULTCODE.
     */
    private static final int INTENT_CITY_INFO = 0;
    private static final int RESULTCODE = 1;
    private RelativeLayout selectBuildingName;
    private RecyclerView panoramaRecyleView, modelRecyleView;
    private LoginBean loginBean;
    /**
     * An empty buidlingId means no building is chosen, and the upload click stops with a toast.
     * applyId is taken from the upPanorama response and sent with every image part.
     */
    private String buidlingId = "", applyId;
    private AppCompatCheckBox checkbox;
    /**
     * The checkbox mapping is inverted: "0" means the agreement box is checked, and "1" means it
     * is not. The upload click requires "0".
     */
    private String isCheck = "1";
    /**
     * Both views belong to the progress dialog and are assigned only in upDataProgress. The
     * handler writes progress into them.
     */
    private CustomProgressBar roundProgressbar;
    private TextView percentageNum;
    /**
     * The draft being edited. onSaveInstanceState serializes it, upPanorama sends it, and
     * initTotalData resets it in place rather than replacing it.
     */
    public PanoramaDetailBean initDetail;
    private static final int CLEAN_DATA = 100;//调用上传接口后 清除数据刷新界面
    private static final int CANCEL_DATA = 200;//取消数据清除操作，刷新界面
    /**
     * The progress dialog built by upDataProgress. It is dismissed by the handler's finish checks
     * or by its cancel icon.
     */
    Dialog dialog;
    private Observable<Object> observable;
    /**
     * upProgress counts successful image uploads and failedNum counts failed compressions or
     * uploads. fileTotalNum counts scenes in the server response, and localPathNum counts draft
     * scenes that have a local file. CLEAN_DATA and CANCEL_DATA set all four back to 0.
     */
    private int upProgress = 0, failedNum = 0, fileTotalNum = 0, localPathNum = 0;
    /**
     * Text shown as "done/total" in the progress dialog, for example "0/5" when the dialog opens
     * for five files.
     */
    private String percentage = "0/0";
    /**
     * "noRequest" until the upload request succeeds, then "haveRequest" until a new draft starts.
     */
    private String haveRequest = "noRequest";
    /**
     * Running sum of the sizes of the files queued by upPanorama. upDataProgress formats it for
     * the dialog.
     */
    private long addFileSize;
    /**
     * Upload progress handler. arg1 is the running success count from uploadImage. Successful
     * uploads post what=1; a failed compression or upload raises failedNum and posts what=0. The
     * finish check below runs on every message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                roundProgressbar.setCurrentCount(msg.arg1);
                percentageNum.setText(msg.arg1 + "/" + fileTotalNum);
            }
            // Finishes when every counted file has succeeded, for example 5 of 5. Only a success
            // says so: a failure that arrives after a cancel has reset the counts is no finish.
            if (msg.what == 1 && msg.arg1 == fileTotalNum) {
                dialog.dismiss();
                getMessageHandler().sendEmptyMessage(CLEAN_DATA);
            } else {
                // Failures also count toward completion. With 5 files and 1 failure, the 4th
                // success gives 4 + 1 = 5 and ends the upload as CANCEL_DATA, which keeps the
                // local photos for the re-upload.
                if (msg.arg1 + failedNum == fileTotalNum) {
                    dialog.dismiss();
                    getMessageHandler().sendEmptyMessage(CANCEL_DATA);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is registered before the view is built, so the photo and remove events
        // below can arrive once this fragment is created.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the building row is routed through this listener. The other clicks are wired one by
        // one in setListener.
        switch (view.getId()) {
            case R.id.rl_select_building_name:
                //跳转楼盘列表
                judeImage(initDetail, "1");
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CLEAN_DATA:
                //清除数据
                FileUtil.deleteDir(new File(Constant.Path + AppContext.buildingName));
                // buidlingId is cleared before initTotalData, which copies it into
                // initDetail.linkerId, so the new draft has no building.
                buidlingId = "";
                AppContext.buildingName = "";
                tvShowSelect.setText("");
                localPathNum = 0;
                upProgress = 0;
                failedNum = 0;
                fileTotalNum = 0;
                addFileSize = 0;
                SPUtils.saveObject(getActivity(), Constant.SP_FILE_NAME, Constant.SP_BUILDING_INTO, "");
                groups.clear();
                groupsFirst.clear();
                groupsSecond.clear();
                initDetail.linkerName = "";
                // initTotalData reuses the same initDetail bean. It sets applyId back to "0" and
                // haveRequest back to "noRequest", so the next onSaveInstanceState caches the
                // fresh draft again.
                initTotalData(loginBean.agentId);
                showLoadingDialog("上传成功", getActivity().getResources().getDrawable(R.mipmap.tiost_check));
                // A Timer closes the result dialog after 2000 ms and then cancels itself, so its
                // background thread does not linger.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        t.cancel();
                    }
                }, 2000);
                // Asks other screens to reload their home data and to switch to the home page; the
                // subscribers live outside this fragment.
                EventBus.getDefault().post(new JumpBean("RefreshHomePage"));
                EventBus.getDefault().post(new JumpHome("goToHomePage"));
                break;
            // Same reset as CLEAN_DATA, but the building folder stays on disk and a failure
            // message is shown instead.
            case CANCEL_DATA:
                buidlingId = "";
                AppContext.buildingName = "";
                tvShowSelect.setText("");
                localPathNum = 0;
                upProgress = 0;
                failedNum = 0;
                fileTotalNum = 0;
                addFileSize = 0;
                SPUtils.saveObject(getActivity(), Constant.SP_FILE_NAME, Constant.SP_BUILDING_INTO, "");
                groups.clear();
                groupsFirst.clear();
                groupsSecond.clear();
                initDetail.linkerName = "";
                initTotalData(loginBean.agentId);
                showLoadingDialog("上传异常", getActivity().getResources().getDrawable(R.mipmap.tiost_failure_cancel));
                final Timer t2 = new Timer();
                t2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        t2.cancel();
                    }
                }, 2000);
                EventBus.getDefault().post(new JumpBean("RefreshHomePage"));
                EventBus.getDefault().post(new JumpHome("goToHomePage"));
                break;
        }
    }

    @Override
    public void initView() {
        editView = find(R.id.ll_edit);
        editText = find(R.id.tv_right);
        tvTitle = find(R.id.tv_title);
        ivBack = find(R.id.iv_back);
        selectBuildingName = find(R.id.rl_select_building_name);
        tvBuildingName = find(R.id.tv_building_name);
        panoramaRecyleView = find(R.id.rlv_panora_pic);//全景图
        modelRecyleView = find(R.id.rlv_panora_model);//样板房
        checkbox = find(R.id.cb_checkbox);
        addTemplate = find(R.id.ll_add_template);
        tvShowSelect = find(R.id.tc_show_select);
        adapter = new CameraAdapter(getActivity());
        panoramaRecyleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        modeAdapter = new CameraModeAdapter(getActivity());
        modelRecyleView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Restores a draft saved by onSaveInstanceState. applyId and applyStatus are reset to "0"
        // and 0 whatever was cached.
        loginBean = AppContext.getLoginBean();
        String json = CacheUtils.readJson(getActivity(), "aw_json");
        if (!TextUtils.isEmpty(json)) {
            // The cached JSON holds the whole draft, including each scene's localPath and
            // sceneName. Photos taken before the fragment was recreated reappear from it.
            PanoramaDetailBean panoramaDetailBean = GsonUtil.getInstance().getGson().fromJson(json, PanoramaDetailBean.class);
            groups = new ArrayList<>();
            groupsFirst = new ArrayList<>();
            groupsSecond = new ArrayList<>();
            initDetail = panoramaDetailBean;
            // Pointing AppContext.buildingName at the restored building keeps the folder paths
            // used by deleListFile and CLEAN_DATA on that building's folder.
            AppContext.buildingName = initDetail.linkerName;
            buidlingId = initDetail.linkerId;
            initDetail.agentId = loginBean.agentId;
            initDetail.applyId = "0";
            initDetail.applyStatus = 0;
            if (!TextUtils.isEmpty(initDetail.linkerName)) {
                tvShowSelect.setText(initDetail.linkerName);
            } else {
                tvShowSelect.setText("请选择");
            }
            // From here groups is the restored draft's own list, so rebuildGroups edits the
            // restored bean in place.
            groups = initDetail.groups;
            // Sorts the restored groups into the two lists by type. The adapter is re-set after
            // each add; only the last setting matters.
            for (int i = 0; i < initDetail.groups.size(); i++) {
                if ("10".equals(initDetail.groups.get(i).groupType)) {
                    groupsFirst.add(initDetail.groups.get(i));
                    adapter.setData(groupsFirst);
                    panoramaRecyleView.setAdapter(adapter);
                } else if ("20".equals(initDetail.groups.get(i).groupType)) {
                    groupsSecond.add(initDetail.groups.get(i));
                    modeAdapter.setData(groupsSecond);
                    modelRecyleView.setAdapter(modeAdapter);
                } else {
                    // A group of any other type discards the restored draft and builds the default
                    // one. The loop then reads the groups of the new bean, because initDetail now
                    // points to it.
                    initDetail = new PanoramaDetailBean();
                    initTotalData(loginBean.agentId);
                }
            }
        } else {
            initDetail = new PanoramaDetailBean();
            initTotalData(loginBean.agentId);
        }
        // The right-hand header action becomes the guide link, and the back button is hidden on
        // this screen.
        editView.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.INVISIBLE);
        editText.setText("全景指南");
        tvTitle.setText("全景拍摄");
        // Row actions for show rooms: the delete icon asks for confirmation, and the edit icon
        // opens the rename dialog.
        modeAdapter.setOnItemClickListener(new CameraModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view) {
                switch (view.getId()) {
                    case R.id.iv_dele:
                        // The first listener belongs to the cancel button and does nothing. Only
                        // the second listener deletes.
                        CommonDialog.showNormalDialog(getActivity(), "确认删除", "请确认是否删除图片?", "取消", "删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Files are deleted before the row is removed, because
                                // deleListFile reads the row's scenes by position. After removal,
                                // rebuildGroups drops the room from initDetail.groups so it is
                                // neither saved nor uploaded.
                                deleListFile(position, groupsSecond);
                                groupsSecond.remove(position);
                                rebuildGroups();
                                modeAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case R.id.image_edit:
                        showDialog(position);
                        break;
                }
            }
        });
    }

    @Override
    public void setListener() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverted flag described at the field: checked gives "0".
                if (isChecked) {
                    isCheck = "0";
                } else {
                    isCheck = "1";
                }
            }
        });
        //添加样板房
        rxClickById(R.id.ll_add_template).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // A size above 4 means five show rooms already exist. A new room takes the first
                // groupId from "4" to "8" that no remaining room has, and a photo list of its own.
                // The photo and remove events find a room by its row, 4 to 8 for rows 0 to 4.
                if (groupsSecond.size() > 4) {
                    Toasty.normal(getActivity(), "最多添加5个样板房").show();
                } else {
                    List<String> groupIds = new ArrayList<>();
                    for (PanoramaGroups group : groupsSecond) {
                        groupIds.add(group.groupId);
                    }
                    // Worked case: rooms with groupIds "4", "5" and "7" make the loop stop at 6,
                    // so the new room gets "6". With no rooms it takes "4".
                    int groupId = 4;
                    while (groupIds.contains(groupId + "")) {
                        groupId++;
                    }
                    // The room's display name ends in the current count plus one. With two rooms,
                    // the new one is the third name, whatever groupId it received.
                    if (groupsSecond.size() == 0) {
                        groupsSecond.add(initGroupData(groupId + "", "样板房1", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", new ArrayList<ScenesBean>()));
                    } else if (groupsSecond.size() == 1) {
                        groupsSecond.add(initGroupData(groupId + "", "样板房2", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", new ArrayList<ScenesBean>()));
                    } else if (groupsSecond.size() == 2) {
                        groupsSecond.add(initGroupData(groupId + "", "样板房3", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", new ArrayList<ScenesBean>()));
                    } else if (groupsSecond.size() == 3) {
                        groupsSecond.add(initGroupData(groupId + "", "样板房4", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", new ArrayList<ScenesBean>()));
                    } else if (groupsSecond.size() == 4) {
                        groupsSecond.add(initGroupData(groupId + "", "样板房5", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", new ArrayList<ScenesBean>()));
                    }
                    // Merges the new room into initDetail.groups. Without this the room would show
                    // in the list but not be saved or uploaded.
                    rebuildGroups();
                    modeAdapter.setData(groupsSecond);
                    modelRecyleView.setAdapter(modeAdapter);
                }
            }
        });
        selectBuildingName.setOnClickListener(this);

        //进入全景指南
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OperationActivity.class);
                intent.putExtra("flagType", "0");
                startActivity(intent);
            }
        });
        //上传
        rxClickById(R.id.ll_up_picture).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The checks run in order: a building must be chosen, then the agreement box
                // checked, then checkNetStatus tests the connection.
                if (!TextUtils.isEmpty(buidlingId)) {
                    if (isCheck.equals("0")) {
                        checkNetStatus();
                    } else {
                        Toasty.normal(getActivity(), "请先阅读并勾选服务").show();
                    }
                } else {
                    Toasty.normal(getActivity(), "请先选择楼盘").show();
                }
            }
        });

        rxClickById(R.id.tv_agreement).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(getContext(), OperationActivity.class);
                intent.putExtra("flagType", "1");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard avoids unregistering twice if the fragment was already taken off the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching reply from AddBuildingActivity is expected to carry both extras. A cancelled
        // picker returns another code and changes nothing.
        if (requestCode == INTENT_CITY_INFO && resultCode == RESULTCODE) {
            String buildingName = data.getStringExtra("buildingName");
            String buidlingId = data.getStringExtra("buidlingId");
            //楼盘ID和楼盘名称
            this.buidlingId = buidlingId;
            tvShowSelect.setText(buildingName);
            initDetail.linkerId = buidlingId;
            AppContext.buildingName = buildingName;
            initDetail.linkerName = buildingName;
            // The folder is created with an "Android_" prefix, while AppContext.buildingName keeps
            // the plain name.
            createBuildingFile("Android_" + buildingName);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (initDetail != null) {
            if ("noRequest".equals(haveRequest)) {
                //没有调用上传接口
                CacheUtils.writeJsonToCache(GsonUtil.getInstance().getGson().toJson(initDetail).toString(), getActivity());
                CacheUtils.writeJson(getActivity(), GsonUtil.getInstance().getGson().toJson(initDetail).toString(), "aw_json", false);
            } else {
                CacheUtils.writeJson(getActivity(), "", "aw_json", false);
            }
        } else {
            CacheUtils.writeJson(getActivity(), "", "aw_json", false);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 删除图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RemoveBean event) {
        // Events are handled only while AppContext.isUpdate equals "upDataBuilding". Otherwise the
        // event is ignored and the lists are not refreshed.
        if ("upDataBuilding".equals(AppContext.isUpdate)) {
            int parentPosition = event.parentPosition;
            int removePosition = event.removePosition;
            // parentPosition 0 to 3 addresses groupsFirst rows. Values 4 to 8 map to groupsSecond
            // rows 0 to 4; for example, 6 removes from row 2. Any other value removes nothing, but
            // the adapters below are still refreshed.
            if (parentPosition <= 3) {
                deleFile(removePosition, groupsFirst.get(parentPosition).scenes, parentPosition, -1);
            } else if (parentPosition == 4) {
                deleFile(removePosition, groupsSecond.get(0).scenes, parentPosition, 0);
            } else if (parentPosition == 5) {
                deleFile(removePosition, groupsSecond.get(1).scenes, parentPosition, 1);
            } else if (parentPosition == 6) {
                deleFile(removePosition, groupsSecond.get(2).scenes, parentPosition, 2);
            } else if (parentPosition == 7) {
                deleFile(removePosition, groupsSecond.get(3).scenes, parentPosition, 3);
            } else if (parentPosition == 8) {
                deleFile(removePosition, groupsSecond.get(4).scenes, parentPosition, 4);
            }
            // The adapters are re-attached rather than notified, which redraws both lists with the
            // changed scenes.
            adapter.setData(groupsFirst);
            panoramaRecyleView.setAdapter(adapter);
            modeAdapter.setData(groupsSecond);
            modelRecyleView.setAdapter(modeAdapter);
        }
    }

    //删除当前文件，signal 为样板房下标
    private void deleFile(int removePosition, List<ScenesBean> scenes, int parentPosition, int signal) {
        // The path is read from the same entry that is then removed, so it must be read first. For
        // panorama rows signal is -1 and is not used.
        if (parentPosition <= 3) {
            String scenesPath = groupsFirst.get(parentPosition).scenes.get(removePosition).localPath;
            FileUtil.deleteDir(new File(scenesPath));
            scenes.remove(removePosition);
        } else {
            String scenesPath = groupsSecond.get(signal).scenes.get(removePosition).localPath;
            FileUtil.deleteDir(new File(scenesPath));
            scenes.remove(removePosition);
        }
    }

    private void deleListFile(int position, List<PanoramaGroups> groupsSecond) {
        // The path comes from the building folder and sceneName plus ".jpg", not from localPath.
        // For building "B" and scene "a" it is Constant.Path + "B/a.jpg". Scenes with an empty
        // name are skipped.
        List<ScenesBean> img = groupsSecond.get(position).scenes;
        for (int i = 0; i < img.size(); i++) {
            if (!TextUtils.isEmpty(img.get(i).sceneName)) {
                String path = Constant.Path + AppContext.buildingName + "/" + img.get(i).sceneName + ".jpg";
                FileUtil.deleteDir(new File(path));
            }
        }
    }

    /**
     * 选择照片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusPhotoBean event) {
        ScenesBean scenesBean = new ScenesBean();
        // The event's groupId picks the target row: "0" to "3" go to groupsFirst rows 0 to 3, and
        // "4" to "8" go to groupsSecond rows 0 to 4. A groupId outside these values adds nothing,
        // since only one ScenesBean is filled.
        if ("upDataBuilding".equals(AppContext.isUpdate)) {
            if ("0".equals(event.groupId)) {//营销中心
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsFirst.get(0).scenes.add(scenesBean);
            }
            if ("1".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsFirst.get(1).scenes.add(scenesBean);
            }
            if ("2".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsFirst.get(2).scenes.add(scenesBean);
            }
            if ("3".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsFirst.get(3).scenes.add(scenesBean);
            }
            if ("4".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsSecond.get(0).scenes.add(scenesBean);
            }
            if ("5".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsSecond.get(1).scenes.add(scenesBean);
            }
            if ("6".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsSecond.get(2).scenes.add(scenesBean);
            }
            if ("7".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsSecond.get(3).scenes.add(scenesBean);
            }
            if ("8".equals(event.groupId)) {
                scenesBean.localPath = event.localPath;
                scenesBean.sceneName = event.sceneName;
                scenesBean.thumbnail = event.thumbnail;
                groupsSecond.get(4).scenes.add(scenesBean);
            }
            // Both lists are re-attached so the new thumbnail shows at once.
            adapter.setData(groupsFirst);
            panoramaRecyleView.setAdapter(adapter);
            modeAdapter.setData(groupsSecond);
            modelRecyleView.setAdapter(modeAdapter);
        }
    }


    private void initTotalData(String agentId) {
        // New list objects are created, so anything still holding the old lists keeps the old
        // groups.
        groups = new ArrayList<>();
        groupsFirst = new ArrayList<>();
        groupsSecond = new ArrayList<>();
        scenes = new ArrayList<>();
        scenes1 = new ArrayList<>();
        scenes2 = new ArrayList<>();
        scenes3 = new ArrayList<>();
        scenes4 = new ArrayList<>();
        initDetail.agentId = agentId;
        initDetail.applyId = "0";
        initDetail.applyStatus = 0;
        // linkerId comes from the current buidlingId, which is empty right after CLEAN_DATA or
        // CANCEL_DATA.
        initDetail.linkerId = buidlingId;
        haveRequest = "noRequest";
        // The four panorama groups get ids "0" to "3" and sort values 0 to 3. The one default show
        // room gets id "4", matching the photo event's groupId mapping.
        groups.add(initGroupData("0", "营销中心", 0, "10", "建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区", scenes));
        groups.add(initGroupData("1", "园林", 1, "10", "", scenes1));
        groups.add(initGroupData("2", "小区配套", 2, "10", "建议拍摄:泳池/健身会所/幼儿园/商业街", scenes2));
        groups.add(initGroupData("3", "周边配套", 3, "10", "建议拍摄:商超/交通/公交/地铁/医院/学校/银行", scenes3));
        groups.add(initGroupData("4", "样板房1", 0, "20", "建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关", scenes4));
        // The bean and the field now share one list, and the loop below splits it into groupsFirst
        // and groupsSecond for the adapters.
        initDetail.groups = groups;
        for (int i = 0; i < groups.size(); i++) {
            if ("10".equals(groups.get(i).groupType)) {
                groupsFirst.add(groups.get(i));
                adapter.setData(groupsFirst);
                panoramaRecyleView.setAdapter(adapter);
            } else if ("20".equals(groups.get(i).groupType)) {
                groupsSecond.add(groups.get(i));
                modeAdapter.setData(groupsSecond);
                modelRecyleView.setAdapter(modeAdapter);
            }
        }
    }

    /**
     * 请求上传图片
     *
     * @param bean
     */
    private void upPanorama(PanoramaDetailBean bean) {
        // The request is dropped when the fragment is destroyed. On success the response, not the
        // local draft, decides which files are uploaded.
        RetrofitFactory.createService(CameraService.class).upPanorama(bean).compose(RxSchedulers.<PanoramaDetailBean>ioMain()).compose(this.<PanoramaDetailBean>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new BaseObserver<PanoramaDetailBean>(activity, false) {
            @Override
            public void onSuccess(PanoramaDetailBean bean) {
                dismissLoadingPro();
                // Marks the draft as sent, so onSaveInstanceState stops caching it even if the
                // image uploads fail.
                haveRequest = "haveRequest";
                // An empty applyId in the response keeps any value already held from an earlier
                // request.
                if (!TextUtils.isEmpty(bean.applyId)) {
                    applyId = bean.applyId;
                }
                List<PanoramaGroups> groups = bean.groups;
                // Each scene adds 1 to fileTotalNum and its size to addFileSize. The three text
                // parts are built before compression, so each callback carries its own ids.
                if (groups.size() > 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        String groupId = groups.get(i).groupId;
                        for (int j = 0; j < groups.get(i).scenes.size(); j++) {
                            // The total only grows here and is reset only by CLEAN_DATA or
                            // CANCEL_DATA, so a second request in the same session adds to any
                            // count left over.
                            fileTotalNum += 1;
                            String localPath = groups.get(i).scenes.get(j).localPath;
                            String sceneId = groups.get(i).scenes.get(j).sceneId;
                            addFileSize += FileUtil.getAutoFileOrFilesSizes(localPath);
                            final RequestBody groupIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), groupId);//类别ID
                            final RequestBody sceneIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), sceneId);//景点Id
                            final RequestBody applyIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), applyId);//申请ID
                            File file = new File(localPath);
                            // Each scene is compressed on its own by Luban. Success hands the
                            // result to uploadImage, and failure counts as one failed file.
                            Luban.with(activity)
                                    .load(file) //传入要压缩的图片
                                    .ignoreBy(10240)
                                    .filter(new CompressionPredicate() {
                                        @Override
                                        public boolean apply(String path) {
                                            return !TextUtils.isEmpty(path);
                                        }
                                    })
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            // 压缩成功后调用，返回压缩后的图片文件
                                            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                            //创建MultipartBody.Part
                                            MultipartBody.Part part = MultipartBody.Part.createFormData("uploadfile", file.getName(), requestBody);
                                            uploadImage(applyIdBody, groupIdBody, sceneIdBody, part, file.getName());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // 压缩出错时调用
                                            failedNum += 1;
                                            Message message = new Message();
                                            message.arg1 = upProgress;
                                            handler.sendMessage(message);
                                        }
                                    }).launch();
                        }
                    }
                }
                // The dialog is built after the loop, so its maximum and its "0/total" text use
                // the full fileTotalNum and the summed size.
                upDataProgress();//刷新进度条
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoadingPro();
            }
        });
    }

    /**
     * 图片压缩后开始上传
     *
     * @param applyIdBody
     * @param groupIdBody
     * @param sceneIdBody
     * @param part
     */
    private void uploadImage(RequestBody applyIdBody, RequestBody groupIdBody, RequestBody sceneIdBody, MultipartBody.Part part, String fileName) {
        // A success adds 1 to upProgress and posts what=1 with the new count. A failure adds 1 to
        // failedNum and posts what=0 with the success count.
        observable = RetrofitFactory.createImagService(CameraService.class).uopLoadPanorama(applyIdBody, groupIdBody, sceneIdBody, part);
        // Bound until DESTROY, so uploads still running when the fragment is destroyed post no
        // further progress messages.
        observable.compose(RxSchedulers.ioMain())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(activity, false) {
                    @Override
                    public void onSuccess(Object o) {
                        upProgress += 1;
                        Message message = new Message();
                        message.arg1 = upProgress;
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        failedNum += 1;
                        Message message = new Message();
                        message.arg1 = upProgress;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 创建备份文件夹
     *
     * @param buildingName
     */
    private void createBuildingFile(String buildingName) {
        // On grant the root "AwPanorama" folder is created; on denial a toast says photos cannot
        // be taken.
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).onGranted(permissions -> {
            FileUtil.createFile("AwPanorama");
        }).onDenied(permissions -> Toasty.normal(getActivity(), "无法进行拍照功能").show()).start();
        // createChildFile is called right after the permission request starts, outside the grant
        // callback.
        FileUtil fileUtil = new FileUtil();
        fileUtil.createChildFile(buildingName);
    }

    /**
     * groups is initDetail.groups itself, so this rebuild decides what the saved draft holds and
     * upPanorama sends: the panorama groups first, then the show-room groups in their current order.
     */
    private void rebuildGroups() {
        groups.clear();
        groups.addAll(groupsFirst);
        groups.addAll(groupsSecond);
    }

    /**
     * Fills a new group with the given fields. Callers pass the scene list that the group will
     * own.
     */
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
     * 检查网络状态
     */
    private void checkNetStatus() {
        // Upload proceeds only on a connection. On mobile data the user must confirm, and on Wi-Fi
        // a camera hotspot is refused.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            Toasty.normal(getActivity(), "当前没有连接网络").show();
        } else {
            if (!NetWorkUtil.hasWifiConnection(getActivity())) {
                CommonDialog.showNormalDialog(getActivity(), "网络提示", "当前网络为数据流量，上传将耗费较多流量，建议连接WiFi上传", "取消", "继续上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoadingPro();//上传中。。。。
                        // Merges the split lists into initDetail.groups before counting and
                        // sending, so rooms added, renamed or removed since the last merge are
                        // included.
                        rebuildGroups();
                        judeImage(initDetail, "0");
                    }
                });
            } else {
                // The DHCP server address of the current Wi-Fi is compared with the
                // theta_ip_address string resource. A match means the phone is joined to the
                // camera, and the upload is refused.
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // 连接的是相机热点时不能上传
                String ip = NetWorkUtil.intToIp(wifiManager.getDhcpInfo().serverAddress);
                if (getActivity().getResources().getString(R.string.theta_ip_address).equals(ip)) {
                    Toasty.normal(getActivity(), "请切换连接wifi").show();
                } else {
                    showLoadingPro();//上传中。。。。
                    rebuildGroups();
                    judeImage(initDetail, "0");
                }
            }
        }
    }

    /**
     * 统计本地图片数量，type 为 "0" 时上传，为 "1" 时切换楼盘
     */
    private void judeImage(PanoramaDetailBean initDetail, String type) {
        // Counts scenes that have a local file across all groups. For example, groups with 2 and 1
        // photos give 3. Type "0" uploads only when the count is above 0, and type "1" opens the
        // picker only when it is 0; any other type only counts.
        localPathNum = 0;
        List<PanoramaGroups> groups = initDetail.groups;
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).scenes.size(); j++) {
                if (!TextUtils.isEmpty(groups.get(i).scenes.get(j).localPath)) {
                    localPathNum += 1;
                }
            }
        }
        if ("0".equals(type)) {
            if (localPathNum == 0) {
                Toasty.normal(getActivity(), "请先上传图片").show();
            } else {
                // The parameter shadows the field, and the upload sends the field. Every caller
                // passes the field itself.
                upPanorama(this.initDetail);
            }
        } else if ("1".equals(type)) {
            if (localPathNum == 0) {
                startActivityForResult(new Intent(getActivity(), AddBuildingActivity.class), INTENT_CITY_INFO);
            } else {
                Toasty.normal(getActivity(), "你有未上传的全景照片，不能切换楼盘").show();
            }
        }
    }

    /**
     * 修改样板房名称的弹窗
     */
    private void showDialog(final int position) {
        // The dialog is 74% of the screen width. Confirming with text renames the room at this
        // row; confirming with empty text only shows a toast. Either button closes the dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_no_frame);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) ((dm.widthPixels) * 0.74);
        dialogWindow.setAttributes(p);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_submit_model, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvSure = view.findViewById(R.id.tv_sure);
        CustomEditSecondText customEditSecondText = view.findViewById(R.id.et_build_name);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(getEditTextString(customEditSecondText))) {
                    // Renaming changes only groupName. The groupId used to route photos to this
                    // room stays the same.
                    groupsSecond.get(position).groupName = getEditTextString(customEditSecondText);
                    modeAdapter.setData(groupsSecond);
                    modelRecyleView.setAdapter(modeAdapter);
                } else {
                    Toasty.normal(getActivity(), "请先填写样板房名称").show();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * 上传进度条
     */
    private void upDataProgress() {
        //创建dialog
        String showFileSize = FileUtil.FormetFileSize(addFileSize);
        // Builds the progress dialog that the handler updates. With 5 files it opens at "0/5", and
        // the bar's maximum is 5.
        dialog = new Dialog(activity, R.style.dialog_no_frame);
        dialog.getWindow().getDecorView().setPadding(50, 5, 50, 0);
        Display d = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.74); //宽度设置为屏幕的0.74
        dialog.getWindow().setAttributes(p);     //设置生效
        // Back and outside touches cannot close it; only the cancel icon or the handler's finish
        // checks do.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
        TextView fileSize = view.findViewById(R.id.tv_file_size);
        percentageNum = view.findViewById(R.id.tv_percentageNum);
        roundProgressbar = view.findViewById(R.id.fpb_progress);
        ImageView ivCancel = view.findViewById(R.id.iv_cancel_progress);
        roundProgressbar.setMaxCount(fileTotalNum);
        fileSize.setText("文件大小:" + showFileSize);
        percentage = 0 + "/" + fileTotalNum;
        percentageNum.setText(percentage);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getMessageHandler().sendEmptyMessage(CANCEL_DATA);
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
