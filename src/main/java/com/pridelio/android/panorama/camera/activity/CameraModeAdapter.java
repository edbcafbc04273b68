/*
 * Shows one row per panorama group, each holding a grid of its scenes, and starts camera shooting
 * or scene deletion from that grid. A tap on the last grid cell of rows 0 to 4 stores the row as
 * parentPostition 4 to 8. It then checks that Wi-Fi is connected and that the DHCP server address
 * matches theta_ip_address. If so, an AsyncTask reads the camera model over HTTP and stores it in
 * deviceName, and a name dialog opens the matching shooting screen. A confirmed scene delete posts
 * a RemoveBean with the same row mapping on EventBus. parentPostition and deviceName are shared by
 * this call chain, so each must be set before showDialog reads it.
 */
package com.pridelio.android.panorama.camera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.commons.util.StrUtil;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.adapter.ModelChildAdapter;
import com.pridelio.android.panorama.camera.model.RemoveBean;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
import com.pridelio.android.panorama.view.CustomEditText;
import com.pridelio.android.panorama.view.CustomScrollGridView;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

public class CameraModeAdapter extends BaseRecyclerAdapter {
    /**
     * Context used to inflate dialogs, start activities and show toasts.
     */
    private Context mContext;
    /**
     * Reassigned on every bind, so it refers only to the child adapter of the most recently bound
     * row.
     */
    private ModelChildAdapter adapter;

    public static interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Copied into each holder when it is created, so it must be set before rows are created to
     * reach them.
     */
    private OnItemClickListener mOnItemClickListener;

    public static interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    private onItemDeleteListener mOnItemDeleteListener;

    /**
     * Row position plus 4, set when a grid cell is tapped and sent as the string extra
     * "parentPostition". For example, a tap on row 2 gives "6". Rows past 4 leave the previous
     * value.
     */
    private int parentPostition;
    /**
     * Camera model with all spaces removed, set by checkColection. showDialog compares it with
     * "RICOHTHETAV" and "RICOHTHETASC".
     */
    private String deviceName;

    public CameraModeAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Binds one PanoramaGroups row. The delete and edit icons both go to onClick, which passes the
     * row position and the tapped view to the listener.
     */
    class ViewHolder extends BaseViewHolder<PanoramaGroups> implements View.OnClickListener {
        private CustomScrollGridView rvPhoto;
        private TextView titleName;
        private ImageView edit;
        private ImageView deleImage;
        private TextView noticeName;
        OnItemClickListener mOnItemClickListener;


        public ViewHolder(View view) {
            super(view);
            titleName = view.findViewById(R.id.tv_title_name);
            edit = view.findViewById(R.id.image_edit);
            deleImage = view.findViewById(R.id.iv_dele);
            rvPhoto = view.findViewById(R.id.rv_photo);
            noticeName = view.findViewById(R.id.tv_notice_name);

            deleImage.setOnClickListener(this);
            edit.setOnClickListener(this);
        }

        @Override
        protected void bindData(PanoramaGroups mode) {
            // The title is written only for a non-empty group name. The introduction line is shown
            // only when it has text.
            if (!TextUtils.isEmpty(mode.groupName)) {
                titleName.setText(mode.groupName);
            }
            if (!TextUtils.isEmpty(mode.introduction)) {
                noticeName.setText(mode.introduction);
                noticeName.setVisibility(View.VISIBLE);
            } else {
                noticeName.setVisibility(View.GONE);
            }
            // Each bind builds a fresh child adapter over this group's scenes.
            adapter = new ModelChildAdapter(mContext, mode.scenes);
            rvPhoto.setAdapter(adapter);
            rvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The flag is set before the building check, so it is set even when the tap is
                    // turned away.
                    AppContext.isUpdate = "upDataBuilding";
                    // A building must already be chosen in AppContext.buildingName before any
                    // shooting can start.
                    if (TextUtils.isEmpty(AppContext.buildingName)) {
                        Toasty.normal(mContext,"请先选择要拍摄的楼盘").show();
                    } else {
                        // Any cell tap in rows 0 to 4 sets parentPostition. Only the cell whose
                        // index equals the child count minus one starts the connection check; for
                        // example, with 3 cells only index 2 does.
                        if (getAdapterPosition() == 0) {
                            parentPostition = 4;
                            if(i == adapterView.getChildCount()-1){
                                hasNetCollection();
                            }
                        } else if (getAdapterPosition() == 1) {
                            parentPostition = 5;
                            if(i == adapterView.getChildCount()-1){
                                hasNetCollection();
                            }
                        } else if (getAdapterPosition() == 2) {
                            parentPostition = 6;
                            if(i == adapterView.getChildCount()-1){
                                hasNetCollection();
                            }
                        } else if (getAdapterPosition() == 3) {
                            parentPostition = 7;
                            if(i == adapterView.getChildCount()-1){
                                hasNetCollection();
                            }
                        } else if(getAdapterPosition() == 4){
                            parentPostition = 8;
                            if(i == adapterView.getChildCount()-1){
                                hasNetCollection();
                            }
                        }
                    }
                }
            });

            // A scene delete asks for confirmation first. The cancel listener does nothing. The
            // delete listener posts RemoveBean(scene index, row + 4) on EventBus, and the removal
            // is left to whoever subscribes.
            adapter.setOnItemDeleteClickListener(new ModelChildAdapter.onItemDeleteListener() {
                @Override
                public void onDeleteClick(final int i) {
                    CommonDialog.showNormalDialog(mContext, "确认删除", "请确认是否删除图片?", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppContext.isUpdate = "upDataBuilding";
                            // The row position is read when the user confirms, not when the dialog
                            // opens.
                            if (getAdapterPosition() == 0) {
                                EventBus.getDefault().post(new RemoveBean(i, 4));
                            } else if (getAdapterPosition() == 1) {
                                EventBus.getDefault().post(new RemoveBean(i, 5));
                            } else if (getAdapterPosition() == 2) {
                                EventBus.getDefault().post(new RemoveBean(i, 6));
                            } else if (getAdapterPosition() == 3) {
                                EventBus.getDefault().post(new RemoveBean(i, 7));
                            } else if( getAdapterPosition() == 4){
                                EventBus.getDefault().post(new RemoveBean(i, 8));
                            }
                        }
                    });
                }
            });

        }

        @Override
        public void onClick(View view) {
            // The listener may be unset, in which case icon taps do nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        // Hands the adapter's current listener to the new holder.
        ViewHolder holder = new ViewHolder(view);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mOnItemClickListener = clickListener;
    }

    /**
     * 检测当前网络类型是否正常
     */
    private void hasNetCollection() {
        // Wi-Fi is required; without it the user sees the network notice dialog.
        if(NetWorkUtil.hasWifiConnection(mContext)){
            getWifiIp();
        }else{
            showDialogNotice();
        }
    }

    /**
     * 得到物理机wifi的ip地址
     */
    private void getWifiIp() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // This is the DHCP server of the joined network. NetWorkUtil.intToIp turns it into a
        // string, which is compared with the theta_ip_address resource to tell whether the phone
        // has joined the camera's network.
        int ipAddress = wifiManager.getDhcpInfo().serverAddress;
        String ip = NetWorkUtil.intToIp(ipAddress);
        if (mContext.getResources().getString(R.string.theta_ip_address).equals(ip)) {
            // On a match the model is read in the background; otherwise the network notice is
            // shown.
            new checkColection().execute();
        } else {
            showDialogNotice();
        }
    }

    /**
     * 弹出图片名称输入弹窗
     */
    private void showDialog() {
        // The dialog is 74% of the screen width; for example, 1080 px gives (int) 799.2 = 799 px.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (dm.widthPixels * 0.74); // 宽度设置为屏幕的0.74
        dialog.getWindow().setAttributes(p); // 设置生效
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_submit, null);
        final TextView cancelView = view.findViewById(R.id.tv_cancel);
        final TextView sureView = view.findViewById(R.id.tv_sure);
        final CustomEditText editTextInfo = view.findViewById(R.id.et_build_name);
        // The picture name is capped at 6 characters.
        editTextInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextInfo.getText().toString();
                // The name is rejected if it is empty, or if StrUtil.stringFilter leaves nothing
                // of it.
                if (TextUtils.isEmpty(name)) {
                    Toasty.normal(mContext, "请输入图片名称").show();
                } else {
                    if (TextUtils.isEmpty(StrUtil.stringFilter(name))) {
                        Toasty.normal(mContext, "请输入汉字或数字").show();
                    } else {
                        String firstTakePic = (String) SharedPreferencesUtils.getParam(mContext, "firstTakePic", "");
                        // Only the stored string "false" goes straight to shooting. The default ""
                        // or any other value goes through ShotNoticeActivity, which gets the model
                        // in the "device" extra.
                        if ("false".equals(firstTakePic)) {
                            // A model other than these two starts no screen and leaves the dialog
                            // open.
                            if("RICOHTHETAV".equals(deviceName)){
                                Intent intent = new Intent(mContext,ShotViewActivity.class);
                                intent.putExtra("pictureName", name);
                                // parentPostition is sent as a string, for example "6".
                                intent.putExtra("parentPostition", parentPostition + "");
                                mContext.startActivity(intent);
                                 dialog.dismiss();
                            }else if("RICOHTHETASC".equals(deviceName)){
                                Intent intent = new Intent(mContext,ShotViewSCActivity.class);
                                intent.putExtra("pictureName", name);
                                intent.putExtra("parentPostition", parentPostition + "");
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        } else {
                            Intent intent = new Intent(mContext,ShotNoticeActivity.class);
                            intent.putExtra("pictureName", name);
                            intent.putExtra("parentPostition", parentPostition + "");
                            intent.putExtra("device", deviceName);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * 网络问题提示窗
     */
    private void showDialogNotice() {
        // The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p); // 设置生效
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice_collection, null);
        final TextView cancelView = view.findViewById(R.id.tv_cancel);
        final TextView sureView = view.findViewById(R.id.tv_sure);
        final TextView collectionView = view.findViewById(R.id.tv_collection);
        // The underlined link opens PanoramaUserActivity and closes the notice.
        collectionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PanoramaUserActivity.class));
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm button opens the system Wi-Fi settings so the user can join the camera's
        // network.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); // "android.settings.WIFI_SETTINGS"
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_edit_mode_build;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }


    /**
     * Reads the camera model off the main thread. A failure in doInBackground only sets
     * connectFailed, and onPostExecute, which runs on the main thread, reports it.
     */
    class checkColection extends AsyncTask<Void, Object, String> {
        private boolean connectFailed;

        @Override
        protected String doInBackground(Void... params) {
            // The model stays "" when the request throws, so no name dialog follows a failed
            // connection.
            String model = "";
            try {
                HttpConnector camera = new HttpConnector(mContext.getResources().getString(R.string.theta_ip_address));
                model = camera.getDeviceInfo().getModel();
            } catch (Exception e) {
                // 提示须在主线程显示
                connectFailed = true;
            }
            return model;
        }

        @Override
        protected void onPostExecute(String s) {
            if (connectFailed) {
                Toasty.normal(mContext, "连接异常").show();
            }
            // An empty model, from a failure or from the camera, opens no dialog. Otherwise spaces
            // are removed before showDialog compares the name.
            if(!TextUtils.isEmpty(s)){
                deviceName = s.replaceAll(" ","");
                showDialog();
            }
        }
    }
}
