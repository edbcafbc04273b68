/*
 * Feeds a scene grid the same way as ItemBuildPhotoAdapter: one cell per ScenesBean with its
 * thumbnail and sceneName, plus a trailing "new" cell. It also adds a delete callback. Each delete
 * icon reports its cell position to the listener given to setOnItemDeleteClickListener.
 * CameraAdapter sets that listener right after it builds the adapter, and the listener is read
 * only when an icon is tapped.
 */
package com.pridelio.android.panorama.camera.adapter;

import android.content.Context;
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

public class ModelAdapter extends BaseAdapter {
    private Context mContext;
    private List<ScenesBean> mList;
    LayoutInflater layoutInflater;
    private CustomRoundAngleImageView mImageView;
    private ImageView deleImage;
    private TextView tvTitle;
    private onItemDeleteListener mOnItemDeleteListener;

    public ModelAdapter(Context mContext, List<ScenesBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The scenes plus the "new" cell; 3 scenes give 4 cells.
        return mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh view is inflated on each call; the view parameter is overwritten, not reused.
        view = layoutInflater.inflate(R.layout.item_build_photo, null);
        mImageView = view.findViewById(R.id.iv_photo);
        deleImage = view.findViewById(R.id.iv_dele);
        tvTitle = view.findViewById(R.id.tv_name);
        // The listener is looked up at tap time, so it has to be set before the first tap, not
        // before getView runs. The "new" cell's icon gets a handler too, but it is hidden below.
        deleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });
        if (position < mList.size()) {
            Glide.with(mContext).load(mList.get(position).thumbnail)
                    .into(mImageView);
            tvTitle.setText(mList.get(position).sceneName);
        } else {
            mImageView.setImageResource(R.mipmap.list_add);
            deleImage.setVisibility(View.GONE);
            tvTitle.setText("新建");
        }
        return view;
    }

    /**
     * Receives the scene index of the tapped delete icon, which is below the scene count because
     * the trailing cell's icon is hidden.
     */
    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
