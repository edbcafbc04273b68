/*
 * Fills one group's horizontal strip with scene thumbnails and names, serving as the child adapter
 * that UpPhotoAdapter creates for each row holder. Glide loads each thumbnailUrl, and empty values
 * fall back to the bitmap_default drawable and to placeholder text.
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

public class UpPhotoChildAdapter extends BaseRecyclerAdapter {
    private Context mContext;

    /**
     * The context is kept for Glide and for resolving the fallback drawable.
     */
    public UpPhotoChildAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_pic_list;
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
        protected void bindData(ScenesBean photos) {
            // Both the image and the name are set in every branch, so recycled cells never show a
            // previous scene's image or name.
            if (!TextUtils.isEmpty(photos.thumbnailUrl)) {
                Glide.with(mContext)
                        .load(photos.thumbnailUrl)
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(mContext.getDrawable(R.mipmap.bitmap_default))
                        .into(imageView);
            }
            if (!TextUtils.isEmpty(photos.sceneName)){
                tvName.setText(photos.sceneName);
            }else {
                tvName.setText("无");
            }

        }
    }
}
