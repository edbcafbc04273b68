/*
 * Shows each group as a titled row with a horizontal strip of its scene thumbnails. Each holder
 * receives its own BuildingDetailChildAdapter and horizontal LinearLayoutManager once, when it is
 * created. Each bind then feeds that adapter the group's scenes.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.PanoramaGroups;

public class BuildingDetailAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    public BuildingDetailAdapter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_panorama_detail_list;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder(view);
        // A new child adapter for each holder created, which bindData fills for that holder's row.
        holder.adapter = new BuildingDetailChildAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        return holder;
    }

    class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder<PanoramaGroups> {
        private TextView buildingName;
        private BuildingDetailChildAdapter adapter;
        /**
         * Horizontal strip of the group's pictures; its layout manager is set in createViewHolder
         * and its adapter in bindData.
         */
        private RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            buildingName = itemView.findViewById(R.id.tv_building_name);
            recyclerView = itemView.findViewById(R.id.rlv_pic);
        }

        @Override
        protected void bindData(PanoramaGroups data) {
            buildingName.setText(data.groupName);
            // scenes must not be null. With an empty list, the strip's adapter is neither set nor
            // updated, so the strip keeps whatever this holder showed before.
            if (data.scenes.size()>0){
                adapter.setData(data.scenes);
                recyclerView.setAdapter(adapter);
            }

        }
    }
}
