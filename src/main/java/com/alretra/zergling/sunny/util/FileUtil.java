/*
 * File helpers: an existence check, and a named cache folder placed under external storage when it
 * is mounted with enough free space, otherwise under the app's internal cache directory, and
 * created if missing.
 */
package com.alretra.zergling.sunny.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具类<br>
 */
public class FileUtil {

	public static boolean isFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 根据名称获取缓存目录
	 */
	public static File getCacheFolder(Context mContext, String folderName) {
		File folder;
		// 如果有SD卡读取SD卡的缓存目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			folder = Environment.getExternalStorageDirectory();
			// 保证文件夹的有存储容量空间，否则保存到系统缓存目录
			if (folder.getUsableSpace() < 10 * 1024 * 1024) {
				folder = mContext.getCacheDir();
			}
		} else {
			folder = mContext.getCacheDir(); // 获取系统缓存目录
		}
		File cacheFileDir = new File(folder, folderName);
		if (!cacheFileDir.exists()) {
			// mkdir creates only the final folder, not any missing parents.
			cacheFileDir.mkdir();
		}
		return cacheFileDir;
	}
}
