package com.pridelio.android.commons.impl;

import android.os.Handler;
import android.os.Message;

import com.pridelio.android.commons.IMessageHandler;
import com.pridelio.android.commons.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * The fragment twin of BaseMessageHandler: messages reach the Fragment's handleMessage.
 */
public class BaseFragmentMessageHandler implements IMessageHandler<Message> {
    public final MyHandler myHandler;

    public BaseFragmentMessageHandler(BaseFragment baseFragment){
        myHandler = new MyHandler(baseFragment);
    }

    @Override
    public void sendMessage(Message message) {
        myHandler.sendMessage(message);
    }

    @Override
    public void post(Runnable runnable) {
        myHandler.post(runnable);
    }

    @Override
    public void postAtTime(Runnable runnable, long l) {
        myHandler.postAtTime(runnable, l);
    }

    @Override
    public void postDelayed(Runnable runnable, long l) {
        myHandler.postDelayed(runnable, l);
    }

    @Override
    public void sendEmptyMessage(int i) {
        myHandler.sendEmptyMessage(i);
    }

    @Override
    public void sendMessageAtTime(Message message, long l) {
        myHandler.sendMessageAtTime(message, l);
    }

    @Override
    public void sendMessageDelayed(Message message, long l) {
        myHandler.sendMessageDelayed(message, l);
    }

    @Override
    public void sendMessageDelayed(int i, long l) {
        myHandler.sendMessageDelayed(myHandler.obtainMessage(i), l);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are handled by the Fragment, so this always throws.
        throw new RuntimeException("这个这里不能调用，要在本Fragment里面实现回调");
    }

    @Override
    public void destory() {
        myHandler.removeCallbacksAndMessages(null);
        myHandler.mFragment.clear();
    }

    /**
     * Holds the Fragment weakly so queued messages do not keep it alive.
     */
    public static class MyHandler extends Handler {
        WeakReference<BaseFragment> mFragment;

        MyHandler(BaseFragment baseFragment) {
            this.mFragment = new WeakReference<>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the Fragment is collected or detached, so getActivity()
            // is never null in its handleMessage.
            BaseFragment fragment = mFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.handleMessage(msg);
            }
        }
    }
}
