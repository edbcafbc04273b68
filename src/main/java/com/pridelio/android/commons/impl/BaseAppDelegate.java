/*
 * Implements both app lifecycle callbacks as empty methods that subclasses may override.
 */
package com.pridelio.android.commons.impl;

import com.pridelio.android.commons.IAppDelegate;

/**
 * 应用全局代理
 */
public class BaseAppDelegate implements IAppDelegate {

    @Override
    public void applicationDidEnterForeground() {

    }

    @Override
    public void applicationDidEnterBackground() {
    }
}
