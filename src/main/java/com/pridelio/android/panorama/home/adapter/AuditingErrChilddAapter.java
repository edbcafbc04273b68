/*
 * Feeds one group's scenes into a grid and always adds one extra tile at the end that acts as an
 * "add" button. Each scene tile loads its thumbnail with Glide and shows its name. The tile's
 * delete icon reports the tile index through onItemDeleteListener, which the owner must register.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.view.CustomRoundAngleImageView;

import java.util.List;

public class AuditingErrChilddAapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    private Context context;
    private List<ScenesBean> picData;
    private CustomRoundAngleImageView mImageView;
    private ImageView deleImage;
    private TextView tvTitle;
    /**
     * Must be set through setOnItemDeleteClickListener before any delete icon is tapped, because
     * the click calls it with no null check.
     */
    private onItemDeleteListener mOnItemDeleteListener;

    public AuditingErrChilddAapter(Context context, List<ScenesBean> picData) {
        this.context = context;
        this.picData = picData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the scene count, for the add tile, so an empty list still shows one tile.
        return picData.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return picData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored. The three view
        // fields therefore only refer to the row built most recently.
        view = layoutInflater.inflate(R.layout.item_build_photo, null);
        mImageView = view.findViewById(R.id.iv_photo);
        deleImage = view.findViewById(R.id.iv_dele);
        tvTitle = view.findViewById(R.id.tv_name);
        deleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener.onDeleteClick(i);
            }
        });
        if (i<picData.size()){
            // A remote thumbnailUrl is preferred, and when it is empty the local thumbnail value
            // is loaded instead.
            if (!TextUtils.isEmpty(picData.get(i).thumbnailUrl)){
                Glide.with(context).load(picData.get(i).thumbnailUrl).into(mImageView);
            }else{
                Glide.with(context).load(picData.get(i).thumbnail).into(mImageView);
            }
            tvTitle.setText(picData.get(i).sceneName);
        }else{
            mImageView.setImageResource(R.mipmap.list_add);
            deleImage.setVisibility(View.GONE);
            tvTitle.setText("新建");
        }

        return view;
    }
    public void setOnItemDeleteClickListener(onItemDeleteListener itemDeleteClickListener) {
        this.mOnItemDeleteListener = itemDeleteClickListener;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }
}
