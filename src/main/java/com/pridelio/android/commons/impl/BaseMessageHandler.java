/*
 * Forwards each send and post call to the one Android Handler held in myHandler. The public
 * constructor wraps the activity in a MyHandler, which holds it weakly and passes each message to
 * the activity's handleMessage while it is alive and not finishing. Calling destory removes all
 * pending callbacks and messages, then clears that weak reference, so nothing still queued reaches
 * the activity afterwards.
 */
package com.pridelio.android.commons.impl;

import android.os.Handler;
import android.os.Message;

import com.pridelio.android.commons.IMessageHandler;
import com.pridelio.android.commons.base.BaseActivity;

import java.lang.ref.WeakReference;

public class BaseMessageHandler implements IMessageHandler<Message> {
    public final Handler myHandler;

    public BaseMessageHandler(BaseActivity baseActivity){
        this(new MyHandler(baseActivity));
    }

    /**
     * Any Handler may be supplied here; destory then only empties its queue, because the weak
     * reference to clear exists only on MyHandler.
     */
    protected BaseMessageHandler(Handler handler){
        myHandler = handler;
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
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        myHandler.postAtTime(runnable, uptimeMillis);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        myHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void sendEmptyMessage(int what) {
        myHandler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessageAtTime(Message message, long uptimeMillis) {
        myHandler.sendMessageAtTime(message, uptimeMillis);
    }

    @Override
    public void sendMessageDelayed(Message message, long delayMillis) {
        myHandler.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void sendMessageDelayed(int what, long delayMillis) {
        // Takes a pooled message with what set.
        myHandler.sendMessageDelayed(myHandler.obtainMessage(what), delayMillis);
    }



    /**
     * Messages go from MyHandler straight to the activity, so this method always throws.
     */
    @Override
    public void handleMessage(Message msg) {
        throw new RuntimeException("这个这里不能调用，要在本Activity里面实现回调");
    }

    @Override
    public void destory() {
        if (myHandler != null){
            // A null token removes every pending callback and message on this handler.
            myHandler.removeCallbacksAndMessages(null);
            if (myHandler instanceof MyHandler) {
                ((MyHandler) myHandler).mActivity.clear();
            }
        }
    }


    public static class MyHandler extends Handler {
        /**
         * Weak, so messages still queued do not keep a destroyed activity from being garbage
         * collected.
         */
        WeakReference<BaseActivity>  mActivity;

        MyHandler(BaseActivity baseActivity) {
            this.mActivity = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message arriving after the activity is collected or while it is finishing is
            // dropped without any call.
            if (mActivity.get()!= null && !mActivity.get().isFinishing()){
                mActivity.get().handleMessage(msg);
            }
        }
    }

}
