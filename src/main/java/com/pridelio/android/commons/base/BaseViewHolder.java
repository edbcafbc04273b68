package com.pridelio.android.commons.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of HolderBaseAdapter: inflates the row and tags it with itself, so a recycled row
 * gives its holder back through getTag().
 */
public class BaseViewHolder {

    public BaseViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        View convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        convertView.setTag(this);
    }
}
