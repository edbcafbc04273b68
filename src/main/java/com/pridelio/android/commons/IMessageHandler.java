/*
 * Handler-style contract over a message type T: post runnables, send messages now, delayed or at
 * an uptime, and receive them in handleMessage. destory ends it.
 */
package com.pridelio.android.commons;

/**
 * handler的标准实现
 */
public interface IMessageHandler<T> {

    void post(Runnable r);

    void postAtTime(Runnable r, long uptimeMillis);

    void postDelayed(Runnable r, long delayMillis);

    void sendEmptyMessage(int what);

    void sendMessage(T msg);
    
    void sendMessageDelayed(T msg, long delayMillis);

    /**
     * Sends a message built only from the what code.
     */
    void sendMessageDelayed(int what, long delayMillis);

    void sendMessageAtTime(T msg, long uptimeMillis);

    /**
     * 处理Handle事件
     *
     * @param msg
     */
    void handleMessage(T msg);

    void destory();

}
