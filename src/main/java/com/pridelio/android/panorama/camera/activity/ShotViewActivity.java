/*
 * Shows a live MJPEG preview from the camera at the theta_ip_address string resource, sets
 * exposure compensation from a seek bar, and takes a picture when the shutter view is tapped. Each
 * camera request runs in its own AsyncTask and builds a new HttpConnector. An exposure change
 * chains a storage-info query after it. A shot detaches the preview; when the capture callbacks
 * report a new file, GetThumbnailTask JPEG-encodes its thumbnail and opens CameraActivity with it.
 * The lifecycle methods share livePreviewTask, so a preview task is started only when none is
 * held, and share setHdr, so HDR is requested once per activity instance.
 */
package com.pridelio.android.panorama.camera.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.theta360.activity.CameraActivity;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.theta360.network.HttpEventListener;
import com.pridelio.android.panorama.theta360.view.MJpegInputStream;
import com.pridelio.android.panorama.theta360.view.MJpegView;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class ShotViewActivity extends BaseActivity {

    private LinearLayout llExposure;
    private TextView tvExposure; //曝光度
    private TextView tvNumber;//当前数值显示
    private IndicatorSeekBar indicatorSeekBar;
    private MJpegView mMv; //预览控件
    private FrameLayout frameLayout;
    private RelativeLayout progress;

    private Context mContext;
    private String cameraIpAddress;//配置文件ip
    /**
     * Holds only the literals "0" and "1": "0" means the next click on tv_exposure hides
     * llExposure, and "1" means it shows it again.
     */
    private String isShow = "0"; //用于标识是否需要隐藏或展开
    private String pictureName; //照片名称
    /**
     * Null means no preview task is held. onStop and onDestroy always clear it, onPause clears it
     * only when the cancel succeeds, and onResume starts a new task whenever it finds null.
     */
    private ShowLiveViewTask livePreviewTask = null; //用于异步显示预览界面
    private String parentPostition; //选择上级任务的position位置
    /**
     * Assigned in the first onResume and never cleared, so later resumes of the same instance do
     * not send the HDR request again.
     */
    private setHdr setHdr = null; //hdr 模式
    @Override
    public void initView() {
        tvNumber = find(R.id.tv_number);
        indicatorSeekBar = find(R.id.listener);
        tvExposure = find(R.id.tv_exposure);
        llExposure = find(R.id.ll_exposure);
        mMv = find(R.id.live_view);
        frameLayout = find(R.id.fl_shot);
        progress = find(R.id.rl_progress);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // GetThumbnailTask reads this when it builds the Intent for CameraActivity.
        mContext = this;
        Intent intent = getIntent();
        pictureName = intent.getStringExtra("pictureName");   //照片名称
        parentPostition = intent.getStringExtra("parentPostition"); //上级任务位置
        // Sends exposure compensation "0" on each start, so the camera begins at 0 whatever value
        // was set before. Its onPostExecute also runs one storage-info query.
        setExposureCompensation setExposureCompensation = new setExposureCompensation();
        setExposureCompensation.execute("0");
    }

    @Override
    public void setListener() {
        // The placeholder makes the indicator bubble show the current tick's text, which is also
        // the string that is sent to the camera below.
        indicatorSeekBar.setIndicatorTextFormat("${TICK_TEXT}");//设置滑动条的显示刻度
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() { //滑动条监听
            @Override
            public void onSeeking(SeekParams seekParams) {
                // onSeeking fires on every change during a drag, so one drag can start several
                // exposure tasks, each followed by its own storage-info task. The tick text is
                // passed to the camera as it is.
                tvNumber.setText(seekParams.tickText);
                tvExposure.setText("曝光度:" + seekParams.tickText);
                //设置相机参数
                setExposureCompensation setExposureCompensation = new setExposureCompensation();
                setExposureCompensation.execute(seekParams.tickText);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

      //控件点击监听
        rxClickById(R.id.tv_exposure).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The reference comparison works because isShow is only ever assigned string
                // literals, and Java interns literals, so "0" here is the same object as the "0"
                // stored in the field.
                if ("0" == isShow) {
                    llExposure.setVisibility(View.GONE);
                    isShow = "1";
                } else {
                    llExposure.setVisibility(View.VISIBLE);
                    isShow = "0";
                }
            }
        });

        rxClickById(R.id.iv_start_shot).subscribe(new Consumer<Object>() { //相机快门
            @Override
            public void accept(Object o) throws Exception {
                // The result of the shot arrives in two places: ShootTask.onPostExecute switches
                // the layout, and the CaptureListener callbacks start the thumbnail fetch.
                ShootTask shootTask = new ShootTask();
                shootTask.execute();

            }
        });
    }

    /**
     * WIFI连接
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void forceConnectToWifi() {
        // On Lollipop and later, once Wi-Fi reports as available, the process is bound to any
        // Wi-Fi network the callback announces. If the Wi-Fi info is null or unavailable, it
        // returns without registering anything.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == wifi || !wifi.isAvailable()) {
                return;
            }
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.registerNetworkCallback(builder.build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            // After this call, setProcessDefaultNetwork makes new sockets of the
                            // whole process use this network. Each later onAvailable call rebinds
                            // the process to the network it names.
                            super.onAvailable(network);
                            //这个网络连接
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                        }
                    });
        } else {
            // Below Lollipop no network binding is done; only the options menu is redrawn.
            invalidateOptionsMenu();
        }

    }

    @Override
    public void onPause() { //暂停时，结束解析图像
        super.onPause();
        // Stops the view from drawing frames while the activity is paused; onResume calls play
        // again.
        mMv.stopPlay();
        // A task still opening the stream is cancelled and cleared, so onResume starts a new one;
        // a finished task is kept, so onResume after a plain pause goes on with its stream.
        if (livePreviewTask != null && livePreviewTask.cancel(true)) {
            livePreviewTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMv.play();
        // Read again on each resume. ShowLiveViewTask connects to it, and GetThumbnailTask passes
        // it on to CameraActivity.
        cameraIpAddress = getResources().getString(R.string.theta_ip_address);
        // Null on the first resume, after onStop and after a pause that cancelled an unfinished
        // task, which is exactly when a fresh stream is opened.
        if (livePreviewTask == null) {//首次开启解析图像内容
            livePreviewTask = new ShowLiveViewTask();
            livePreviewTask.execute(cameraIpAddress);
        }

        if (setHdr == null) { //相机首次进入 设置HDR
            setHdr = new setHdr() ;
            setHdr.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onPause, this clears the field even when the task has already finished. The next
        // onResume therefore always opens a new stream.
        if (livePreviewTask != null) {
            livePreviewTask.cancel(true);
            livePreviewTask = null;
        }
    }

    @Override
    public void onDestroy() {
        if (livePreviewTask != null) {
            livePreviewTask.cancel(true);
            livePreviewTask = null;
        }
        mMv.stopPlay();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shot_view;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 设置曝光
     */
    private class setExposureCompensation extends AsyncTask<String, Object, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Reads the address from resources itself, so this task does not depend on whether
            // onResume has already set cameraIpAddress.
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            camera.setExposureCompensation(params[0]);
            KLog.d(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) { //结束执行后逻辑
            // onPostExecute runs on the main thread, where AsyncTask.execute has to be called.
            // This makes the storage query start only after the exposure request has returned.
            getStorageInfo getStorageInfo = new getStorageInfo();
            getStorageInfo.execute();
        }
    }

    /**
     * 获取存储状态
     */
    private class getStorageInfo extends AsyncTask<Void, Object, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // Logs the exposure compensation value reported in the storage info, which shows what
            // the camera holds after the change.
            KLog.d(camera.getStorageInfo().getExposureCompensation());
            return null;
        }
    }

    /**
     * 获取缩略图
     */
    private class GetThumbnailTask extends AsyncTask<Void, String, Void> {

        private String fileId;

        public GetThumbnailTask(String fileUrl) {
            this.fileId = fileUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // A null bitmap skips the hand-off to CameraActivity and only publishes a message.
            Bitmap bitmap = camera.getThumb(fileId);
            if (bitmap != null) {
                //将图片转为byte[]
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 re-encodes the thumbnail as JPEG with the least compression. The
                // resulting bytes travel in the "thumbnailImage" extra.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoArray = baos.toByteArray();
                //配置传值跳转信息
                Intent it = new Intent(mContext, CameraActivity.class);
                it.putExtra("fileId", fileId);
                it.putExtra("ipAddress", cameraIpAddress);
                it.putExtra("thumbnailImage", photoArray);
                it.putExtra("pictureName", pictureName);
                it.putExtra("parentPostition", parentPostition);
                // Started from the background thread. CameraActivity receives the file id, the
                // camera address, the JPEG bytes, pictureName and parentPostition under these
                // keys.
                startActivity(it);
            } else {
                this.publishProgress("failed to get file data.");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... items) {
            for (String item : items) {

            }
        }
    }

    /**
     * 拍摄
     */
    private class ShootTask extends AsyncTask<Void, Void, HttpConnector.ShootResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpConnector.ShootResult doInBackground(Void... params) {
            // Detaches the preview stream before the capture request is sent.
            mMv.setSource(null); //设置预览为空
            CaptureListener listener = new CaptureListener();
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // takePicture reports progress through the listener. onObjectChanged records the new
            // file id, and onCompleted then starts the thumbnail fetch.
            return camera.takePicture(listener);
        }

        @Override
        protected void onPostExecute(HttpConnector.ShootResult result) {
            // Only SUCCESS changes the layout: the shot frame is hidden and the progress view is
            // shown until onCheckStatus(true) swaps them back. The three failure results leave the
            // screen as it was.
            if (result == HttpConnector.ShootResult.FAIL_CAMERA_DISCONNECTED) {

            } else if (result == HttpConnector.ShootResult.FAIL_STORE_FULL) {

            } else if (result == HttpConnector.ShootResult.FAIL_DEVICE_BUSY) {

            } else if (result == HttpConnector.ShootResult.SUCCESS) { //加载进度条
                frameLayout.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * CaptureListener
         * Checking the status of the camera button with the callback mechanism.
         */
        private class CaptureListener implements HttpEventListener {

            /**
             * onObjectChanged writes both fields and onCompleted reads them. ImageAdd stays true
             * once set, and latestCapturedFileId keeps the most recent id.
             */
            private String latestCapturedFileId;
            private boolean ImageAdd = false;

            @Override
            public void onCheckStatus(boolean newStatus) {
                // Posted through runOnUiThread so that the view changes run on the main thread,
                // whatever thread calls this.
                if (newStatus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frameLayout.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    });

                }
            }

            @Override
            public void onObjectChanged(String latestCapturedFileId) {
                //根据此回调，可以获取由照相机拍摄呢图像的内容
                ImageAdd = true;
                this.latestCapturedFileId = latestCapturedFileId;
            }

            @Override
            public void onCompleted() { //拍摄完成 赋值页面
                // If onObjectChanged never ran, no thumbnail is fetched. Otherwise the task is
                // started on the main thread, where AsyncTask.execute must be called.
                if (ImageAdd) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Get a new file obtained by shooting from Camera.
                            // Start displaying the photos taken from the main thread.
                            GetThumbnailTask thumbnailTask = new GetThumbnailTask(latestCapturedFileId);
                            thumbnailTask.execute();
                        }
                    });
                }
            }


            @Override
            public void onError(String errorMsg) {
                KLog.e("camlog",errorMsg);
            }
        }

    }

    /**
     * 断开连接
     */
    private class DisConnectTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Publishes "disconnected." and returns true without contacting the camera. The catch
            // only runs if publishProgress throws.
            try {
                this.publishProgress("disconnected.");
                return true;
            } catch (Throwable t) {
                this.publishProgress(Log.getStackTraceString(t));
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... items) {
            for (String item : items) {
            }
        }
    }


    /**
     * ShowLiveViewTask
     * This class is used to asynchronously play the video of 360 camera on android device.
     */
    private class ShowLiveViewTask extends AsyncTask<String, String, MJpegInputStream> {

        /**
         * Up to 20 attempts 500 ms apart, about 10 seconds of waiting, before giving up or being
         * cancelled. A null result leaves mMv without a source.
         */
        @Override
        protected MJpegInputStream doInBackground(String... params) {
            MJpegInputStream mjis = null;
            String ipAddress = params[0];

            // The label lets the break leave the loop from inside the try, so the first stream
            // that opens ends the retries.
            TRY:
            for (int i = 0; i < 20 && !isCancelled(); i++) {
                try {
                    this.publishProgress("start Live view");

                    // Any IOException or JSONException from getLivePreview or from building the
                    // MJpegInputStream counts as one failed attempt.
                    HttpConnector camera = new HttpConnector(ipAddress);
                    InputStream mis = camera.getLivePreview();

                    mjis = new MJpegInputStream(mis);
                    break TRY;

                } catch (IOException ie) {
                    try {
                        // An interrupt from cancel(true) ends this wait, and the loop then stops.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException je) {
                    // A JSONException is retried the same way as an IOException, after the same
                    // 500 ms pause.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Null when all 20 attempts failed or when cancellation stopped the loop before a
            // stream opened.
            return mjis;
        }

        @Override
        protected void onPostExecute(MJpegInputStream mjis) {
            // Not called when the task was cancelled; onCancelled closes a stream opened then.
            if (mjis != null) {
                mMv.setSource(mjis); //设置图像流

            }
        }

        @Override
        protected void onCancelled(MJpegInputStream mjis) {
            // A stream opened just before cancellation is closed here, because onPostExecute never
            // hands it to mMv.
            if (mjis != null) {
                try {
                    mjis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * setHDR
     * This class is used to asynchronously set the camera to HDR mode.
     */
    private class setHdr extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            HttpConnector httpConnector = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // Logs whatever setHDR returns. onResume starts this task only while the setHdr field
            // is null.
            KLog.d(httpConnector.setHDR());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


}
