package com.pridelio.android.commons.impl;

import com.pridelio.android.commons.IFinishable;

/**
 * Where each BaseActivity joins on create and leaves on finish. Nothing in the app reads the open
 * screens from here (PageManager keeps them), so it holds none.
 */
public class FinishableStack {

    public static void putFinishList(IFinishable finishable) {
    }

    public static void removeFromFinishList(IFinishable finishable) {
    }
}
