// Stand-in for the Luban image compressor (top.zibin.luban): on a background thread, re-encodes each
// image larger than ignoreBy KB as a smaller JPEG in the cache dir; smaller or filtered-out files are
// handed on as they are. onStart, then one onSuccess or onError per file, all on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Luban {
    private static final int MAX_SIDE = 4096;
    /** One image at a time, so that several large photos are never decoded together. */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "luban");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final List<File> files = new ArrayList<>();
    /**
     * Stays 0 unless ignoreBy is called, so any non-empty file is re-encoded; Luban itself skips
     * files up to 100 KB by default.
     */
    private int ignoreByKb;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        files.add(file);
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreByKb = kb;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** Returns at once; the results arrive later on the main thread. */
    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        for (final File file : files) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    File result = null;
                    Throwable error = null;
                    try {
                        result = compress(file);
                    } catch (Throwable e) {
                        error = e;
                    }
                    final File done = result;
                    final Throwable failed = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failed != null) {
                                listener.onError(failed);
                            } else {
                                listener.onSuccess(done);
                            }
                        }
                    });
                }
            });
        }
    }

    private File compress(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        if (file.length() <= ignoreByKb * 1024L
                || (predicate != null && !predicate.apply(file.getAbsolutePath()))) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves the scale until the longer side fits 4096, e.g. 10000 px gives inSampleSize 4,
        // 2500 px; Luban uses its own sizing rule.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        File out = File.createTempFile("luban_", ".jpg", context.getCacheDir());
        OutputStream stream = new FileOutputStream(out);
        try {
            // Quality 80 here; Luban writes JPEG at quality 60.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        if (out.length() >= file.length()) {
            // re-encoding did not make it smaller: hand on the original
            out.delete();
            return file;
        }
        return out;
    }
}
