/*
 * Binds a list of plain strings, one city name per row, into the item_city_child layout through
 * the BaseRecyclerAdapter layout and view-holder hooks.
 */
package com.pridelio.android.panorama.camera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseRecyclerAdapter;
import com.pridelio.android.panorama.R;

public class CityChildListAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    public CityChildListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_city_child;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder<String> {

        private TextView cityName;

        public ViewHolder(View view) {
            super(view);
            cityName = view.findViewById(R.id.tv_city_name);
        }

        @Override
        protected void bindData(String data) {
            // The string is set as given, with no empty or null check.
            cityName.setText(data);
        }
    }
}
