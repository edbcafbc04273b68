/*
 * Binds each scene of a group to a thumbnail cell with a name label, for the horizontal strip in
 * BuildingDetailAdapter.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.ScenesBean;

public class BuildingDetailChildAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    public BuildingDetailChildAdapter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_home_pic_list;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder<ScenesBean> {
        private ImageView imageView;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_house_img);
            tvName = itemView.findViewById(R.id.tv_house_pic_name);
        }

        @Override
        protected void bindData(ScenesBean data) {
            // Without a thumbnail URL, the bundled default bitmap is loaded, so a reused holder
            // shows the default image rather than the previous scene's picture.
            if (!TextUtils.isEmpty(data.thumbnailUrl)) {
                Glide.with(mContext).load(data.thumbnailUrl).into(imageView);
            } else {
                Glide.with(mContext).load(mContext.getDrawable(R.mipmap.bitmap_default)).into(imageView);

            }
            // An empty or missing name shows the placeholder "无", so the label is overwritten on
            // every bind.
            if (!TextUtils.isEmpty(data.sceneName)) {
                tvName.setText(data.sceneName);
            } else {
                tvName.setText("无");
            }
        }
    }
}
