package com.zensavik.manager;

import android.graphics.Bitmap;

import com.alretra.zergling.App;
import com.alretra.zergling.sunny.cache.CacheWorker;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    static final int MAX_SIDE = 1280;

    /**
     * A JPEG of the image at path, no side over MAX_SIDE, in the cache folder; null when the image
     * can't be read or written.
     */
    public static File getCompressedBitmap(String path) {
        Bitmap bitmap = CacheWorker.decode(path, new CacheWorker.Builder(MAX_SIDE, MAX_SIDE));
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
