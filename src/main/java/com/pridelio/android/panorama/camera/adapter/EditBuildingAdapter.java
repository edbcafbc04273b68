/*
 * Shows each BuildPhotoBean as a row with a title, a notice line and a grid of its photos, using
 * the same row layout as CameraAdapter. Tapping the grid's last cell, which is
 * ItemBuildPhotoAdapter's "new" cell, starts a background query of the camera's version through
 * HttpConnector. A non-empty answer opens TakePhotoActivity, and an empty one opens a submit
 * dialog. No Wi-Fi or address check comes before the query. forceConnectToWifi, when called, binds
 * the whole process to a Wi-Fi network once one becomes available.
 */
package com.pridelio.android.panorama.camera.adapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.model.BuildPhotoBean;
import com.pridelio.android.panorama.camera.model.ItemBuildPhotoBean;
import com.pridelio.android.panorama.home.activity.TakePhotoActivity;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.view.CustomScrollGridView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class EditBuildingAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    public EditBuildingAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_edit_build;

    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder<BuildPhotoBean> {

        private TextView titleName, noticeView;
        private CustomScrollGridView rvPhoto;

        public ViewHolder(View view) {
            super(view);
            titleName = view.findViewById(R.id.tv_title_name);
            noticeView = view.findViewById(R.id.tv_notice_name);
            rvPhoto = view.findViewById(R.id.rv_photo);
        }

        @Override
        protected void bindData(BuildPhotoBean data) {
            // Empty titles and notices are replaced by a fixed placeholder text, so a rebound row
            // never keeps text from an earlier item.
            if (!TextUtils.isEmpty(data.titleName)) {
                titleName.setText(data.titleName);
            } else {
                titleName.setText("无");
            }
            if (!TextUtils.isEmpty(data.noticeName)) {
                noticeView.setText(data.noticeName);
            } else {
                noticeView.setText("无");
            }
            // A null photo list still gets an adapter over an empty list, so the grid always shows
            // at least the "new" cell.
            if (data.itemBuildPhotoBean != null) {
                ItemBuildPhotoAdapter adapter = new ItemBuildPhotoAdapter(mContext, data.itemBuildPhotoBean);
                rvPhoto.setAdapter(adapter);
            } else {
                rvPhoto.setAdapter(new ItemBuildPhotoAdapter(mContext, new ArrayList<ItemBuildPhotoBean>()));
            }
            rvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the last laid-out child, the "new" cell, triggers the camera query;
                    // with 2 photos and all 3 cells laid out, that is position 2.
                    if (position == parent.getChildCount() - 1) {
                        new checkColection().execute();
                    }
                }
            });
        }
    }


    /**
     * Opened when the camera query returns no version. The dialog is 74% of the screen width; for
     * example, a 1080-pixel-wide screen gives 799 pixels.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.widthPixels * 0.74); //宽度为屏幕宽度的0.74
        dialog.getWindow().setAttributes(p);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_submit, null);
        TextView cancel, sure;
        cancel = contentView.findViewById(R.id.tv_cancel);
        sure = contentView.findViewById(R.id.tv_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Returns without doing anything below Lollipop or when no Wi-Fi network is available;
     * otherwise it registers a callback for networks with Wi-Fi transport.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void forceConnectToWifi() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || wifi == null || !wifi.isAvailable()) {
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        manager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Makes this Wi-Fi network the default for the whole process, so later requests to
                // the camera address go over it.
                ConnectivityManager.setProcessDefaultNetwork(network);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Toasty.normal(mContext, "连接失败").show();
            }
        });
    }


    /**
     * Same shape as CameraAdapter's task, but it asks for the device version rather than the
     * model, through a different HttpConnector class.
     */
    private class checkColection extends AsyncTask<Void, Object, String> {
        private boolean connectFailed;

        @Override
        protected String doInBackground(Void... v) {
            String version = "";
            try {
                version = new HttpConnector(mContext.getResources().getString(R.string.theta_ip_address)).getDeviceInfo().getDeviceVersion();
            } catch (Exception e) {
                // 提示须在主线程显示
                connectFailed = true;
            }
            // Stays "" on any exception.
            return version;
        }

        @Override
        protected void onPostExecute(String version) {
            if (connectFailed) {
                Toasty.normal(mContext, "连接异常").show();
            }
            // A failed connection leaves the version empty, so the error toast is followed by the
            // submit dialog; a null version also counts as empty.
            if (TextUtils.isEmpty(version)) {
                showDialog();
            } else {
                Intent intent = new Intent(mContext, TakePhotoActivity.class);
                mContext.startActivity(intent);
            }
        }

    }

}
