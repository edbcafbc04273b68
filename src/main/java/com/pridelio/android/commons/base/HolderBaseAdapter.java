/*
 * List adapter that reuses a view holder per row: getView builds a BaseViewHolder from
 * getItemLayoutRes for a fresh row or reads it back from the recycled view's tag, then leaves
 * binding to bindView. Ids are positions, and count and items come straight from the list passed
 * in.
 */
package com.pridelio.android.commons.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class HolderBaseAdapter<T extends  List> extends BaseAdapter{
    protected  T mDatas;
    protected  Context context;

    protected HolderBaseAdapter(Context context,T datas){
        super();
        this.context = context;
        this.mDatas = datas;
    }

    /**
     * 返回Item布局的id
     * @return
     */
    public abstract int getItemLayoutRes();

    /**
     * 创建View
     * @param position
     * @param convertView
     * @param parent
     * @param viewHolder
     * @return
     */
    public abstract View bindView(final int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder);

    @Override
    public int getCount() {
        // Reads the list live, so its changes show after notifyDataSetChanged.
        return mDatas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;

        if (convertView == null) {
            holder = new BaseViewHolder(context, parent, getItemLayoutRes(), position);
        } else {
            // Recycled rows must carry their BaseViewHolder as the tag, or this cast fails.
            holder = (BaseViewHolder) convertView.getTag();
        }

        return bindView(position,convertView,parent,holder);
    }
}
