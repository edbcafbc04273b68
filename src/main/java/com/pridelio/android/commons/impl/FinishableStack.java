package com.pridelio.android.commons.impl;

import com.pridelio.android.commons.IFinishable;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open: each BaseActivity joins on create and leaves on finish.
 */
public class FinishableStack {
    private static final List<IFinishable> finishList = new ArrayList<>();

    public static void putFinishList(IFinishable finishable) {
        finishList.add(finishable);
    }

    public static void removeFromFinishList(IFinishable finishable) {
        finishList.remove(finishable);
    }
}
