/*
 * Loads images for ImageViews on a pool of two threads and delivers the decoded bitmap on the main
 * thread. doLoadRemoteImage and doLoadLocalImage wrap the work in a Load and pass it to start.
 * start shows the placeholder, records the load in pending as the view's current one, and queues
 * it. When a load ends, its result is posted to the main looper, and the listener hears of it only
 * while pending still holds that same load for the view, so a newer load or cancelWork makes the
 * older result drop. Remote images are first fetched into cachePath, then decoded with decode.
 */
package com.alretra.zergling.sunny.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alretra.zergling.sunny.HttpUtil;
import com.alretra.zergling.sunny.threadpool.AbstractCommand;
import com.alretra.zergling.sunny.threadpool.SortType;
import com.alretra.zergling.sunny.threadpool.TaskPriority;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载与文件缓存：远程图片下载到缓存目录，解码在后台线程，结果在主线程交给 listener
 */
public class CacheWorker {

    /**
     * The prefix of each cached file's name, before the URL's hash.
     */
    protected String tag;
    /**
     * True drops a downloaded file once it is decoded, so nothing stays in the cache.
     */
    protected boolean cleanCache = true;

    /**
     * Supplies the resources each BitmapDrawable is built with.
     */
    private final Context context;
    private final String cachePath;
    /**
     * Loads run in the order they were asked for when true, newest first otherwise.
     */
    private final String sortType;
    /**
     * At most two threads, both kept alive. The queue is unbounded, so execute never rejects for a
     * full queue, and PriorityBlockingQueue hands out its Loads in their natural order as
     * AbstractCommand compares them.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());
    /**
     * Runs each finished load's callback on the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The load that each view waits for; a load whose view has moved on to another is dropped.
     */
    private final Map<ImageView, Load> pending = new WeakHashMap<ImageView, Load>();

    /**
     * sortType is kept and passed, with the UI_NORM priority, to every Load's AbstractCommand.
     */
    public CacheWorker(Context context, String cachePath, boolean sortASC) {
        this.context = context;
        this.cachePath = cachePath;
        this.sortType = SortType.setFIFO(sortASC);
    }

    public static class Builder {
        int width;
        int height;
        /**
         * A drawable resource shown while the image loads; 0, the default, shows none.
         */
        int loadingImage;

        /**
         * The largest size to decode to; 0 leaves that side as it is.
         */
        public Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder setLoadingImage(int resId) {
            loadingImage = resId;
            return this;
        }
    }

    public void doLoadRemoteImage(final String url, ImageView view, Builder params, BaseLoadListener listener) {
        // The name joins tag, the URL's hashCode in hex and the URL's length, so two URLs share a
        // file only if both hash and length match; e.g. a 30-character URL with tag "img" gets
        // "img_<hex>_30".
        final File file = new File(cachePath, tag + "_" + Integer.toHexString(url.hashCode()) + "_" + url.length());
        listener.onStart(view, url);
        start(new Load(view, params, listener) {
            @Override
            Bitmap load() throws Exception {
                // A file already present is decoded without a download, which happens only when
                // cleanCache is false or another load is still between its fetch and its delete.
                if (!file.exists()) {
                    // This runs on a pool thread, not on the main thread.
                    listener.onStartDownloading();
                    // A non-200 answer yields null and so onError; an IOException from fetch
                    // reaches run's catch with the same outcome.
                    if (!HttpUtil.fetch(url, file)) {
                        return null;
                    }
                }
                Bitmap bitmap = decode(file.getPath(), params);
                if (cleanCache) {
                    file.delete();
                }
                return bitmap;
            }
        });
    }

    /**
     * handler: a download's progress, which a file already on the device does not have; it stays
     * unused here.
     */
    public void doLoadLocalImage(final String path, ImageView view, Builder params, IDownloadHandler handler,
                                 BaseLoadListener listener) {
        listener.onStart(view, path);
        start(new Load(view, params, listener) {
            @Override
            Bitmap load() {
                return decode(path, params);
            }
        });
    }

    /**
     * A load still waiting for this view never reaches it.
     */
    public void cancelWork(ImageView view) {
        // Removing the entry is what drops the result: the posted callback then finds another
        // load, or none, and returns.
        Load load;
        synchronized (pending) {
            load = pending.remove(view);
        }
        if (load != null) {
            // executor.remove takes the load out only while it is still queued; one already
            // running finishes its work, but its result is discarded.
            executor.remove(load);
        }
    }

    private void start(Load load) {
        if (load.params.loadingImage != 0) {
            load.view.setImageResource(load.params.loadingImage);
        }
        Load old;
        synchronized (pending) {
            // The load is recorded before execute, so it finds itself in pending when it finishes,
            // even if it ends at once.
            old = pending.put(load.view, load);
        }
        if (old != null) {
            // The replaced load never runs if it is still queued; if it is already running, its
            // result is dropped when it arrives.
            executor.remove(old);
        }
        executor.execute(load);
    }

    /**
     * The image at path, halved until no side is over the builder's size; null when it can't be
     * read.
     */
    public static Bitmap decode(String path, Builder params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size; for an unreadable file the sizes stay -1, the loop
        // below does not run, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while a bounded side is still over its limit; e.g. 4000×3000
        // with 1280×1280 goes 1, 2, 4, since 4000/2 = 2000 is still over and 4000/4 = 1000 is not,
        // giving about 1000×750.
        while ((params.width > 0 && options.outWidth / sample > params.width)
                || (params.height > 0 && options.outHeight / sample > params.height)) {
            sample *= 2;
        }
        // New options turn inJustDecodeBounds off, so the second call decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    abstract class Load extends AbstractCommand {
        final ImageView view;
        final Builder params;
        final BaseLoadListener listener;

        Load(ImageView view, Builder params, BaseLoadListener listener) {
            super(sortType, TaskPriority.UI_NORM.ordinal());
            this.view = view;
            this.params = params;
            this.listener = listener;
        }

        abstract Bitmap load() throws Exception;

        @Override
        public void run() {
            // Any exception from load leaves null, which reaches the listener as onError.
            Bitmap bitmap = null;
            try {
                bitmap = load();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        // A load that is no longer current for its view ends here without telling
                        // its listener.
                        if (pending.get(view) != Load.this) {
                            return;
                        }
                        pending.remove(view);
                    }
                    if (result == null) {
                        listener.onError();
                    } else {
                        // drawtype is always 0 here.
                        listener.onFinish(view, new BitmapDrawable(context.getResources(), result), params, 0);
                    }
                }
            });
        }
    }
}
