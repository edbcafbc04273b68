/*
 * Supplies the cells of one group's picture grid: one cell per scene showing its thumbnail, name
 * and delete icon, followed by a single add cell. A delete tap reports the cell position to the
 * listener set through setOnItemDeleteClickListener, which AuditingErrModelAdapter uses to confirm
 * the deletion and post the removal.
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

public class AuditingErrModelChildAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference, so scenes added to or removed from that list show on
     * the next redraw.
     */
    private List<ScenesBean> picData;
    private CustomRoundAngleImageView mImageView;
    private ImageView deleImage;
    private TextView tvTitle;
    LayoutInflater layoutInflater;
    private onItemDeleteListener mOnItemDeleteListener;

    public AuditingErrModelChildAdapter(Context context, List<ScenesBean> picList) {
        super();
        this.context = context;
        this.picData = picList;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // one extra cell for the "add" entry
        return picData.size() + 1;
    }

    /**
     * Valid only for positions below picData.size(); the add cell at index size has no backing
     * scene.
     */
    @Override
    public Object getItem(int position) {
        return picData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the mImageView,
        // deleImage and tvTitle fields only point at the most recently built cell.
        View view = layoutInflater.inflate(R.layout.item_build_photo, null);
        mImageView = view.findViewById(R.id.iv_photo);
        deleImage = view.findViewById(R.id.iv_dele);
        tvTitle = view.findViewById(R.id.tv_name);
                // Attached on every cell, including the add cell, whose icon is hidden below. The
                // listener must be registered before any delete icon can be tapped.
                deleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemDeleteListener.onDeleteClick(position);
                    }
                });
        if (position < picData.size()) {
            // thumbnailUrl is preferred; when it is empty, the thumbnail field is handed to Glide
            // instead.
            if(!TextUtils.isEmpty(picData.get(position).thumbnailUrl)){
                Glide.with(context).load(picData.get(position).thumbnailUrl).into(mImageView);
            }else {
                Glide.with(context).load(picData.get(position).thumbnail).into(mImageView);
            }

            tvTitle.setText(picData.get(position).sceneName);
        } else {
            mImageView.setImageResource(R.mipmap.list_add);
            deleImage.setVisibility(View.GONE);
            tvTitle.setText("新建");
        }
        return view;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
