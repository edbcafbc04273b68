package com.pridelio.android.panorama.theta360.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the JPEG frames of the camera's live preview, a multipart/x-mixed-replace stream. A frame
 * starts at its start marker (FF D8) and is as long as its part's Content-Length says.
 */
public class MJpegInputStream extends DataInputStream {
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)Content-Length:\\s*(\\d+)");

    public MJpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * The next frame, or null at the end of the stream.
     */
    public Bitmap readMJpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = 0;
        int b;
        while ((b = read()) != -1 && !(previous == 0xFF && b == 0xD8)) {
            header.write(b);
            previous = b;
        }
        if (b == -1) {
            return null;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        Matcher length = CONTENT_LENGTH.matcher(header.toString("US-ASCII"));
        length.find();
        byte[] rest = new byte[Integer.parseInt(length.group(1)) - 2];
        readFully(rest);
        frame.write(rest);
        byte[] data = frame.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
