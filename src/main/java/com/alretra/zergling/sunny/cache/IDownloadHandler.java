package com.alretra.zergling.sunny.cache;

import android.graphics.Bitmap;

/**
 * 下载任务结果处理
 */
public interface IDownloadHandler {

    /**
     * 任务开始
     */
    void onStart();

    /**
     * 下载进度
     *
     * @param percent
     */
    void onProgress(int percent);


    /**
     * 下载完成
     */
    void onFinish();

    /**
     * 下载出错
     */
    void onError();
    
    /**
     * 非文件缓存
     * @param bitmap
     */
    void onFinishNoFile(Bitmap bitmap);

}
