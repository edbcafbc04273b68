/*
 * Feeds a photo grid with one cell per ItemBuildPhotoBean, showing its picture loaded by Glide and
 * its name, plus one trailing "new" cell with an add icon and no delete icon. getCount reports the
 * list size plus one, and getView decides by position which kind of cell to build.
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
import com.pridelio.android.panorama.camera.model.ItemBuildPhotoBean;
import com.pridelio.android.panorama.view.CustomRoundAngleImageView;

import java.util.List;

public class ItemBuildPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<ItemBuildPhotoBean> picData;
    private CustomRoundAngleImageView mImageView;
    private ImageView deleImage;
    private TextView tvTitle;
    //填充器
    LayoutInflater layoutInflater;

    public ItemBuildPhotoAdapter(Context context, List<ItemBuildPhotoBean> picData) {
        this.context = context;
        this.picData = picData;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 获取数据集中项目的数量
     */
    @Override
    public int getCount() {
        // The extra count is the "new" cell; an empty list gives 1.
        return picData.size()+1;
    }

    /**
     * 获取与特定位置关联的数据项
     */
    @Override
    public Object getItem(int position) {
        // Positions index picData directly; the trailing "new" cell has no entry of its own in the
        // list.
        return picData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取与position索引位置对应的View对象（经过填充后的布局对象）
     *
     * @param position    位置索引
     * @param convertView 缓存View
     * @param parent      父组件
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the three view
        // fields refer only to the most recently built cell.
        View view = layoutInflater.inflate(R.layout.item_build_photo, null);
        mImageView = view.findViewById(R.id.iv_photo);
        deleImage = view.findViewById(R.id.iv_dele);
        tvTitle = view.findViewById(R.id.tv_name);
        // With 2 photos, positions 0 and 1 show photos and position 2 is the "new" cell.
        if (position < picData.size()) {
            Glide.with(context).load(picData.get(position).pictureUrl).into(mImageView);
            tvTitle.setText(picData.get(position).pictureName);
        } else {
            mImageView.setImageResource(R.mipmap.list_add);
            deleImage.setVisibility(View.GONE);
            tvTitle.setText("新建");
        }
        return view;
    }
}
