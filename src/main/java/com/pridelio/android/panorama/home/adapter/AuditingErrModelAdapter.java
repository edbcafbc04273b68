/*
 * Lists building groups, each as a titled row holding a grid of its scene pictures followed by an
 * add tile, and drives the capture flow that starts from that tile. Tapping a picture opens a
 * preview, and tapping its delete icon posts a removal event after the user confirms. Tapping the
 * add tile first checks that the phone is on the camera's Wi-Fi, then asks the camera for its
 * model in a background task, then asks for a picture name and opens the shooting screen for that
 * model. The row's target slot and the camera model pass between these steps through the adapter
 * fields parentPostition and deviceName.
 */
package com.pridelio.android.panorama.home.adapter;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.commons.util.StrUtil;
import com.pridelio.android.panorama.AppContext;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.camera.activity.PanoramaUserActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewActivity;
import com.pridelio.android.panorama.camera.activity.ShotViewSCActivity;
import com.pridelio.android.panorama.camera.model.RemoveBean;
import com.pridelio.android.panorama.home.activity.AuditingErrActivity;
import com.pridelio.android.panorama.home.activity.PreviewActivity;
import com.pridelio.android.panorama.home.model.PanoramaGroups;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.theta360.network.HttpConnector;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.pridelio.android.panorama.view.CommonDialog;
import com.pridelio.android.panorama.view.CustomEditText;
import com.pridelio.android.panorama.view.CustomScrollGridView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuditingErrModelAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * Handed to each holder when it is created, so setOnItemClickListener must be called before
     * the list creates its holders; holders created earlier keep the old value.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Slot number (4 to 8) of the row whose add tile was last tapped. The grid click handler sets
     * it and showDialog reads it when opening the shooting screen, so it belongs to the adapter
     * rather than to a row.
     */
    private int parentPostition;
    /**
     * Camera model reported by checkColection, with spaces removed; showDialog compares it with
     * the two supported model strings.
     */
    private String deviceName;
    private AuditingErrActivity activity;
    private List<ScenesBean> mlist;

    public AuditingErrModelAdapter(Context mContext, AuditingErrActivity activity) {
        this.mContext = mContext;
        this.activity = activity;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_edit_mode_build;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder(view);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Binds one group's title and scene grid; the edit and delete icons both report to the
     * adapter's OnItemClickListener.
     */
    class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder<PanoramaGroups> implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        private TextView titleName;
        private TextView noticeView;
        private ImageView imageEdit;
        private ImageView deleImage;
        private CustomScrollGridView rvPhoto;
        private AuditingErrModelChildAdapter adapter;


        public ViewHolder(View itemView) {
            super(itemView);
            titleName = itemView.findViewById(R.id.tv_title_name);
            noticeView = itemView.findViewById(R.id.tv_notice_name);
            rvPhoto = itemView.findViewById(R.id.rv_photo);
            imageEdit = itemView.findViewById(R.id.image_edit);
            deleImage = itemView.findViewById(R.id.iv_dele);
            deleImage.setOnClickListener(this);
            imageEdit.setOnClickListener(this);
        }

        /**
         * titleName is left unchanged when groupName is empty. A group without a scene list gets
         * an empty one, so its grid shows only the add tile.
         */
        @Override
        protected void bindData(PanoramaGroups data) {
            mlist = data.scenes;
            if (!TextUtils.isEmpty(data.groupName)) {
                titleName.setText(data.groupName);
            }
            if (data.scenes == null) {
                data.scenes = new ArrayList<>();
            }
            // A new child adapter is built on every bind around the group's own scene list, so the
            // grid shows the scenes currently stored in data.
            adapter = new AuditingErrModelChildAdapter(mContext, data.scenes);
            rvPhoto.setAdapter(adapter);
            noticeView.setText("建议拍摄:卧室/餐厅/客厅/厨房/卫生间/玄关");
            adapter.setOnItemDeleteClickListener(new AuditingErrModelChildAdapter.onItemDeleteListener() {
                @Override
                public void onDeleteClick(int position) {
                    CommonDialog.showNormalDialog(mContext, "删除图片,", "是否确认删除图片?", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets the shared update flag to "modifyBuilding" before the removal
                            // event is posted, as the grid click handler also does.
                            AppContext.isUpdate="modifyBuilding";
                            // Row positions 0 to 4 map to slots 4 to 8; for example, deleting the
                            // second picture in the row at position 2 posts RemoveBean(1, 6). Any
                            // other row position leaves the slot at 0.
                            int parentPo=0;
                            if(getAdapterPosition()==0){
                                parentPo=4;
                            }else if(getAdapterPosition()==1){
                                parentPo=5;
                            }else if(getAdapterPosition()==2){
                                parentPo=6;
                            }else if(getAdapterPosition()==3){
                                parentPo=7;
                            }else if(getAdapterPosition()==4){
                                parentPo=8;
                            }
                            EventBus.getDefault().post(new RemoveBean(position, parentPo));
                        }
                    });

                }
            });
            // Each row position from 0 to 4 selects slot 4 to 8 and then runs the same handling; a
            // row at any other position ignores the tap entirely.
            rvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppContext.isUpdate="modifyBuilding";
                    if (getAdapterPosition() == 0) {
                        parentPostition = 4;
                        // The last child of the grid is treated as the add tile supplied by the
                        // child adapter, whose count is the scene count plus one, so it starts the
                        // capture flow instead of a preview.
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection();
                        } else {
                            // A scene without a full-size URL cannot be previewed, so the tap is
                            // dropped.
                            if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                                return;
                            }
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                            mContext.startActivity(intent);
                        }

                    } else if (getAdapterPosition() == 1) {
                        parentPostition = 5;
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection();
                        } else {
                            if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                                return;
                            }
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                            mContext.startActivity(intent);
                        }
                    } else if (getAdapterPosition() == 2) {
                        parentPostition = 6;
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection();
                        } else {
                            if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                                return;
                            }
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                            mContext.startActivity(intent);
                        }
                    } else if (getAdapterPosition() == 3) {
                        parentPostition = 7;
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection();
                        } else {
                            if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                                return;
                            }
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                            mContext.startActivity(intent);
                        }
                    } else if (getAdapterPosition() == 4) {
                        parentPostition = 8;
                        if (position == parent.getChildCount() - 1) {
                            hasNetCollection();
                        } else {
                            if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                                return;
                            }
                            Intent intent = new Intent(mContext, PreviewActivity.class);
                            intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Shared by the edit and delete icons; the listener tells them apart by the view passed
         * along with the row position.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }


    }

    /**
     * First gate of the capture flow: without a Wi-Fi connection the user gets the notice dialog
     * instead of continuing.
     */
    private void hasNetCollection() {
        if (NetWorkUtil.hasWifiConnection(mContext)) {
            // wifi连接
            getWifiIp();
        } else {
            // 提示未连接相机
            showDialogNotice();

        }
    }

    /**
     * Treats the phone as connected to the camera only when the Wi-Fi DHCP server address,
     * converted to dotted text, equals the camera IP string resource. Any other network gets the
     * same notice dialog as having no Wi-Fi at all.
     */
    private void getWifiIp() {
        WifiManager wifimanage = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
        DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
        String mipAddress = NetWorkUtil.intToIp(dhcpInfo.serverAddress);
        if ((mContext.getResources().getString(R.string.theta_ip_address)).equals(mipAddress)) {
            new checkColection().execute();
        } else {
            showDialogNotice();
        }
    }

    /**
     * Asks the camera at the configured IP for its device info off the main thread, then hands the
     * model name to showDialog.
     */
    class checkColection extends AsyncTask<Void, Object, String> {
        @Override
        protected String doInBackground(Void... params) {

            // Stays empty if the request throws, which makes onPostExecute skip the name dialog.
            String result = "";
            try {
                HttpConnector camera = new HttpConnector(mContext.getResources().getString(R.string.theta_ip_address));
                result = camera.getDeviceInfo().getModel();
            } catch (Exception e) {
                // the toast has to be shown on the main thread
                publishProgress();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Reached only through publishProgress in the catch block, so it runs once per failed
            // request.
            Toasty.normal(mContext, "连接异常").show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                // Spaces are stripped so the model can match the compact strings checked in
                // showDialog; for example, "AB C" becomes "ABC".
                deviceName = result.replaceAll(" ", "");
                showDialog();
            }
        }
    }


    /**
     * Asks for a picture name and, for a supported camera model, opens the matching shooting
     * screen with that name and the slot taken from parentPostition.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 设置window属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 74% of the screen width, truncated: on a 1080 px wide screen, 1080 * 0.74 =
        // 799.2, which gives 799 px.
        lp.width = (int) (dm.widthPixels * 0.74); // 宽度
        window.setAttributes(lp);

        final View dia_view;
        dia_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_submit, null);
        TextView cancel = dia_view.findViewById(R.id.tv_cancel);
        final TextView sure = dia_view.findViewById(R.id.tv_sure);
        final CustomEditText editTextInfo = dia_view.findViewById(R.id.et_build_name);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextInfo.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    Toasty.normal(mContext, "请输入图片名称").show();
                    return;
                }
                // The name must also leave something after StrUtil.stringFilter; a name that the
                // filter reduces to nothing is rejected.
                if (TextUtils.isEmpty(StrUtil.stringFilter(name))) {
                    Toasty.normal(mContext, "请输入汉字或数字").show();
                    return;
                }
                // The slot travels as a string extra, for example "6" for the row at position 2.
                // If deviceName matches neither model, confirming does nothing and the dialog
                // stays open.
                if ("RICOHTHETAV".equals(deviceName)) {
                    Intent intent = new Intent(mContext, ShotViewActivity.class);
                    intent.putExtra("pictureName", name);
                    intent.putExtra("parentPostition", "" + parentPostition);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                } else if ("RICOHTHETASC".equals(deviceName)) {
                    Intent intent = new Intent(mContext, ShotViewSCActivity.class);
                    intent.putExtra("pictureName", name);
                    intent.putExtra("parentPostition", "" + parentPostition);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }


            }
        });
        dialog.setContentView(dia_view);
        dialog.getWindow().setGravity(Gravity.CENTER);// 可以设置显示的位置
        dialog.show();

    }

    /**
     * Shown whenever the phone is not on the camera's Wi-Fi. It offers the system Wi-Fi settings,
     * a link to PanoramaUserActivity, or cancel, and each choice dismisses the dialog.
     */
    private void showDialogNotice() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 设置window属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the screen width, for example 864 px on a 1080 px wide screen.
        lp.width = (int) (dm.widthPixels * 0.8); // 宽度
        window.setAttributes(lp);

        final View dia_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice_collection, null);
        TextView cancel = dia_view.findViewById(R.id.tv_cancel);
        TextView sure = dia_view.findViewById(R.id.tv_sure);
        TextView collection = dia_view.findViewById(R.id.tv_collection);
        collection.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PanoramaUserActivity.class));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(wifiSettingsIntent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(dia_view);
        dialog.getWindow().setGravity(Gravity.CENTER);// 可以设置显示的位置
        dialog.show();

    }

    /**
     * Receives the row position and the clicked icon view from ViewHolder.onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
