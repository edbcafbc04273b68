/*
 * Shows shooting notes before a panorama capture and then forwards to a shooting screen. Opening
 * it stores "firstTakePic" as "false" in shared preferences and reads the pictureName,
 * parentPostition and device extras. Tapping ll_shot starts one of two shooting activities, picked
 * by an exact match on device, passes both picture extras on, and finishes this screen. Any other
 * device value makes the tap do nothing.
 */
package com.pridelio.android.panorama.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.pridelio.android.commons.base.BaseActivity;
import com.pridelio.android.panorama.R;
import com.pridelio.android.panorama.common.SharedPreferencesUtils;

import io.reactivex.functions.Consumer;

/**
 *  关于全景照片的事项
 */
public class ShotNoticeActivity extends BaseActivity {

    private Context mContext;
    private TextView tvTiltle;
    private String pictureName;
    private String parentPostition;
    private String device;

    @Override
    public void initView() {
        registerBackEvent();
        tvTiltle=find(R.id.tv_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext=this;
        tvTiltle.setText("拍摄注意");
        // Written each time the screen opens, as the string "false" rather than a boolean.
        SharedPreferencesUtils.setParam(mContext,"firstTakePic","false");
        Intent mIntent=getIntent();
        pictureName = mIntent.getStringExtra("pictureName");
        parentPostition = mIntent.getStringExtra("parentPostition");
        // May be null if the caller omitted it; in that case neither branch in setListener
        // matches.
        device=mIntent.getStringExtra("device");
    }

    @Override
    public void setListener() {
        rxClickById(R.id.ll_shot).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                // The literal is on the left of equals, so a null device simply yields false
                // instead of throwing.
                if ("RICOHTHETAV".equals(device)){
                    Intent intent=new Intent(mContext,ShotViewActivity.class);
                    intent.putExtra("pictureName",pictureName);
                    // String concatenation turns a null parentPostition into the text "null", so
                    // the next screen always gets a non-null string.
                    intent.putExtra("parentPostition",""+parentPostition);
                    mContext.startActivity(intent);
                    // Finishing after the start means going back from the shooting screen skips
                    // this notice.
                    finish();
                }else if("RICOHTHETASC".equals(device)){
                    Intent intent=new Intent(mContext,ShotViewSCActivity.class);
                    intent.putExtra("pictureName",pictureName);
                    intent.putExtra("parentPostition",""+parentPostition);
                    mContext.startActivity(intent);
                    finish();
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shot_notice;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
