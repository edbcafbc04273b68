package com.pridelio.android.commons.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are getLayoutId() inflated with the parent's context. Holders are
 * made only by the subclass's createViewHolder, once per row view, and bind item position of data.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
    private List<T> data = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    protected abstract int getLayoutId();

    protected abstract BaseViewHolder createViewHolder(View view);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract static class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bindData(T data);
    }
}
