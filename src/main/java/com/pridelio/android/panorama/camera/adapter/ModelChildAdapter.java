/*
 * Feeds a list or grid with one cell per ScenesBean plus a final add cell. getView inflates a
 * fresh item_build_photo view for each position. Scene cells load the thumbnail with Glide and
 * show the scene name. The trailing cell shows the list_add image and hides its delete icon. A tap
 * on a delete icon goes to the listener set through setOnItemDeleteClickListener, along with that
 * cell's position.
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

public class ModelChildAdapter extends BaseAdapter {
    private Context mContext;
    private List<ScenesBean> mList;
    /**
     * These hold only the views from the most recent getView call, and each call overwrites them.
     */
    private CustomRoundAngleImageView mImageView;
    private ImageView deleImage;
    LayoutInflater layoutInflater;
    private onItemDeleteListener mOnItemDeleteListener;
    private TextView tvTitle;
    public ModelChildAdapter(Context context, List<ScenesBean> list) {
        mContext = context;
        mList = list;
        layoutInflater=LayoutInflater.from(context);
    }

    // one extra trailing cell for the "new" entry
    @Override
    public int getCount() {
        return mList.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // Only positions below mList.size() have a backing scene, because the trailing add cell
        // maps to no element.
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so every call builds a new view.
        View inflate = layoutInflater.inflate(R.layout.item_build_photo, null);

        mImageView = inflate.findViewById(R.id.iv_photo);
        deleImage = inflate.findViewById(R.id.iv_dele);
        tvTitle = inflate.findViewById(R.id.tv_name);
        deleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured per cell. With three scenes, tapping the delete icon on
                // the third cell reports 2.
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });
        // With three scenes, getCount is 4: positions 0 to 2 show scenes and position 3 takes the
        // else branch.
        if (position  < mList.size()) {
            Glide.with(mContext).load(mList.get(position).thumbnail).into(mImageView);
            tvTitle.setText(mList.get(position).sceneName);
        } else {
            mImageView.setImageResource(R.mipmap.list_add);
            deleImage.setVisibility(View.GONE);
            tvTitle.setText("新建");
        }
        return inflate;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }
}
