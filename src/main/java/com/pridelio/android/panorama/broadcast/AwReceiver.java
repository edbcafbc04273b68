/*
 * Sends each received broadcast on by its action. An intent whose action equals
 * AwBroadCast.RefreshHomePage goes to RefreshHomePage, which does nothing here, so a subclass that
 * overrides it does the refresh.
 */
package com.pridelio.android.panorama.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器基类
 */
public class AwReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(AwBroadCast.RefreshHomePage)){
            RefreshHomePage(context,intent);
        }
    }

    /**
     * 刷新首页数据
     * @param context
     * @param intent
     */
    public void RefreshHomePage(Context context,Intent intent){


    }
}
