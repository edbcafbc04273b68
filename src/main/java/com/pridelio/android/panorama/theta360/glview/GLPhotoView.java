package com.pridelio.android.panorama.theta360.glview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pridelio.android.panorama.theta360.model.Photo;
import com.pridelio.android.panorama.theta360.model.RotateInertia;

/**
 * Stand-in for the OpenGL viewer that maps the panorama on a sphere: a plain view that shows the
 * Photo's bitmap flat. The rotate inertia is ignored.
 */
public class GLPhotoView extends ImageView {

    public GLPhotoView(Context context) {
        super(context);
    }

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexture(Photo texture) {
        setImageBitmap(texture.getPhoto());
    }

    public void setmRotateInertia(RotateInertia rotateInertia) {
    }
}
