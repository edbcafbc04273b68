/*
 * Lists BuildNameBean entries by linkerName for the user to pick from. A tap on a row's layout is
 * reported to an OnItemClickListener with the row's adapter position and the tapped view. The
 * listener is copied into each holder when the holder is created, so setOnItemClickListener must
 * be called before the list creates its rows; holders made earlier keep the old value. Each row's
 * item view also carries its linkerName as its tag.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.BuildNameBean;

public class SelectBuildAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public SelectBuildAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        // The listener is copied at creation, so a later setOnItemClickListener reaches only
        // holders created after it.
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_building_child;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    class ViewHolder extends BaseViewHolder<BuildNameBean> implements View.OnClickListener {
        private TextView buildingName;
        private RelativeLayout relativeLayout;
        OnItemClickListener mOnItemClickListener;

        public ViewHolder(View view) {
            super(view);
            buildingName = view.findViewById(R.id.tv_building_name);
            relativeLayout = view.findViewById(R.id.rl_building);
            relativeLayout.setOnClickListener(this);
        }

        @Override
        protected void bindData(BuildNameBean buildingNameBean) {
            // The tag is set even when linkerName is empty, so it may hold null or an empty
            // string.
            itemView.setTag(buildingNameBean.linkerName);
            // An empty name skips setText, leaving the text the recycled holder last showed.
            if (!TextUtils.isEmpty(buildingNameBean.linkerName)) {
                buildingName.setText(buildingNameBean.linkerName);
            }
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the row's place at tap time rather than the place it
                // was bound at.
                mOnItemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
