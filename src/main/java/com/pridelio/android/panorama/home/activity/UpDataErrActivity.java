/*
 * Shows the detail of one panorama application whose upload failed, and lets the user send its
 * pending photos again. initData reads applyId from the intent, and queryPanorama fills the views
 * and mList from the server. A server remark switches the page to a re-shoot prompt; otherwise
 * handleData checks that each pending photo still exists on the device. Tapping the preview area
 * runs checkNetStatus, then loadImage collects every scene with status "0", goToUpImage compresses
 * each with Luban, and uploadImage sends it. Each upload success reaches the inner handler, which
 * advances the dialog built by upDataProgress; completion, a failure or a cancel then reaches
 * handleMessage as CLEAN_DATA or CANCEL_DATA, which reports the outcome and closes the page after
 * two seconds.
 */
package com.pridelio.android.panorama.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.commons.util.RxSchedulers;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.Constant;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.broadcast.AwBroadCast;
import com.pridelio.android.panorama.camera.service.CameraService;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.home.adapter.UpPhotoAdapter;
import com.pridelio.android.panorama.home.model.JumpBean;
import com.pridelio.android.panorama.home.model.LoadImageBean;
import com.pridelio.android.panorama.home.model.PanoramaDetailBean;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.service.HomeServer;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 全景详情页面（上传失败的全景）
 */
public class UpDataErrActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView buildingName;//建筑名
    private TextView audt;//认证状态
    private LinearLayout llPreview; //重新上传
    private RecyclerView recyclerView;
    private UpPhotoAdapter adapter;
    private TextView address;//建筑地址
    private TextView time;//拍摄时间
    private Context mContext;
    private LinearLayout llGoupData;//上传按钮区域
    private LinearLayout reStart;//重新编辑
    private TextView tvRemark;//失败原因

    /**
     * Filled by loadImage with one entry per scene whose sceneStatus is "0"; its size becomes
     * totalFlieNumber.
     */
    private List<LoadImageBean> LoadImageList = new ArrayList<>();
    /**
     * Groups from the detail response. It stays null until queryPanorama succeeds, which is what
     * the preview click tests before it allows an upload; handleData and loadImage both walk it.
     */
    List<PanoramaGroups> mList;
    String applyId;//唯一标识
    /**
     * groupId and sceneId are overwritten per group and per scene inside loadImage; goToUpImage
     * reads its own locals from each LoadImageBean instead.
     */
    String groupId;//整理组号
    String sceneId;// 图片标识号

    /**
     * Scratch value rewritten on every matching scene in handleData and loadImage.
     */
    String localPath;//拿到上传的图片的地址
    /**
     * Running count of successful uploads, raised only in uploadImage's onSuccess; the handler
     * compares it with totalFlieNumber to detect the end.
     */
    private int upProgress = 0;//上传张数
    /**
     * Sum of FileUtil.getAutoFileSize over the original local files, reset at the start of
     * loadImage, so it reflects sizes before Luban compression.
     */
    private long fileSize;// 上传文件的总大小
    private int totalFlieNumber = 0;//当前文件标记一共有多少图片要上传

    /**
     * Created only in upDataProgress, after every compression has been launched; upLoadFailed
     * checks isShowing so that only the first failure acts.
     */
    Dialog dialog;//上传进度dialog
    /**
     * Both codes go through getMessageHandler() and are switched on in handleMessage.
     */
    private static final int CLEAN_DATA = 100;//上传成功 清除数据
    private static final int CANCEL_DATA = 200;//上传异常

    private String percentage = "0/0";//上传进度显示
    CustomProgressBar roundProgressbar;//进度条
    private TextView percentageNum;//当前上传图片数量
    /**
     * Overwritten by each compression callback just before it is passed straight to uploadImage.
     */
    MultipartBody.Part requestImgPart;

    //更新页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                roundProgressbar.setCurrentCount(msg.arg1);
                //更新百分比数
                percentageNum.setText(msg.arg1 + "/" + totalFlieNumber);
            }
            // This test sits outside the what == 1 check, but uploadImage only ever sends what ==
            // 1 here.
            if (msg.arg1 == totalFlieNumber) {
                //当更新完毕 清除数据
                dialog.dismiss();
                getMessageHandler().sendEmptyMessage(CLEAN_DATA);
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_updata_err;
    }

    @Override
    public void initView() {
        registerBackEvent();
        tvTitle = find(R.id.tv_title);//toolbar
        buildingName = find(R.id.tv_building_name);//建筑名
        audt = find(R.id.tv_audt);//认证状态
        address = find(R.id.tv_address);//建筑地址
        time = find(R.id.tv_time);//拍摄时间
        recyclerView = find(R.id.rlv_pic);//图片展示
        llPreview = find(R.id.ll_preview);//预览按钮
        tvRemark = find(R.id.tv_remark);//失败原因
        llGoupData = find(R.id.ll_go_updata);//上传按钮区域
        reStart = find(R.id.ll_restart);//重新编辑
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        tvTitle.setText("全景详情");
        applyId = getIntent().getStringExtra("applyId");
        queryPanorama(applyId);
        adapter = new UpPhotoAdapter(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setListener() {
        rxClickById(R.id.ll_preview).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                //点击预览 开始网络判断并准备好数据上传
                // Nothing is uploaded before the detail request has filled mList.
                if (mList != null) {
                    checkNetStatus();
                }
            }
        });

        // Closes this page and asks the rest of the app, through EventBus, to open the camera page
        // for a new shoot.
        rxClickById(R.id.ll_restart).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                finish();
                EventBus.getDefault().post(new JumpBean("goToCameraPage"));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 处理数据
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Reached with CLEAN_DATA from the handler when every upload has succeeded, and with
        // CANCEL_DATA from upLoadFailed or the dialog's cancel icon.
        switch (msg.what) {
            case CLEAN_DATA:
                // The deleted local folder is Constant.Path followed by the building name shown on
                // the page, so the name that queryPanorama set decides which directory goes.
                showLoadingDialog("上传成功", getResources().getDrawable(R.mipmap.tiost_check));
                //清除数据
                FileUtil.deleteDir(new File(Constant.Path + buildingName.getText().toString()));
                //刷新首页
                Intent intent = new Intent();
                intent.setAction(AwBroadCast.RefreshHomePage);
                sendBroadcast(intent);
                AppContext.buildingName="";
                // The Timer holds the success notice for 2000 ms before closing; the task cancels
                // its own Timer so its thread ends.
                final Timer successTimer = new Timer();
                successTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        finish();
                        successTimer.cancel();
                    }
                }, 2000);

                break;
            // On failure or cancel the local photos are kept. The home page is requested through
            // EventBus at once, while this page closes after the same 2000 ms delay.
            case CANCEL_DATA:
                showLoadingDialog("上传异常", getResources().getDrawable(R.mipmap.tiost_failure_cancel));
                AppContext.buildingName = "";
                final Timer failTimer = new Timer();
                failTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        finish();
                        failTimer.cancel();
                    }
                }, 2000);
                EventBus.getDefault().post(new JumpBean("goToHomePage"));
                break;
        }
    }

    /**
     * 查詢全景信息
     *
     * @param applyId
     */
    private void queryPanorama(String applyId) {
        // Bound to DESTROY, so the response is dropped once the page is destroyed. Only non-empty
        // fields overwrite the layout's text. A non-empty remark means the server rejected the
        // application, so the upload area is hidden and the re-shoot button is shown instead of
        // checking local files.
        RetrofitFactory.createService(HomeServer.class)
                .queryPanoramaDetail(applyId)
                .compose(RxSchedulers.<PanoramaDetailBean>ioMain())
                .compose(UpDataErrActivity.this.<PanoramaDetailBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<PanoramaDetailBean>(this, false) {
                    @Override
                    public void onSuccess(PanoramaDetailBean panoramaDetailBean) {
                        KLog.d(panoramaDetailBean);
                        //地址
                        if (!TextUtils.isEmpty(panoramaDetailBean.linkerAddress)) {
                            address.setText(panoramaDetailBean.linkerAddress);
                        }
                        //拍摄时间
                        if (!TextUtils.isEmpty(panoramaDetailBean.uploadTime)) {
                            time.setText("采集时间:" + panoramaDetailBean.uploadTime);
                        }
                        //建筑名
                        if (!TextUtils.isEmpty(panoramaDetailBean.linkerName)) {
                            buildingName.setText(panoramaDetailBean.linkerName);
                        }
                        //审核状态
                        if (!TextUtils.isEmpty(panoramaDetailBean.statusMessage)) {
                            audt.setText(panoramaDetailBean.statusMessage);
                        }
                        // Assigned before the size check, so the preview tap can proceed whenever
                        // a response has arrived, even one with no groups.
                        mList = panoramaDetailBean.groups;
                        //任务列表
                        if (panoramaDetailBean.groups.size() > 0) {
                            adapter.setData(panoramaDetailBean.groups);
                            recyclerView.setAdapter(adapter);
                        }
                        if (TextUtils.isEmpty(panoramaDetailBean.remark)) {
                            //判断本地数据是否存在
                            handleData();
                        } else {
                            tvRemark.setVisibility(View.VISIBLE);
                            tvRemark.setText("失败原因: " + panoramaDetailBean.remark);
                            llGoupData.setVisibility(View.GONE);
                            reStart.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure disables the preview area and leaves only a dialog
                        // whose button closes the page.
                        super.onError(e);
                        //没有数据 禁用按钮
                        llPreview.setEnabled(false);
                        CommonDialog.showSingleNormalDialog(mContext, "提示", "没有可供上传的图片", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                });

    }

    /**
     * There are three outcomes. With no connection a toast is shown and nothing is uploaded. On a
     * non-Wi-Fi connection the user is asked first: the left button does nothing and the right one
     * starts loadImage. On Wi-Fi, loadImage starts at once.
     */
    private void checkNetStatus() {
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            Toasty.normal(mContext, "当前没有连接网络").show();
        } else {
            if (!NetWorkUtil.hasWifiConnection(mContext)) {
                CommonDialog.showNormalDialog(mContext, "网络提示", "当前网络为数据流量，上传将耗费较多流量，建议连接WiFi上传","取消","继续上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }


                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage();
                    }
                });
            } else {
                loadImage();
            }

        }
    }

    /**
     * 检查待上传的本地文件是否存在
     */
    private void handleData() {

        // Only scenes with sceneStatus "0" are checked, the same filter loadImage uses, so every
        // photo that would be uploaded is verified first.
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < mList.get(i).scenes.size(); j++) {
                if ("0".equals(mList.get(i).scenes.get(j).sceneStatus)) {
                    //拿到本地路径
                    localPath = mList.get(i).scenes.get(j).localPath;
                    if (!new File(localPath).exists()) {
                        //图片已从手机相册删除，提示用户重新拍摄上传！
                        //调用标记失败接口
                        errReason(applyId);
                        // The left button keeps the user here and switches the layout to the same
                        // rejected state used for a server remark; the right button closes the
                        // page and asks for the camera page.
                        CommonDialog.showNormalDialog(UpDataErrActivity.this, "提示","您正在上传的全景照片已经从手机相册中删除，无法继续上传，请重 新拍摄并上传！","取消","去拍摄", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvRemark.setVisibility(View.VISIBLE);
                                tvRemark.setText(getResources().getString(R.string.err_notice));
                                llGoupData.setVisibility(View.GONE);
                                reStart.setVisibility(View.VISIBLE);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //去拍摄去那个建筑
                                finish();
                                EventBus.getDefault().post(new JumpBean("goToCameraPage"));
                            }
                        });

                        return;//只提示一次
                    }

                }
            }
        }
    }

    /**
     * 整理待上传的图片并开始上传
     */
    private void loadImage() {
        // fileSize restarts at zero on each run before the sizes of the matching local files are
        // added.
        fileSize = 0;
        for (int i = 0; i < mList.size(); i++) {
            //获得当前的组
            groupId = mList.get(i).groupId;
            //遍历当前组的场景
            for (int j = 0; j < mList.get(i).scenes.size(); j++) {
                sceneId = mList.get(i).scenes.get(j).sceneId;
                if ("0".equals(mList.get(i).scenes.get(j).sceneStatus)) {
                    LoadImageBean bean = new LoadImageBean();
                    localPath = mList.get(i).scenes.get(j).localPath;
                    bean.applyId = applyId;
                    bean.groupId = groupId;
                    bean.path = localPath;
                    bean.sceneId = sceneId;
                    LoadImageList.add(bean);
                    //计算文件大小
                    fileSize += FileUtil.getAutoFileSize(localPath);
                }
            }
        }
        // Must be set before goToUpImage, because upDataProgress sizes the bar from it and the
        // handler's completion test compares against it.
        totalFlieNumber = LoadImageList.size();

        goToUpImage(LoadImageList);
    }

    /**
     * 耗时压缩上传
     *
     * @param mList
     */
    private void goToUpImage(List<LoadImageBean> mList) {
        // Each iteration launches an asynchronous Luban compression without waiting. Uploads
        // therefore start in whatever order the compressions finish, and the dialog is built only
        // after all of them are launched.
        for (int i = 0; i < mList.size(); i++) {
            File file = new File(mList.get(i).path);
            String groupId = mList.get(i).groupId;
            String sceneId = mList.get(i).sceneId;
            String applyId = mList.get(i).applyId;
            // applyId, groupId and sceneId travel as separate multipart form parts next to the
            // image.
            final RequestBody newGroupId = RequestBody.create(MediaType.parse("multipart/form-data"), groupId);
            final RequestBody newSceneIds = RequestBody.create(MediaType.parse("multipart/form-data"), sceneId);
            final RequestBody newApplyId = RequestBody.create(MediaType.parse("multipart/form-data"), applyId);

            // Files below the ignoreBy threshold are left uncompressed, so onSuccess receives
            // either the original file or a compressed copy.
            Luban.with(this)
                    .load(file)
                    .ignoreBy(10240)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {

                            RequestBody requestImgFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            // The image goes in the form field "uploadfile" under the name of the
                            // file Luban returned.
                            requestImgPart = MultipartBody.Part.createFormData("uploadfile", file.getName(), requestImgFile);
                            uploadImage(newApplyId, newGroupId, newSceneIds, requestImgPart);

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure ends the whole batch the same way a failed
                            // upload does.
                            upLoadFailed();
                        }
                    }).launch();

        }
        //展示进度条
        upDataProgress(FileUtil.FormetFileSize(fileSize));
    }

    /**
     * 上传图片
     *
     * @param applyIdBody
     * @param groupIdBody
     * @param sceneIdBody
     * @param requestImgPart
     */
    private void uploadImage(RequestBody applyIdBody, RequestBody groupIdBody, RequestBody sceneIdBody, MultipartBody.Part requestImgPart) {
        //进度条更新
        RetrofitFactory.createService(CameraService.class)
                .uopLoadPanorama(applyIdBody, groupIdBody, sceneIdBody, requestImgPart)
                .compose(RxSchedulers.ioMain())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(this, false) {
                    // Every successful upload raises the shared count and forwards it to the
                    // handler, which owns all progress display and the completion check.
                    @Override
                    public void onSuccess(Object o) {
                        upProgress++;
                        Message mMessage = new Message();
                        mMessage.arg1 = upProgress;
                        mMessage.what = 1;
                        handler.sendMessage(mMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base observer's own error handling, a failed upload is treated
                        // like a failed compression.
                        super.onError(e);
                        upLoadFailed();
                    }
                });
    }

    /**
     * 上传失败: the first failed compression or upload closes the progress dialog and shows the
     * failure, keeping the local photos.
     */
    private void upLoadFailed() {
        if (dialog.isShowing()) {
            dialog.dismiss();
            getMessageHandler().sendEmptyMessage(CANCEL_DATA);
        }
    }

    /**
     * 错误原因
     *
     * @param newApplyId
     */
    private void errReason(String newApplyId) {
        // The response is ignored; only sending the request for this applyId matters.
        RetrofitFactory.createService(HomeServer.class)
                .queryErrReason(newApplyId)
                .compose(RxSchedulers.ioMain())
                .compose(UpDataErrActivity.this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(this, false) {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });

    }

    /**
     * 更新进度条
     *
     * @param fileSizeText 文件总大小
     */
    private void upDataProgress(String fileSizeText) {
        // The dialog is 74% of the display width. Example: on a display 1080 px wide, (int)(1080 ×
        // 0.74) gives 799 px.
        dialog = new Dialog(this, R.style.dialog_no_frame);
        dialog.getWindow().getDecorView().setPadding(50, 5, 50, 0);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.74);
        dialog.getWindow().setAttributes(p);
        // The back key cannot close the dialog, so it closes only through the cancel icon, a failed
        // compression or upload, or when all uploads are done.
        dialog.setCancelable(false);
        View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        //文件大小
        TextView fileSize = messageView.findViewById(R.id.tv_file_size);//文件大小
        ImageView ivCancel = messageView.findViewById(R.id.iv_cancel_progress);
        roundProgressbar = messageView.findViewById(R.id.fpb_progress);//进度条
        percentageNum = messageView.findViewById(R.id.tv_percentageNum); //当前上传张数
        fileSize.setText("文件大小:" + fileSizeText);
        // The bar's maximum equals totalFlieNumber, so the counts from the handler fill it step by
        // step; with no pending photos it reads 0/0, and no upload message arrives to close it.
        roundProgressbar.setMaxCount(totalFlieNumber);
        percentageNum.setText("0" + "/" + totalFlieNumber);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CANCEL_DATA is queued before the dismiss; requests already running are not
                // stopped here, and stay subject to the DESTROY binding in uploadImage.
                getMessageHandler().sendEmptyMessage(CANCEL_DATA);
                dialog.dismiss();
            }
        });
        dialog.setContentView(messageView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        //弹出loading框
        dialog.show();
    }
}
