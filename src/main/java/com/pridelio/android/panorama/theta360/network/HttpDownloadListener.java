package com.pridelio.android.panorama.theta360.network;

/**
 * Progress of a file download, called on the downloading thread: the total size first (when the
 * camera sends it), then the size of each chunk read.
 */
public interface HttpDownloadListener {

    void onTotalSize(long totalSize);

    void onDataReceived(int size);
}
