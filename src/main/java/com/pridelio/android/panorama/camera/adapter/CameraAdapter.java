/*
 * Shows each PanoramaGroups as a row with a title, an optional introduction and a grid of its
 * scenes, and starts either shooting or deletion from that grid. Tapping the grid's last cell runs
 * a chain of steps. First comes a Wi-Fi check, then the Wi-Fi DHCP server address is matched
 * against the configured camera address, then the camera's model is queried in the background, and
 * last a name dialog opens one of the shooting activities. Without Wi-Fi, or with a different
 * server address, a notice dialog is shown instead; a failed query shows a toast. deviceName and
 * parentPostition carry state across these steps: the click sets the row, the background task sets
 * the model, and the dialog reads both when confirmed.
 */
package com.pridelio.android.panorama.camera.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.commons.util.StrUtil;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.activity.PanoramaUserActivity;
import com.pridelio.android.panorama.camera.activity.ShotNoticeActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewSCActivity;
import com.pridelio.android.panorama.camera.model.RemoveBean;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.thetaSc360.network.HttpConnector;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
import com.pridelio.android.panorama.view.CustomEditText;
import com.pridelio.android.panorama.view.CustomScrollGridView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraAdapter extends BaseRecyclerAdapter {

    private Context mContext;
    private ModelAdapter adapter;
    private List<ScenesBean> scenesList = new ArrayList<>();
    /**
     * Model string from the last successful camera query with all spaces removed; showDialog
     * compares it to pick the activity to open.
     */
    private String deviceName;
    /**
     * Row index of the last accepted grid tap, set before the Wi-Fi chain starts so that
     * showDialog can pass it on as an extra.
     */
    private int parentPostition;

    public CameraAdapter(Context context) {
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

    class ViewHolder extends BaseViewHolder<PanoramaGroups> {

        private TextView tvTitle, tvType;
        private CustomScrollGridView rvPhoto;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title_name);
            tvType = view.findViewById(R.id.tv_notice_name);
            rvPhoto = view.findViewById(R.id.rv_photo);
        }

        @Override
        protected void bindData(final PanoramaGroups data) {
            // An empty groupName leaves the title view with whatever text it already had.
            if (!TextUtils.isEmpty(data.groupName)) {
                tvTitle.setText(data.groupName);
            }
            // The introduction view is hidden rather than blanked when empty, so the row takes no
            // space for it.
            if (!TextUtils.isEmpty(data.introduction)) {
                tvType.setText(data.introduction);
                tvType.setVisibility(View.VISIBLE);
            } else {
                tvType.setVisibility(View.GONE);
            }
            // A new ModelAdapter is made on every bind, on this row's own grid. The adapter field
            // holds whichever row was bound last.
            adapter = new ModelAdapter(mContext, data.scenes);
            rvPhoto.setAdapter(adapter);
            rvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This shared static flag is set on every grid tap, before the building check,
                    // so it is set even when the tap is then rejected.
                    AppContext.isUpdate = "upDataBuilding";
                    // A building must already be chosen in AppContext; otherwise only a toast is
                    // shown and the chain does not start.
                    if(!TextUtils.isEmpty(AppContext.buildingName)) {
                        parentPostition = getAdapterPosition();
                        // Only the last laid-out child starts the chain, because ModelAdapter adds
                        // one "new" cell after the scenes. With 3 scenes and all 4 cells laid out,
                        // position 3 matches 4 - 1, and taps on the scene cells do nothing
                        // further.
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection(data.scenes);
                        }
                    } else {
                        Toasty.normal(mContext,"请先选择要拍摄的楼盘").show();
                    }
                }
            });
            // Delete taps come from the icon inside each scene cell; ModelAdapter hides that icon
            // on the "new" cell.
            adapter.setOnItemDeleteClickListener(new ModelAdapter.onItemDeleteListener() {
                @Override
                public void onDeleteClick(final int position) {
                    CommonDialog.showNormalDialog(mContext, "确认删除", "请确认是否删除图片?", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.isUpdate = "upDataBuilding";
                            // The removal is not done here: a RemoveBean carrying the scene index
                            // and this row's index is posted on the default EventBus, and this
                            // adapter leaves data.scenes as it is.
                            EventBus.getDefault().post(new RemoveBean(position, getAdapterPosition()));
                        }
                    });

                }
            });
        }
    }

    /**
     * Asks for a picture name and, once it passes both checks, opens the screen chosen by the
     * saved preference and by deviceName.
     */
    private void showDialog(List<ScenesBean> scenes) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives (int) 799.2 = 799 pixels.
        p.width = (int) (d.widthPixels * 0.74); //宽度为屏幕宽度的0.74
        dialog.getWindow().setAttributes(p);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_submit, null);
        TextView cancel, sure;
        cancel = contentView.findViewById(R.id.tv_cancel);
        sure = contentView.findViewById(R.id.tv_sure);
        final CustomEditText editTextInfo = contentView.findViewById(R.id.et_build_name);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pictureName = editTextInfo.getText().toString();
                if (TextUtils.isEmpty(pictureName)) {
                    Toasty.normal(mContext, "请输入图片名称").show();
                    return;
                }
                // A name that StrUtil.stringFilter reduces to empty is rejected too, so at least
                // one character must survive the filter.
                if (TextUtils.isEmpty(StrUtil.stringFilter(pictureName))) {
                    Toasty.normal(mContext, "请输入汉字或数字").show();
                    return;
                }
                // The preference is compared with the exact string "false"; any other value,
                // including the default "" when nothing was saved, takes the notice branch.
                if ("false".equals(SharedPreferencesUtils.getParam(mContext, "firstTakePic", ""))) {
                    // Only the two exact model strings are handled; for any other deviceName no
                    // branch runs and the dialog stays open.
                    if ("RICOHTHETAV".equals(deviceName)) {
                        Intent intent = new Intent(mContext, ShotViewActivity.class);
                        intent.putExtra("pictureName", pictureName);
                        // The row index travels as a String extra, so whoever receives it must
                        // read it with getStringExtra.
                        intent.putExtra("parentPostition", "" + parentPostition);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    } else if ("RICOHTHETASC".equals(deviceName)) {
                        Intent intent = new Intent(mContext, ShotViewSCActivity.class);
                        intent.putExtra("pictureName", pictureName);
                        intent.putExtra("parentPostition", "" + parentPostition);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }

                } else {
                    if ("RICOHTHETAV".equals(deviceName)) {
                        // Both notice branches open the same activity and differ only in the
                        // "device" extra they add.
                        Intent intent = new Intent(mContext, ShotNoticeActivity.class);
                        intent.putExtra("pictureName", pictureName);
                        intent.putExtra("parentPostition", "" + parentPostition);
                        intent.putExtra("device", "RICOHTHETAV");
                        //传递图片信息
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    } else if ("RICOHTHETASC".equals(deviceName)) {
                        Intent intent = new Intent(mContext, ShotNoticeActivity.class);
                        intent.putExtra("pictureName", pictureName);
                        intent.putExtra("parentPostition", "" + parentPostition);
                        intent.putExtra("device", "RICOHTHETASC");
                        //传递图片信息
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }


    /**
     * Shown when the phone is not on the camera's network; it offers the system Wi-Fi settings or
     * the user screen.
     */
    private void showDialogNotice() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives 864 pixels.
        p.width = (int) (d.widthPixels * 0.80); // 宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(p);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_notice_collection, null);
        TextView tvCancel, tvSure, tvCollection;
        tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvSure = contentView.findViewById(R.id.tv_sure);
        tvCollection = contentView.findViewById(R.id.tv_collection);
        // The underline makes this text look like a link.
        tvCollection.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,PanoramaUserActivity.class));
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * First step of the shooting chain: without a Wi-Fi connection the notice dialog is shown and
     * no address check is made.
     */
    private void hasNetCollection(List<ScenesBean> scenesList) {
        if (NetWorkUtil.hasWifiConnection(mContext)) {
            getWifiIp(scenesList);
        } else {
            showDialogNotice();
        }
    }

    /**
     * The Wi-Fi DHCP server address is taken as the camera's address. NetWorkUtil.intToIp turns
     * the int into text, and that text must equal the configured camera address string exactly;
     * otherwise the notice dialog replaces the camera query.
     */
    private void getWifiIp(List<ScenesBean> scenesList) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String serverAddress = NetWorkUtil.intToIp(dhcpInfo.serverAddress);
        if (mContext.getResources().getString(R.string.theta_ip_address).equals(serverAddress)) {
            new checkColection(scenesList).execute();
        } else {
            showDialogNotice();
        }
    }


    /**
     * Queries the camera's model off the main thread, then opens the name dialog on the main
     * thread with the result.
     */
    class checkColection extends AsyncTask<Void, Object, String> {

        private List<ScenesBean> scenesList;
        /**
         * Written in doInBackground and read in onPostExecute, so that the error toast is shown on
         * the main thread.
         */
        private boolean connectFailed;

        public checkColection(List<ScenesBean> scenesList) {
            this.scenesList = scenesList;
        }

        @Override
        protected String doInBackground(Void... v) {
            String name = "";
            try {
                name = new HttpConnector(mContext.getResources().getString(R.string.theta_ip_address)).getDeviceInfo().getModel();
            } catch (Exception e) {
                // 提示须在主线程显示
                connectFailed = true;
            }
            // On any exception name stays "", so onPostExecute shows the toast and skips the
            // dialog.
            return name;
        }

        @Override
        protected void onPostExecute(String version) {
            if (connectFailed) {
                Toasty.normal(mContext, "连接异常").show();
            }
            // A null or empty model opens no dialog. Spaces are removed so that the model can be
            // compared with the constants in showDialog.
            if (!TextUtils.isEmpty(version)) {
                deviceName = version.replaceAll(" ", "");
                showDialog(scenesList);
            }
        }

    }

}
