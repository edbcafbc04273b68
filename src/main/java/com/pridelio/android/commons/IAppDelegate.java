package com.pridelio.android.commons;

/**
 * 程序的生命周期代理
 */
public interface IAppDelegate {

    /**
     * 程序进入前台
     */
    void applicationDidEnterForeground();

    /**
     * 程序进入后台
     */
    void applicationDidEnterBackground();

}
