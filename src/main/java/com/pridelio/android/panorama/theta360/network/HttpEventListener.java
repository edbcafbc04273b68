package com.pridelio.android.panorama.theta360.network;

/**
 * Callbacks of a camera command that finishes later (a shot, a delete). They may arrive on any
 * thread.
 */
public interface HttpEventListener {

    /**
     * True when the camera is done with the command, false while it is still working on it.
     */
    void onCheckStatus(boolean newStatus);

    /**
     * A new file was made; latestCapturedFileId is its absolute file URL.
     */
    void onObjectChanged(String latestCapturedFileId);

    void onCompleted();

    void onError(String errorMessage);
}
