/*
 * Sets left and right insets for RecyclerView items from the item's adapter position modulo 4,
 * with dp values converted to pixels through DimenUtil.
 */
package com.pridelio.android.panorama.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridelio.android.commons.util.DimenUtil;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
private Context mContext;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = DimenUtil.dip2px(mContext, 5);
        // Position 5 gives 5 % 4 = 1, so 5dp left and 2.5dp right; positions 0 and 3 get no left
        // inset and 7.5dp right. A view with no adapter position (-1) gives -1 in Java, matches no
        // branch and leaves outRect as passed in.
        if (parent.getChildAdapterPosition(view) % 4 == 0) {
            outRect.left = 0;
            outRect.right = DimenUtil.dip2px(mContext, 7.5f);
        } else if (parent.getChildAdapterPosition(view) % 4 == 1) {
            outRect.left = space;
            outRect.right = DimenUtil.dip2px(mContext, 2.5f);
        } else if (parent.getChildAdapterPosition(view) % 4 == 2) {
            outRect.left = space;
            outRect.right = DimenUtil.dip2px(mContext, 2.5f);
        } else if(parent.getChildAdapterPosition(view) % 4 == 3) {
            outRect.left = 0;
            outRect.right = DimenUtil.dip2px(mContext, 7.5f);
        }

    }
}
