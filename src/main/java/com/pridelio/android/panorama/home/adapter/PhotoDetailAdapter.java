/*
 * Shows a record's scenes as named thumbnails and reports a thumbnail tap to an IItem callback
 * that the owner registers with setItem. HomePageAdapter builds one of these for each row, binds
 * it to the row's scenes list and installs a callback that opens a screen for that row. The
 * callback must be set before any thumbnail can be tapped, because the click handler calls it
 * without a null check.
 */
package com.pridelio.android.panorama.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.home.model.ScenesBean;
import com.pridelio.android.panorama.view.CustomRoundAngleImageView;

import java.util.List;

public class PhotoDetailAdapter extends RecyclerView.Adapter<PhotoDetailAdapter.MyViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<ScenesBean> mList;
    /**
     * Package-visible callback that stays null until setItem runs.
     */
    IItem iItem;

    public PhotoDetailAdapter(Context mContext, List<ScenesBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_pic_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int position) {
        viewHolder.textView.setText(mList.get(position).sceneName);
        // An empty or null thumbnailUrl loads the bitmap_default drawable instead, so a recycled
        // cell does not keep an older image.
        if (!TextUtils.isEmpty(mList.get(position).thumbnailUrl)){
            Glide.with(mContext)
                    .load(mList.get(position).thumbnailUrl)
                    .into(viewHolder.imageView);
        }else {
            Glide.with(mContext)
                    .load(mContext.getResources().getDrawable(R.mipmap.bitmap_default))
                    .into(viewHolder.imageView);
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the position captured at bind time; the current owner ignores it and
                // resolves the row itself.
                iItem.setOnItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Left empty; thumbnail taps go through the listener set on each bind above.
     */
    @Override
    public void onClick(View view) {

    }

    class MyViewHolder extends RecyclerView.ViewHolder  {
        CustomRoundAngleImageView imageView;
        TextView textView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_house_img);
            textView = view.findViewById(R.id.tv_house_pic_name);
        }

    }

    public void setItem( IItem iItem){
        this.iItem=iItem;
    }

    /**
     * Callback for a thumbnail tap, receiving the scene's position inside this strip.
     */
    public interface IItem{
        void setOnItem(int position);
    }
}
