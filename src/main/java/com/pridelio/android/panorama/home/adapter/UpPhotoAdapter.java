/*
 * Shows PanoramaGroups as rows that reuse the home list layout with the status and time views
 * hidden, and shows each group's scenes in a horizontal strip. createViewHolder gives each holder
 * its own UpPhotoChildAdapter and a horizontal layout manager. bindData then fills that child
 * adapter with the group's scenes and attaches it. A group with a null scenes list leaves the
 * strip untouched.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.PanoramaGroups;

public class UpPhotoAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;

    public UpPhotoAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        // Each holder keeps its own child adapter and strip.
        viewHolder.adapter = new UpPhotoChildAdapter(mContext);
        // The field is overwritten for each holder; each strip keeps the manager it is given here.
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
        return viewHolder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_list;
    }

    class ViewHolder extends BaseViewHolder<PanoramaGroups> {
        private TextView tvBuildingName;
        private TextView tvStatus;
        private TextView tvTime;
        private UpPhotoChildAdapter adapter;
        private RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvBuildingName = itemView.findViewById(R.id.tv_building_name);
            tvStatus = itemView.findViewById(R.id.tv_building_status);
            tvTime = itemView.findViewById(R.id.tv_time);
            recyclerView = itemView.findViewById(R.id.rlv_pic);
            // Status and time are hidden once at creation, because this list never fills them.
            tvStatus.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);

        }

        @Override
        protected void bindData(PanoramaGroups photos) {
            // An empty group name leaves the previous text in place.
            if (!TextUtils.isEmpty(photos.groupName)) {
                tvBuildingName.setText(photos.groupName);
            }
            // A null scenes list skips both steps, so a recycled strip keeps showing the previous
            // group's scenes.
            if (photos.scenes !=null){
                // Reuses the holder's own child adapter, so no new adapter is built on each bind.
                adapter.setData(photos.scenes);
                recyclerView.setAdapter(adapter);
            }

        }
    }
}
