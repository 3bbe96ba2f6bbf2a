/*
 * Offers static entry points that load remote or local images into an ImageView through one shared
 * CacheWorker instance. init builds that instance once, pointing it at the img_cache folder with
 * tag "temp", ascending sort and cleanCache turned off. Every other static method reads instance,
 * so init must run first. Each load call builds or takes a CacheWorker.Builder sized to the view's
 * current width and height, usually adds the default loading resource, then hands off to
 * doLoadRemoteImage or doLoadLocalImage. The init, load and cancel methods are synchronized on the
 * class, so setup and dispatch run one at a time.
 */
package com.alretra.zergling.sunny;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.alretra.zergling.sunny.cache.BaseLoadListener;
import com.alretra.zergling.sunny.cache.CacheWorker;
import com.alretra.zergling.sunny.util.FileUtil;

/**
 * 图片加载
 */
public class ImageLoader extends CacheWorker {

    /**
     * Drawable resource id shown while loading; it is 0 until setDefaultLoading sets it.
     */
    private int loadingResource;

    private static ImageLoader instance;

    @TargetApi(12)
    public ImageLoader(Context _context, String tag, String cachePath,
                       boolean sortASC) {
        super(_context, cachePath, sortASC);

        this.tag = tag;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their Context.
     */
    public static synchronized ImageLoader init(Context _context) {
        if (instance == null) {
            String path = getCacheFolder(_context.getApplicationContext());
            instance = new ImageLoader(_context, "temp", path, true);
            instance.cleanCache = false;
        }
        return instance;
    }

    /**
     * 加载网络图片
     *
     * @param url
     * @param imageView
     * @param listener
     */
    public static synchronized void loadRemote(String url, ImageView imageView, BaseLoadListener listener) {
        // Invalid URLs are dropped silently: no builder is made and the listener is never called.
        if (URLUtil.isValidUrl(url)) {
            // Width and height are read now, so a view not yet laid out passes 0 for both.
            CacheWorker.Builder builder = new CacheWorker.Builder(imageView.getWidth(), imageView.getHeight())
                    .setLoadingImage(instance.loadingResource);
            instance.doLoadRemoteImage(url, imageView, builder, listener);
        }
    }

    /**
     * Uses the caller's builder as given, without adding the default loading image.
     */
    public static synchronized void loadRemote(String url, ImageView imageView, CacheWorker.Builder builder) {
        if (URLUtil.isValidUrl(url))
            instance.doLoadRemoteImage(url, imageView, builder, new BaseLoadListener());
    }

    /**
     * 加载网络图片
     *
     * @param url
     * @param imageView
     */
    public static synchronized void loadRemote(String url, ImageView imageView) {
        if (URLUtil.isValidUrl(url))
            loadRemote(url, imageView, new BaseLoadListener());
    }

    /**
     * 加载本地图片
     *
     * @param imagePath
     * @param imageView
     */
    public static synchronized void loadLocal(String imagePath,
                                              ImageView imageView) {
        CacheWorker.Builder builder = new CacheWorker.Builder(imageView.getWidth(), imageView.getHeight())
                .setLoadingImage(instance.loadingResource);

        instance.doLoadLocalImage(imagePath, imageView, builder, null,
                new BaseLoadListener());
    }

    public static synchronized void cancel(ImageView view) {
        instance.cancelWork(view);
    }

    /**
     * 加载本地图片
     *
     * @param imagePath
     * @param imageView
     */
    public static synchronized void loadLocal(String imagePath,
                                              ImageView imageView, CacheWorker.Builder builder) {
        // setLoadingImage replaces any loading image the caller put on builder with the shared
        // default.
        instance.doLoadLocalImage(imagePath, imageView, builder.setLoadingImage(instance.loadingResource), null,
                new BaseLoadListener());
    }


    /**
     * 加本地图片
     *
     * @param imagePath
     * @param imageView
     */
    public static synchronized void loadLocal(String imagePath,
                                              ImageView imageView, BaseLoadListener listener) {
        CacheWorker.Builder builder = new CacheWorker.Builder(imageView.getWidth(), imageView.getHeight())
                .setLoadingImage(instance.loadingResource);

        instance.doLoadLocalImage(imagePath, imageView, builder, null, listener);
    }

    public static String getCacheFolder(Context mContext) {
        return FileUtil.getCacheFolder(mContext, "img_cache")
                .getAbsolutePath();
    }

    /**
     * Not synchronized and writes through instance directly, so init must have run; returns the
     * shared instance.
     */
    public static ImageLoader setDefaultLoading(int resid) {
        instance.loadingResource = resid;
        return instance;
    }

}
