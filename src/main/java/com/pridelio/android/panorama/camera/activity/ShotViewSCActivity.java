/*
 * Shows a live MJPEG preview from the camera at the theta_ip_address resource, using the
 * thetaSc360 HttpConnector. It sets exposure compensation from a seek bar and takes a picture when
 * the shutter view is tapped. The preview task starts in initData and restarts in onResume only
 * after onStop has cancelled and cleared it. A pause stops drawing but keeps the stream. Each
 * request is its own AsyncTask with a new HttpConnector. After a shot, the capture callbacks start
 * GetThumbnailTask, which JPEG-encodes the thumbnail and opens CameraSCActivity with it and the
 * intent's pictureName and parentPostition.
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
import com.pridelio.android.panorama.theta360.network.HttpEventListener;
import com.pridelio.android.panorama.theta360.view.MJpegInputStream;
import com.pridelio.android.panorama.theta360.view.MJpegView;
import com.pridelio.android.panorama.thetaSc360.activity.CameraSCActivity;
import com.pridelio.android.panorama.thetaSc360.network.HttpConnector;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/*
* 拍摄界面 完成拍摄后 传递照片ID和缩略图
* */
public class ShotViewSCActivity extends BaseActivity {

    private MJpegView mMv;
    private FrameLayout frameLayout;
    private RelativeLayout progress;
    private TextView tvExposure;
    private TextView tvNumber;
    private LinearLayout llExposure;
    private IndicatorSeekBar indicatorSeekBar;
    /**
     * Only ever "0" or "1": "0" means the next click on tv_exposure hides llExposure, and "1"
     * means it shows it.
     */
    private String isShow = "0";
    private Context mContext;
    private String cameraIpAddress;//配置文件ip
    private String pictureName; //拍摄照片名称
    private String parentPostition; //上级任务位置
    /**
     * Started in initData, and again in onResume after onStop has cancelled and cleared it.
     */
    private ShowLiveViewTask livePreviewTask = null; //用于异步显示预览界面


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
        mContext = this;
        Intent intent = getIntent();
        pictureName = intent.getStringExtra("pictureName");   //照片名称
        parentPostition = intent.getStringExtra("parentPostition"); //上级任务位置
        // onResume and GetThumbnailTask read this field, and onResume never sets it, so initData
        // has to run before them.
        cameraIpAddress = getResources().getString(R.string.theta_ip_address);
        // On a fresh instance the field is still null from its initializer, so the else branch
        // runs. Both branches store exactly one new task started with cameraIpAddress; the first
        // also cancels the task it replaces.
        if (livePreviewTask != null){
            livePreviewTask.cancel(true);
            livePreviewTask = new ShowLiveViewTask();
            livePreviewTask.execute(cameraIpAddress);
        }else {
        livePreviewTask = new ShowLiveViewTask();
        livePreviewTask.execute(cameraIpAddress);}
    }

    @Override
    public void setListener() {
        // The placeholder makes the indicator bubble show the current tick's text, the same string
        // sent to the camera.
        indicatorSeekBar.setIndicatorTextFormat("${TICK_TEXT}");//设置滑动条的显示刻度
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() { //滑动条监听
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Fires on every change while dragging, so one drag can queue several exposure
                // requests, each followed by a storage-info query.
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
                // Reference equality matches here only because isShow is assigned nothing but
                // string literals, which Java interns.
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
                // ShootTask.onPostExecute switches the layout, and the CaptureListener callbacks
                // fetch the thumbnail and open CameraSCActivity.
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
        // On Lollipop and later, when Wi-Fi is present and available, the process is bound to each
        // Wi-Fi network the callback announces. Otherwise it returns before registering.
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
                            // setProcessDefaultNetwork then makes new sockets of the process use
                            // this network. A later onAvailable call rebinds the process to the
                            // newer network.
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
            // Below Lollipop there is no network binding; only the options menu is redrawn.
            invalidateOptionsMenu();
        }

    }

    @Override
    public void onPause() { //暂停时，结束解析图像
        super.onPause();
        // Only drawing stops. The preview task and its stream stay in place, so onResume resumes
        // the same stream.
        mMv.stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMv.play();
        // Null here only after onStop, because initData has already started the first task.
        if (livePreviewTask == null) {
            livePreviewTask = new ShowLiveViewTask();
            livePreviewTask.execute(cameraIpAddress);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so the next onResume opens a fresh stream.
        if (livePreviewTask != null) {
            livePreviewTask.cancel(true);
            livePreviewTask = null;
        }
    }


    @Override
    public void onDestroy() {
        if (livePreviewTask != null){
            // Cancels without clearing the field. onCancelled closes the stream only if the task
            // was still running.
            livePreviewTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shot_view_sc;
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
            // Uses the resource address directly instead of cameraIpAddress.
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            camera.setExposureCompensation(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) { //结束执行后逻辑
            // Runs on the main thread after the exposure request returns, so the storage query
            // always follows the change it reports on.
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
            // Logs the exposure compensation value found in the storage info, showing what the
            // camera holds after the change.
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
            // A null bitmap means no hand-off to CameraSCActivity, only a published message.
            Bitmap bitmap = camera.getThumb(fileId);
            if (bitmap != null) {
                //将图片转为byte[]
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 re-encodes the thumbnail as JPEG with the least compression. The
                // bytes go into the "thumbnailImage" extra.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoArray = baos.toByteArray();

                //配置传值跳转信息
                Intent it = new Intent(mContext, CameraSCActivity.class);
                it.putExtra("fileId", fileId);
                it.putExtra("ipAddress", cameraIpAddress);
                it.putExtra("thumbnailImage", photoArray);
                it.putExtra("pictureName", pictureName);
                it.putExtra("parentPostition", parentPostition);
                // Called from the background thread. CameraSCActivity gets the file id, the
                // address, the JPEG bytes, pictureName and parentPostition under these keys.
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
            // Detaches the preview from mMv before the shot is requested.
            mMv.setSource(null); //设置预览为空
            CaptureListener listener = new CaptureListener();
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // The listener receives the new file id through onObjectChanged and is then told
            // through onCompleted to fetch its thumbnail.
            return camera.takePicture(listener);
        }

        @Override
        protected void onPostExecute(HttpConnector.ShootResult result) {

            // SUCCESS alone swaps the shot frame for the progress view, and onCheckStatus(true)
            // swaps them back. Failure results leave the screen unchanged.
            if (result == HttpConnector.ShootResult.FAIL_CAMERA_DISCONNECTED) {

            } else if (result == HttpConnector.ShootResult.FAIL_STORE_FULL) {

            } else if (result == HttpConnector.ShootResult.FAIL_DEVICE_BUSY) {

            } else if (result == HttpConnector.ShootResult.SUCCESS) {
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
             * onObjectChanged sets both fields and onCompleted reads them. Repeated
             * onObjectChanged calls keep only the last id.
             */
            private String latestCapturedFileId;
            private boolean ImageAdd = false;

            @Override
            public void onCheckStatus(boolean newStatus) {
                // runOnUiThread moves the view changes onto the main thread, whatever thread the
                // callback arrives on.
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
                // 根据此回调，可以获取由照相机拍摄呢图像的内容
                ImageAdd = true;
                this.latestCapturedFileId = latestCapturedFileId;
            }

            @Override
            public void onCompleted() {
                // When onObjectChanged never ran, nothing is fetched. Otherwise the task is posted
                // to the main thread, where AsyncTask.execute must be called.
                if (ImageAdd) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
            // Returns true after publishing "disconnected." without any camera request; the catch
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

            // The labelled break exits the loop from inside the try, so the first opened stream
            // stops the retries.
            TRY:
            for (int i = 0; i < 20 && !isCancelled(); i++) {
                try {
                    this.publishProgress("start Live view");

                    // Any IOException or JSONException from connecting or from wrapping the stream
                    // counts as one failed attempt.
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
                    try {
                        // A JSONException waits the same 500 ms as an IOException before the next
                        // attempt.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Null if all 20 attempts failed, or if cancellation ended the loop before a stream
            // opened.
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
            // Closes a stream opened just before cancellation, because onPostExecute is skipped
            // and mMv never receives it.
            if (mjis != null) {
                try {
                    mjis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
