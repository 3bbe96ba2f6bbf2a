package com.alretra.zergling.sunny.cache;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * The default listener: puts the loaded image on its view and ignores the other steps.
 */
public class BaseLoadListener implements OnSetImageListener {

    @Override
    public void onStartDownloading() {
    }

    @Override
    public void onStart(ImageView view, String imgUrl) {
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinish(ImageView imageView, BitmapDrawable resultBitmap, CacheWorker.Builder params, int drawtype) {
        imageView.setImageDrawable(resultBitmap);
    }

    @Override
    public void onLoadGIF(String path) {
    }
}
