/*
 * Binds PanoramaListBean items into rows of item_panoramal_list through the shared
 * BaseRecyclerAdapter, which takes the layout id and the view holder from the two hooks below.
 * Each row shows a name, falling back to placeholder text when the name is empty. It also shows a
 * picture loaded by Glide, falling back to the bitmap_default drawable when no picture is given.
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
import com.pridelio.android.panorama.home.model.PanoramaListBean;

public class PanoramaListAdapter extends BaseRecyclerAdapter {
    private Context mContext;

    public PanoramaListAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_panoramal_list;
    }

    class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder<PanoramaListBean> {
        private ImageView ivPic;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        protected void bindData(PanoramaListBean panoramaListBean) {
            if (!TextUtils.isEmpty(panoramaListBean.name)) {
                tvName.setText(panoramaListBean.name);
            } else {
                tvName.setText("无");
            }
            if (!TextUtils.isEmpty(panoramaListBean.picture)) {
                Glide.with(mContext)
                        .load(panoramaListBean.picture)
                        .into(ivPic);
            } else {
                Glide.with(mContext)
                        .load(mContext.getDrawable(R.mipmap.bitmap_default))
                        .into(ivPic);
            }
        }
    }
}
