/*
 * Previews one camera photo as a sphere in a GL view. initData sets the thumbnail from the intent
 * as the first texture, then LoadPhotoTask downloads the full image from the camera at the
 * ipAddress extra with a progress bar and swaps it in with its yaw, pitch and roll. Finish loads
 * the picture through Glide from fileId, saves it as a JPEG, registers it with MediaStore, posts
 * an EventBusPhotoBean and sends LIMIT_CLICK so handleMessage can leave the screen. Delete asks
 * for confirmation, then delePicture removes the file on the camera and calls removeActivitys(2)
 * when that completes.
 */
package com.pridelio.android.panorama.theta360.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.model.EventBusPhotoBean;
import com.pridelio.android.panorama.common.UUIDUtil;
import com.pridelio.android.panorama.theta360.glview.GLPhotoView;
import com.pridelio.android.panorama.theta360.model.Photo;
import com.pridelio.android.panorama.theta360.model.RotateInertia;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.theta360.network.HttpDownloadListener;
import com.pridelio.android.panorama.theta360.network.HttpEventListener;
import com.pridelio.android.panorama.theta360.network.ImageData;
import com.pridelio.android.panorama.utils.BitmapUtil;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.view.CommonDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class CameraActivity extends BaseActivity {
    /**
     * Message code sent by the finish handler once the photo is saved and the event posted.
     */
    private static final int LIMIT_CLICK = 100;
    /**
     * Full-resolution texture, set only when LoadPhotoTask gets decodable raw data.
     */
    private Photo mTexture = null;
    private LoadPhotoTask mLoadPhotoTask = null;
    private GLPhotoView mGLPhotoView;
    /**
     * Rotation inertia setting handed to the GL view in initData.
     */
    private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;
    private ProgressBar download;
    private LinearLayout rlProgress,dele,finishButton;
    /**
     * Intent extras: fileId names the photo for download, Glide loading and deletion; pictureName
     * goes into the saved file name and the event; parentPostition goes only into the event.
     */
    private String fileId,pictureName, parentPostition;
    private TextView tvTitle;
    /**
     * Thumbnail bytes from the intent, used as the first texture and sent again inside the posted
     * EventBusPhotoBean.
     */
    private byte[] thumbnailImage;
    private Context mContext;

    @Override
    public void handleMessage(Message msg) {
        // On LIMIT_CLICK the loading dialog goes and finish is disabled before removeActivitys(2)
        // leaves the screen.
        switch (msg.what) {
            case LIMIT_CLICK:
                dismissLoadingPro();
                finishButton.setEnabled(false);
                removeActivitys(2);
                break;

        }
    }

    @Override
    public void initView() {
        mGLPhotoView = find(R.id.photo_image);
        rlProgress = find(R.id.ll_show_progress);
        download = find(R.id.download);
        tvTitle = find(R.id.tv_title);
        dele = find(R.id.ll_edit);
        finishButton = find(R.id.tv_finish);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        tvTitle.setText("全景预览");
        // 获取传递的fileId
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fileId");
        String cameraIpAddress = intent.getStringExtra("ipAddress");
        pictureName = intent.getStringExtra("pictureName");
        parentPostition = intent.getStringExtra("parentPostition");
        thumbnailImage = intent.getByteArrayExtra("thumbnailImage");
        // 加载缩略图
        InputStream is = new ByteArrayInputStream(thumbnailImage);
        Drawable drawable = Drawable.createFromStream(is, null);
        // The cast takes the drawable decoded from the bytes to be a BitmapDrawable.
        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
        Photo texture = new Photo(bm);
        mGLPhotoView.setTexture(texture);
        mGLPhotoView.setmRotateInertia(mRotateInertia);// 设置惯性
        // Starts the full download; its onPreExecute runs now on the UI thread and hides the
        // viewer and finish button until the task ends.
        mLoadPhotoTask = new LoadPhotoTask(cameraIpAddress, fileId);
        mLoadPhotoTask.execute();
    }


    @Override
    public void setListener() {
        //删除
        rxClickById(R.id.ll_edit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                CommonDialog.showNormalDialog(mContext, "确认删除", "请确认是否删除照片？"
                        , "取消", "删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除图片提交
                                new delePicture().execute(fileId);
                            }
                        });
            }
        });
        //完成
        rxClickById(R.id.tv_finish).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The loading dialog stays up until handleMessage (on success) or onLoadFailed
                // dismisses it.
                showLoadingPro();
                // Glide takes fileId as its source, so the saved file comes from this load rather
                // than from the bytes LoadPhotoTask received.
                Glide.with(mContext).load(fileId).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        // The name is pictureName, a dash, the value of UUIDUtil.getUUID() and
                        // ".jpg", in the folder for "Android_" plus AppContext.buildingName; for
                        // example pictureName "hall" gives "hall-" plus that value plus ".jpg".
                        File file = BitmapUtil.saveBitmap(FileUtil.getFilePath("Android_" + AppContext.buildingName), pictureName + "-" + UUIDUtil.getUUID() + ".jpg", bitmap);
                        upMwdiaStore(file);
                        // Subscribers get parentPostition, the saved path, pictureName, two "0"
                        // fields, empty strings and the thumbnail bytes.
                        EventBus.getDefault().post(
                                new EventBusPhotoBean(parentPostition, file.getPath(), "", pictureName, "0", "0", "", thumbnailImage));
                        // Leaving the screen goes through the message handler as LIMIT_CLICK
                        // rather than happening here.
                        getMessageHandler().sendEmptyMessage(LIMIT_CLICK);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Nothing is saved: the loading dialog goes and the user is told.
                        dismissLoadingPro();
                        Toasty.normal(mContext, "连接异常").show();
                    }
                });
            }
        });
    }

    private void upMwdiaStore(File file) {
        String filePath = file.getPath();
        // insertImage copies the file into the media store with its path as the title; a missing
        // file only prints the stack trace, and the scan broadcast is sent either way.
        if (filePath != null) {
            try {
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), filePath, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }


    /**
     * 加载图片
     */
    private class LoadPhotoTask extends AsyncTask<Void, Object, ImageData> {
        private String cameraIpAddress;
        private String fileId;
        private long fileSize;
        /**
         * Running total of bytes from onDataReceived; each task starts at 0.
         */
        private long receivedDataSize = 0;

        public LoadPhotoTask(String cameraIpAddress, String fileId) {
            this.cameraIpAddress = cameraIpAddress;
            this.fileId = fileId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts, so finish cannot be tapped while
            // the image is still loading.
            rlProgress.setVisibility(View.VISIBLE);
            mGLPhotoView.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);

        }

        @Override
        protected ImageData doInBackground(Void... params) {
            try {
                publishProgress("start to download image" + fileId);
                // Each download opens its own connector at the camera address from the intent.
                HttpConnector camera = new HttpConnector(cameraIpAddress);
                ImageData imageData = camera.getImage(fileId, new HttpDownloadListener() {

                    @Override
                    public void onTotalSize(long size) {
                        // Total size reported by the connector; fileSize stays 0 until this
                        // arrives.
                        fileSize = size;
                    }

                    @Override
                    public void onDataReceived(int len) {
                        // The percent is bytes so far times 100 over the total, e.g. 1,500,000 of
                        // 6,000,000 gives 25; the multiply is done in long, and the zero check
                        // skips the division until the total is known.
                        receivedDataSize += len;
                        if (fileSize != 0) {
                            int per = (int) (receivedDataSize * 100 / fileSize);
                            publishProgress(per);
                        }
                    }
                });
                publishProgress("finish to download");
                return imageData;
            } catch (Throwable t) {
                publishProgress(Log.getStackTraceString(t));
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Integers move the progress bar, and Strings (status text and stack traces) are
            // ignored.
            for (Object value : values) {
                if (value instanceof Integer) {
                    //download进度
                    download.setProgress((int) value);
                } else if (value instanceof String) {
                }
            }
        }

        @Override
        protected void onPostExecute(ImageData imageData) {
            if (imageData != null) {
                byte[] rawData = imageData.getRawData();
                // Without raw data the progress view stays up and the GL view stays hidden; a
                // failed download is told below.
                if (rawData == null) {
                    return;
                }
                //更新计算原图角度
                Bitmap bm = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                rlProgress.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                mGLPhotoView.setVisibility(View.VISIBLE);

                // The capture angles carried by ImageData are passed with the bitmap into the new
                // Photo texture, which replaces the thumbnail.
                Double yaw = imageData.getYaw();
                Double pitch = imageData.getPitch();
                Double roll = imageData.getRoll();
                mTexture = new Photo(bm, yaw, pitch, roll);
                if (mGLPhotoView != null) {
                    mGLPhotoView.setTexture(mTexture);
                }
            } else {
                // The thumbnail stays in the viewer, and finish loads the picture again.
                rlProgress.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                mGLPhotoView.setVisibility(View.VISIBLE);
                Toasty.normal(mContext, "连接异常").show();
            }
        }
    }


    /**
     * 删除图片
     */
    private class delePicture extends AsyncTask<String, Object, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Deletion targets the theta_ip_address resource address, not the ipAddress extra used
            // for the download.
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            // deleteFile is called on the background thread, while its results touch views and the
            // activity stack, so both outcomes post back with runOnUiThread.
            camera.deleteFile(params[0], new HttpEventListener() {
                @Override
                public void onObjectChanged(String latestFileId) {
                }

                @Override
                public void onCheckStatus(boolean newStatus) {
                }

                @Override
                public void onCompleted() {
                    CameraActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            removeActivitys(2);// 跳转第二层
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    CameraActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasty.normal(mContext, "删除失败").show();
                        }
                    });
                }

            });
            // The task returns nothing; every outcome is handled in the listener.
            return null;
        }
    }
}
