package com.pridelio.android.panorama.theta360.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Shows the live preview: a thread reads the frames of the source while playing and the view
 * shows the latest. stopPlay() pauses and keeps the source, play() goes on with it. setSource may
 * be called from any thread, with null to stop the frames; the source it replaces is closed, by
 * the reading thread when one runs.
 */
public class MJpegView extends ImageView {

    private MJpegInputStream mSource;
    private boolean mPlaying;
    private Thread mThread;

    public MJpegView(Context context) {
        super(context);
    }

    public MJpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void play() {
        mPlaying = true;
        startReading();
    }

    public synchronized void stopPlay() {
        mPlaying = false;
    }

    public synchronized void setSource(MJpegInputStream source) {
        if (mThread == null && mSource != null && mSource != source) {
            close(mSource);
        }
        mSource = source;
        startReading();
    }

    private void startReading() {
        if (mThread != null || !mPlaying || mSource == null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames();
            }
        });
        mThread.start();
    }

    private void readFrames() {
        MJpegInputStream source = null;
        while (true) {
            synchronized (this) {
                if (source != null && source != mSource) {
                    close(source);
                }
                if (!mPlaying || mSource == null) {
                    mThread = null;
                    return;
                }
                source = mSource;
            }
            Bitmap frame = null;
            try {
                frame = source.readMJpegFrame();
            } catch (IOException e) {
                // the stream broke; it is dropped like one that ended
            }
            if (frame == null) {
                synchronized (this) {
                    if (mSource == source) {
                        mSource = null;
                    }
                }
                continue;
            }
            final Bitmap shown = frame;
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(shown);
                }
            });
        }
    }

    private static void close(MJpegInputStream source) {
        try {
            source.close();
        } catch (IOException e) {
            // nothing more to read from it
        }
    }
}
