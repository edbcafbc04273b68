/*
 * Shows one card per panorama group, each with a grid of that group's scenes plus a trailing add
 * tile, and starts a camera shoot from that tile. Tapping a scene opens a preview of its image,
 * and deleting one is confirmed and then announced on the EventBus as a RemoveBean. Tapping the
 * add tile runs a fixed chain: check for Wi-Fi, compare the DHCP server address with the
 * configured camera address, fetch the camera model in an AsyncTask, then ask for a picture name
 * and open the shot screen that matches the model. When the Wi-Fi or address check fails, a notice
 * dialog points to Wi-Fi settings instead. The group position and the camera model are kept in
 * adapter fields between these steps, so every card shares them.
 */
package com.pridelio.android.panorama.home.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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

public class AuditingErrAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    private List<ScenesBean> mlist;
    private String deviceName;
    /**
     * Adapter position of the card whose add tile was tapped last. It is written in the click
     * handler and read later by the name dialog, so a later tap on another card replaces it.
     */
    private int parentPostition;
    private AuditingErrActivity activity;

    public AuditingErrAdapter(Context context,AuditingErrActivity activity) {
        mContext = context;
        this.activity=activity;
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
        private TextView titleName;
        private TextView noticeView;
        private CustomScrollGridView rvPhoto;
        private AuditingErrChilddAapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            titleName = itemView.findViewById(R.id.tv_title_name);
            noticeView = itemView.findViewById(R.id.tv_notice_name);
            rvPhoto = itemView.findViewById(R.id.rv_photo);
        }

        @Override
        protected void bindData(final PanoramaGroups data) {
            // Holds the current group's list, so after binding it refers to the group bound last,
            // not to any chosen card.
            mlist = data.scenes;
            if (!TextUtils.isEmpty(data.groupName)) {
                titleName.setText(data.groupName);
            }
            // A group without a scene list gets an empty one, so its grid shows only the add tile.
            if (data.scenes == null) {
                data.scenes = new ArrayList<>();
            }
            adapter = new AuditingErrChilddAapter(mContext, data.scenes);
            rvPhoto.setAdapter(adapter);
            noticeView.setVisibility(View.VISIBLE);
            // Sort 1 hides the hint, and 0, 2 and 3 each get their own suggested-shots text. Any
            // other value leaves the hint visible with whatever text the view already had.
            if (data.groupSort == 0) {
                noticeView.setText("建议拍摄:正门/前台/沙盘/洽谈区/展示区/休息区");
            } else if (data.groupSort == 1) {
                noticeView.setVisibility(View.GONE);
            } else if (data.groupSort == 2) {
                noticeView.setText("建议拍摄:泳池/健身会所/幼儿园/商业街");
            } else if (data.groupSort == 3) {
                noticeView.setText("建议拍摄:商超/交通/公交/地铁/医院/学校/银行");
            }
            adapter.setOnItemDeleteClickListener(new AuditingErrChilddAapter.onItemDeleteListener() {
                @Override
                public void onDeleteClick(final int position) {
                    // The cancel action's handler is empty, and confirming does not touch the list
                    // here. Removal is left to whichever EventBus subscriber handles RemoveBean,
                    // which gets the tile index and this card's position.
                    CommonDialog.showNormalDialog(mContext, "删除图片", "是否确认删除图片?", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.isUpdate="modifyBuilding";
                            EventBus.getDefault().post(new RemoveBean(position, getAdapterPosition()));
                        }
                    });
                }
            });
            rvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppContext.isUpdate="modifyBuilding";
                    parentPostition = getAdapterPosition();
                    // The child adapter reports scenes.size() + 1 items, so the add tile comes
                    // last. With three scenes and all four tiles laid out, position 3 equals
                    // getChildCount() - 1 and starts the camera flow.
                    if (position == parent.getChildCount() - 1) {
                        hasNetCollection();
                    } else {
                        // Scene tiles with no sceneUrl are ignored, so no preview opens with an
                        // empty address.
                        if (TextUtils.isEmpty(data.scenes.get(position).sceneUrl)) {
                            return;
                        }
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("imgUrl", data.scenes.get(position).sceneUrl);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }


    /*判断网络是否有*/
    private void hasNetCollection() {

        // Only a Wi-Fi connection can reach the camera, so any other state goes straight to the
        // notice dialog.
        if (NetWorkUtil.hasWifiConnection(mContext)) {
            getWifiIp();
        } else {
            showDialogNotice();
        }
    }

    /*获取当前连接Wi-Fiip地址*/
    private void getWifiIp() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo =wifiManager.getDhcpInfo();
        // The DHCP server address comes back as an int. It is turned into dotted text and compared
        // as a string with the camera address resource, so a match means the phone got its address
        // from that host.
        String ip = NetWorkUtil.intToIp(dhcpInfo.serverAddress);

        String thetaIp = mContext.getResources().getString(R.string.theta_ip_address);
        if (thetaIp.equals(ip)) {
            new checkColection().execute();
        } else {
            showDialogNotice();
        }
    }


    /**
     * Runs the device-info request off the UI thread. An empty result string stands for failure,
     * so the name dialog opens only when a model was read.
     */
    class checkColection extends AsyncTask<Void, Object, String> {
        @Override
        protected String doInBackground(Void... params) {
            String model = "";
            try {
                HttpConnector httpConnector = new HttpConnector(mContext.getResources().getString(R.string.theta_ip_address));
                model = httpConnector.getDeviceInfo().getModel();
            } catch (Exception e) {
                // the toast has to be shown on the UI thread
                publishProgress();
            }
            return model;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Toasty.normal(mContext,"连接异常").show();
        }

        @Override
        protected void onPostExecute(String model) {
            if (!TextUtils.isEmpty(model)) {
                // Spaces are removed so the name can match the fixed model keys, for example
                // "RICOH THETA V" becomes "RICOHTHETAV".
                deviceName = model.replaceAll(" ", "");
                showDialog();
            }
        }
    }

    /*拍摄重新命名*/
    private void showDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_no_frame);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On a 1080-pixel-wide screen this gives (int) 799.2 = 799 pixels. The attributes are
        // applied before the content view is set.
        lp.width = (int) (d.widthPixels * 0.74);
        dialog.getWindow().setAttributes(lp);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_submit, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvSure = view.findViewById(R.id.tv_sure);
        final CustomEditText editTextInfo = view.findViewById(R.id.et_build_name);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the name must not be empty, and it must still be non-empty
                // after StrUtil.stringFilter. Only then is the stored model matched to pick the V
                // or SC shot screen.
                String pictureName = editTextInfo.getText().toString();
                if (TextUtils.isEmpty(pictureName)) {
                    Toasty.normal(mContext, "请输入图片名称").show();
                } else if (TextUtils.isEmpty(StrUtil.stringFilter(pictureName))) {
                    Toasty.normal(mContext, "请输入汉字或数字").show();
                } else if ("RICOHTHETAV".equals(deviceName)) {
                    Intent intent = new Intent(mContext, ShotViewActivity.class);
                    intent.putExtra("pictureName", pictureName);
                    // The card position is passed as a String extra, so the receiving screen has
                    // to read it as text. For example, card 2 is sent as "2".
                    intent.putExtra("parentPostition", "" + parentPostition);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                } else if ("RICOHTHETASC".equals(deviceName)) {
                    Intent intent = new Intent(mContext, ShotViewSCActivity.class);
                    intent.putExtra("pictureName", pictureName);
                    intent.putExtra("parentPostition", "" + parentPostition);
                    mContext.startActivity(intent);
                    // When the model matches neither key, neither branch runs, and the dialog
                    // stays open with no message.
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
    /*设备提示对话框*/
 private void showDialogNotice(){

     final Dialog dialog =new Dialog(mContext, R.style.dialog_no_frame);
     DisplayMetrics d = mContext.getResources().getDisplayMetrics();
     WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
     // Same sizing as the name dialog but at 80% of the screen width, for example 864 of 1080
     // pixels.
     lp.width = (int) (d.widthPixels * 0.8);
     dialog.getWindow().setAttributes(lp);
     View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice_collection, null);
     TextView tvCancel= view.findViewById(R.id.tv_cancel);
     TextView tvSure= view.findViewById(R.id.tv_sure);
     TextView tvCollection= view.findViewById(R.id.tv_collection);
     // Replacing the paint flags with only the underline flag makes the help entry look like a
     // link.
     tvCollection.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG );// 下划线
     tvCollection.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The underlined entry opens the user screen and closes the notice.
             mContext.startActivity(new Intent(mContext, PanoramaUserActivity.class));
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
             // The confirm button opens the system Wi-Fi settings so the user can join the
             // camera's network, then closes the notice.
             Intent intent =  new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
             mContext.startActivity(intent);
             dialog.dismiss();
         }
     });
     dialog.setContentView(view);
     dialog.getWindow().setGravity(Gravity.CENTER);
     dialog.show();
 }
}
