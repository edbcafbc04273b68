package com.pridelio.android.commons.impl;

import android.os.Handler;
import android.os.Message;

import com.pridelio.android.commons.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * The fragment twin of BaseMessageHandler: messages reach the Fragment's handleMessage.
 */
public class BaseFragmentMessageHandler extends BaseMessageHandler {

    public BaseFragmentMessageHandler(BaseFragment baseFragment) {
        super(new FragmentHandler(baseFragment));
    }

    /**
     * Holds the Fragment weakly so queued messages do not keep it alive.
     */
    static class FragmentHandler extends Handler {
        final WeakReference<BaseFragment> mFragment;

        FragmentHandler(BaseFragment baseFragment) {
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
