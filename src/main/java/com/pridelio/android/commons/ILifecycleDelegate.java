/*
 * Lifecycle hooks for resume and pause, plus destory to release held references.
 */
package com.pridelio.android.commons;

/**
 * 自定义LifecycleDelegate实现
 */
public interface ILifecycleDelegate {

    /**
     * 调用这个method会释放对象资源引用
     */
    void destory();

    void resume();
    
    void pause();

}
