/*
 * Lists upload records on the home page. Each row shows a linker name, an upload time, a colored
 * status badge and a horizontal strip of scene thumbnails fed by a nested PhotoDetailAdapter.
 * Tapping the row body or any thumbnail opens a screen chosen by the record's applyStatus. A
 * status of 1 or 2 goes to PanoramaDetailActivity with the status passed as a string flag, 0 goes
 * to AuditingErrActivity, 3 goes to UpDataErrActivity, and any other value does nothing. The row
 * body carries its status and id as view tags that onClick reads back, while thumbnail taps look
 * the record up again through the holder's adapter position.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.activity.AuditingErrActivity;
import com.pridelio.android.panorama.home.activity.PanoramaDetailActivity;
import com.pridelio.android.panorama.home.activity.UpDataErrActivity;
import com.pridelio.android.panorama.home.model.HomeListBean;

import java.util.List;

/**
 * One instance serves as the click listener for every row body, so it tells rows apart by tags
 * rather than by captured positions.
 */
public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<HomeListBean> mList;
    /**
     * Each MyViewHolder constructor reassigns this field, and each holder hands the new manager to
     * its own strip first, so the field only holds the most recently created one.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * homeListBean and adapter are overwritten on every bind and hold only the most recently bound
     * row and its strip adapter; nothing reads them outside onBindViewHolder.
     */
    private HomeListBean homeListBean;
    private PhotoDetailAdapter adapter;

    public HomePageAdapter(Context mContext, List<HomeListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder viewHolder, final int i) {
        homeListBean = mList.get(i);
        // Tags are keyed by resource ids so that two values fit on one view; onClick casts them
        // back to int and String, so the keys and types must stay paired.
        viewHolder.llEnterDetail.setTag(R.id.applyStatus, mList.get(i).applyStatus);
        viewHolder.llEnterDetail.setTag(R.id.applyId, mList.get(i).applyId);
        viewHolder.rlvPic.setTag(R.id.applyId, mList.get(i).applyId);
        viewHolder.titleView.setText(mList.get(i).linkerName);
        // An empty or null uploadTime falls back to a zero clock text, so a recycled holder does
        // not keep a previous row's time.
        if (!TextUtils.isEmpty(mList.get(i).uploadTime)) {
            viewHolder.time.setText(mList.get(i).uploadTime);
        } else {
            viewHolder.time.setText("00:00:00");
        }

        // Each known status sets the badge text, frame drawable and text color together; a status
        // outside 0 to 3 leaves all three as the recycled holder last showed them.
        if (mList.get(i).applyStatus == 1) {
            viewHolder.buildingStatus.setText("审核中");
            viewHolder.buildingStatus.setBackgroundResource(R.drawable.shape_blue_frame);
            viewHolder.buildingStatus.setTextColor(Color.parseColor("#1995FF"));
        } else if (mList.get(i).applyStatus == 2) {
            viewHolder.buildingStatus.setText("审核通过");
            viewHolder.buildingStatus.setBackgroundResource(R.drawable.shape_green_frame);
            viewHolder.buildingStatus.setTextColor(Color.parseColor("#12B312"));
        } else if (mList.get(i).applyStatus == 0) {
            viewHolder.buildingStatus.setText("审核失败");
            viewHolder.buildingStatus.setBackgroundResource(R.drawable.shape_red_frame);
            viewHolder.buildingStatus.setTextColor(Color.parseColor("#E64D2E"));
        } else if (mList.get(i).applyStatus == 3) {
            viewHolder.buildingStatus.setText("上传失败");
            viewHolder.buildingStatus.setBackgroundResource(R.drawable.shape_red_frame);
            viewHolder.buildingStatus.setTextColor(Color.parseColor("#E64D2E"));
        }
        // Setting the listener on every bind is harmless because it is the same adapter instance
        // each time.
        viewHolder.llEnterDetail.setOnClickListener(this);
        // A new strip adapter is built on each bind over the record's scenes list, replacing
        // whatever the recycled strip showed.
        adapter = new PhotoDetailAdapter(mContext, homeListBean.scenes);
        viewHolder.rlvPic.setAdapter(adapter);
        adapter.setItem(new PhotoDetailAdapter.IItem() {
            @Override
            public void setOnItem(int position) {
                // The row position is read at tap time rather than captured from i, so it follows
                // the row after inserts or removals; the tapped thumbnail's own position is
                // ignored, and every thumbnail in a row opens the same screen.
                int parentPosition = viewHolder.getParentPosition();
                int applyStatus = mList.get(parentPosition).applyStatus;
                String applyId = mList.get(parentPosition).applyId;
                if (applyStatus == 1) {
                    Intent intent = new Intent(mContext, PanoramaDetailActivity.class);
                    intent.putExtra("applyId", applyId);
                    // The status travels as a string, so a status of 2 becomes the extra "2".
                    intent.putExtra("flag", applyStatus + "");
                    mContext.startActivity(intent);
                } else if (applyStatus == 2) {
                    Intent intent = new Intent(mContext, PanoramaDetailActivity.class);
                    intent.putExtra("applyId", applyId);
                    intent.putExtra("flag", applyStatus + "");
                    mContext.startActivity(intent);
                } else if (applyStatus == 0) {
                    Intent intent = new Intent(mContext, AuditingErrActivity.class);
                    intent.putExtra("applyId", applyId);
                    mContext.startActivity(intent);
                } else if (applyStatus == 3) {
                    Intent intent = new Intent(mContext, UpDataErrActivity.class);
                    intent.putExtra("applyId", applyId);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View view) {
        // Reads the tags written in onBindViewHolder; the int cast unboxes the value, so the tag
        // must be an Integer.
        int applyStatus = (int) view.getTag(R.id.applyStatus);
        String applyId = (String) view.getTag(R.id.applyId);
        if (applyStatus == 1) {
            Intent intent = new Intent(mContext, PanoramaDetailActivity.class);
            intent.putExtra("applyId", applyId);
            intent.putExtra("flag", applyStatus + "");
            mContext.startActivity(intent);
        } else if (applyStatus == 2) {
            Intent intent = new Intent(mContext, PanoramaDetailActivity.class);
            intent.putExtra("applyId", applyId);
            intent.putExtra("flag", applyStatus + "");
            mContext.startActivity(intent);
        } else if (applyStatus == 0) {
            Intent intent = new Intent(mContext, AuditingErrActivity.class);
            intent.putExtra("applyId", applyId);
            mContext.startActivity(intent);
        } else if (applyStatus == 3) {
            Intent intent = new Intent(mContext, UpDataErrActivity.class);
            intent.putExtra("applyId", applyId);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds one row's views and gives its thumbnail strip a horizontal linear layout once, at
     * creation, so later binds only swap the strip's adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;                                //标题
        TextView buildingStatus;                           //建筑审核状态
        TextView time;                                     //生成时间
        RecyclerView rlvPic;                               //图片集合
        LinearLayout llEnterDetail;                        //点击item

        public MyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_building_name);
            buildingStatus = view.findViewById(R.id.tv_building_status);
            time = view.findViewById(R.id.tv_time);
            rlvPic = view.findViewById(R.id.rlv_pic);
            llEnterDetail = view.findViewById(R.id.ll_item_body);
            linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rlvPic.setLayoutManager(linearLayoutManager);
        }

        /**
         * Exposes getAdapterPosition so that the thumbnail callback set in onBindViewHolder can
         * find its row's record.
         */
        public int getParentPosition() {
            return getAdapterPosition();
        }
    }
}
