package com.zensavik.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alretra.zergling.App;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    static final int MAX_SIDE = 1280;

    /**
     * A JPEG of the image at path, no side over MAX_SIDE, in the cache folder; null when the image
     * can't be read or written.
     */
    public static File getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File file = new File(App.getContext().getCacheDir(), "upload.jpeg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
