/*
 * Shows a 360° preview of one camera picture and lets the user either keep it or delete it from
 * the camera. initData reads the picture's details from the intent, shows the thumbnail bytes as a
 * first texture, and starts LoadPhotoTask to download the full image from the intent's IP address.
 * When the download ends, the texture is replaced and the viewer and finish button are shown.
 * Finish runs GetFullTask, which fetches the full bitmap from the resource-configured address,
 * saves it, registers it with the media store and posts an EventBus bean. It then hands the
 * closing UI steps to handleMessage. Delete asks for confirmation and runs delePicture, which
 * removes the file on the camera and closes screens once that completes.
 */
package com.pridelio.android.panorama.thetaSc360.activity;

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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.model.EventBusPhotoBean;
import com.pridelio.android.panorama.common.UUIDUtil;
import com.pridelio.android.panorama.theta360.glview.GLPhotoView;
import com.pridelio.android.panorama.theta360.model.Photo;
import com.pridelio.android.panorama.theta360.model.RotateInertia;
import com.pridelio.android.panorama.theta360.network.HttpDownloadListener;
import com.pridelio.android.panorama.theta360.network.HttpEventListener;
import com.pridelio.android.panorama.theta360.network.ImageData;
import com.pridelio.android.panorama.thetaSc360.network.HttpConnector;
import com.pridelio.android.panorama.utils.BitmapUtil;
import com.pridelio.android.panorama.utils.FileUtil;
import com.pridelio.android.panorama.view.CommonDialog;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;

/**
 * 全景预览
 */
public class CameraSCActivity extends BaseActivity {
    /**
     * Message code GetFullTask sends after a successful save; handleMessage acts only on this
     * value.
     */
    private static final int LIMIT_CLICK = 100;

    private GLPhotoView mGLPhotoView;
    /**
     * Full-resolution texture, built with orientation data once LoadPhotoTask succeeds; until then
     * the view shows the thumbnail texture.
     */
    private Photo mTexture = null;
    private LoadPhotoTask mLoadPhotoTask = null;
    /**
     * Handed to the view once in initData; it is never changed afterwards.
     */
    private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;
    private LinearLayout rlProgress;
    private ProgressBar download;
    private TextView tvTitle;
    private LinearLayout dele;//删除
    private Context mContext;
    private LinearLayout finishButton;
    private String fileId;//相机返回fileID
    private String pictureName;//拍照类型名字
    private String parentPostition;
    /**
     * Used twice: decoded as the placeholder texture and forwarded unchanged in the EventBus bean
     * after a save.
     */
    private byte[] thumbnailImage;//缩略图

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
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        tvTitle.setText("全景预览");
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fileId");
        String ipAddr = intent.getStringExtra("ipAddress");
        pictureName = intent.getStringExtra("pictureName");
        parentPostition = intent.getStringExtra("parentPostition");
        thumbnailImage = intent.getByteArrayExtra("thumbnailImage");
        // The intent must carry thumbnail bytes that decode to a bitmap; the cast on the next line
        // assumes the decoded drawable is a BitmapDrawable.
        Drawable cd = BitmapDrawable.createFromStream(new ByteArrayInputStream(thumbnailImage), null);
        Bitmap bitmap = ((BitmapDrawable) cd).getBitmap();
        // Placeholder texture without yaw, pitch or roll, shown while the full image downloads.
        Photo mTextureFake = new Photo(bitmap);
        mGLPhotoView.setTexture(mTextureFake);
        mGLPhotoView.setmRotateInertia(mRotateInertia);
        // The download uses the intent's IP address, whereas finishing and deleting use the
        // address from resources.
        mLoadPhotoTask = new CameraSCActivity.LoadPhotoTask(ipAddr, fileId);
        mLoadPhotoTask.execute();
    }

    @Override
    public void setListener() {
        rxClickById(R.id.ll_edit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The cancel listener does nothing, so the dialog only closes; the delete listener
                // sends the current fileId to delePicture.
                CommonDialog.showNormalDialog(mContext, "确认删除", "请确认是否删除照片？", "取消", "删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new delePicture().execute(fileId);
                    }
                });
            }
        });

        rxClickById(R.id.tv_finish).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // This loading indicator is dismissed either in handleMessage after a save or in
                // GetFullTask's failure branch.
                showLoadingPro();
                new GetFullTask(fileId).execute();
            }
        });

    }

    /**
     * Fetches the full bitmap in the background, stores it as a JPEG file and notifies the rest of
     * the app, then signals completion through the message handler.
     */
    class GetFullTask extends AsyncTask<Void, String, Void> {
        private String fileId;

        public GetFullTask(String fileId) {
            this.fileId = fileId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the camera address from resources, not the one passed in the intent.
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));
            Bitmap fullBitmap = camera.getFull(fileId);
            // Nothing is saved or posted when no bitmap is returned; the loading dialog then goes
            // and the user is told.
            if (fullBitmap != null) {
                ByteArrayOutputStream baoss = new ByteArrayOutputStream();
                fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baoss);
                // The file name is pictureName, a dash and a fresh UUID plus ".jpg", so saving the
                // same picture twice gives two files as long as the UUIDs differ.
                File file = BitmapUtil.saveBitmap(FileUtil.getFilePath("Android_" + AppContext.buildingName), pictureName + "-" + UUIDUtil.getUUID() + ".jpg", fullBitmap);
                upMwdiaStore(file);
                // The bean carries the parent position, the saved path, the picture name, two
                // fixed "0" values and the thumbnail bytes.
                EventBus.getDefault().post(new EventBusPhotoBean(parentPostition, file.getPath(), "", pictureName, "0", "0", "", thumbnailImage));
                // The finish button, the loading dialog and the screen stack are only touched in
                // handleMessage, after this message arrives.
                getMessageHandler().sendEmptyMessage(LIMIT_CLICK);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingPro();
                        Toasty.normal(mContext, "连接异常").show();
                    }
                });
            }
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LIMIT_CLICK) {
            finishButton.setEnabled(false);
            dismissLoadingPro();
            removeActivitys(2);

        }
    }


    /**
     * Registers the saved file with MediaStore under its path as the title, then broadcasts a
     * media scan for the same file.
     */
    private void upMwdiaStore(File file) {
        String fileName = file.getPath();
        if (fileName != null) {
            try {
                // A FileNotFoundException is only printed; the scan broadcast below is still sent.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        }
    }

    /* 加载图像 */
    private class LoadPhotoTask extends AsyncTask<Void, Object, ImageData> {
        private String cameraIpAddress;
        private String fileId;
        /**
         * Running byte count, added to on every received chunk; it is compared against fileSize to
         * get a percentage.
         */
        private long receivedDataSize = 0;
        /**
         * Set by onTotalSize; it stays 0 until the size is reported.
         */
        private long fileSize;

        public LoadPhotoTask(String cameraIpAddress, String fileId) {
            this.cameraIpAddress = cameraIpAddress;
            this.fileId = fileId;
        }

        @Override
        protected void onPreExecute() {
            // The viewer and finish button stay hidden until the download has ended, so finishing
            // cannot start mid-download.
            rlProgress.setVisibility(View.VISIBLE);
            mGLPhotoView.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
        }

        @Override
        protected ImageData doInBackground(Void... params) {
            try {
                // String progress values are ignored by onProgressUpdate, so these messages never
                // reach the screen.
                publishProgress("start to download image" + fileId);
                HttpConnector camera = new HttpConnector(cameraIpAddress);
                ImageData photo = camera.getImage(fileId, new HttpDownloadListener() {

                    @Override
                    public void onTotalSize(long totalSize) {
                        fileSize = totalSize;
                    }

                    @Override
                    public void onDataReceived(int dataSize) {
                        receivedDataSize += dataSize;
                        // Skips the percentage while the total is unknown or zero, which avoids
                        // dividing by zero; the bar simply does not move then.
                        if (fileSize == 0) {
                            return;
                        }
                        // Multiplying before dividing keeps precision in long arithmetic; for
                        // example, 512000 received of 2048000 gives 51200000 / 2048000 = 25.
                        int progress = (int) (receivedDataSize * 100 / fileSize);
                        publishProgress(progress);
                    }
                });
                publishProgress("finish to download");
                return photo;

            } catch (Throwable throwable) {
                // Any failure returns null, so onPostExecute takes its error branch.
                publishProgress(Log.getStackTraceString(throwable));
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // Only Integer steps move the progress bar.
            for (Object step : progress) {
                if (step instanceof Integer) {
                    download.setProgress((Integer) step);
                } else if (step instanceof String) {
                }
            }
        }

        @Override
        protected void onPostExecute(ImageData photo) {
            if (photo != null) {
                byte[] data = photo.getRawData();
                // No raw data returns here without changing any view; a failed download is told
                // below.
                if (data == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                rlProgress.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                mGLPhotoView.setVisibility(View.VISIBLE);
                // The camera's orientation values go into the texture so the viewer can correct
                // the sphere.
                Double yaw = photo.getYaw();
                Double pitch = photo.getPitch();
                Double roll = photo.getRoll();
                mTexture = new Photo(bitmap, yaw, pitch, roll);
                if (mGLPhotoView != null) {
                    mGLPhotoView.setTexture(mTexture);
                }

            } else {
                // The thumbnail stays in the viewer, and finish downloads the picture again.
                rlProgress.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                mGLPhotoView.setVisibility(View.VISIBLE);
                Toasty.normal(mContext, "连接异常").show();
            }
        }
    }

    /**
     * Deletes the given file on the camera. All listener callbacks switch to the UI thread before
     * touching views or the screen stack.
     */
    private class delePicture extends AsyncTask<String, Object, Void> {
        @Override
        protected Void doInBackground(String... arg0) {
            // Like GetFullTask, this uses the resource address.
            HttpConnector camera = new HttpConnector(getResources().getString(R.string.theta_ip_address));

            // Only the first argument is used, which is the fileId passed from the confirmation
            // dialog.
            camera.deleteFile(arg0[0], new HttpEventListener() {

                @Override
                public void onObjectChanged(String latestFileUrl) {
                }

                @Override
                public void onCompleted() {
                    CameraSCActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On completion, the same two screens are removed as after finishing.
                            removeActivitys(2);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    CameraSCActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.normal(mContext, "删除失败").show();
                        }
                    });
                }

                @Override
                public void onCheckStatus(boolean newStatus) {
                    // The success toast appears only when the status check reports true; a false
                    // status shows nothing.
                    if (newStatus) {
                        CameraSCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.normal(mContext, "删除成功").show();
                            }
                        });
                    }
                }
            });

            return null;
        }

    }


}
