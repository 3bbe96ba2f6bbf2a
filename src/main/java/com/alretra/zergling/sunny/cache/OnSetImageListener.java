/*
 * Callbacks an image load reports to: downloading start, start with view and URL, progress
 * percent, error, finished drawable with its Builder and draw type, and GIF path.
 */
package com.alretra.zergling.sunny.cache;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public interface OnSetImageListener {

    void onStartDownloading();

    void onStart(ImageView view, String imgUrl);

    void onProgress(int percent);

    void onError();

    void onFinish(ImageView imageView, BitmapDrawable resultBitmap,
                  CacheWorker.Builder params, int drawtype);

    void onLoadGIF(String path);

}
