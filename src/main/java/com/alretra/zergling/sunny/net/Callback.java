/*
 * Result callbacks for network requests: Callback delivers a typed result or an error, specialized
 * for String, Bitmap, InputStream and JSONObject; ProgressCallback and DownloadCallback stand
 * alone with their own methods.
 */
package com.alretra.zergling.sunny.net;

import android.graphics.Bitmap;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface Callback<Result> {

    void onFinish(Result result);

    void onError();

    interface StringCallback extends Callback<String> {}

    interface BitmapCallback extends Callback<Bitmap> {}

    interface ProgressCallback {

        void onProgress(int percent);
    }

    interface DownloadCallback {

        void onSuccess();

        void onFailure();
    }

    interface StreamCallback extends Callback<InputStream> {}

    interface JSONCallback extends Callback<JSONObject> {}
}
