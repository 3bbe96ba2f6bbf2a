/*
 * Covers ImageLoader's remote and local loads. A remote load first shows the default drawable. It
 * then sets an image from a file in an img_cache folder whose size matches CareServer's upload,
 * and with the server stopped a second load of the same address comes from that file. For local
 * files, a cancelled load keeps the loading drawable while a load started after it still
 * completes.
 */
package com.zensavik;

import android.widget.ImageView;

import com.alretra.zergling.sunny.ImageLoader;
import com.zensavik.stub.CareServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageLoaderTest extends AppTest {

    /**
     * The uploads base comes from a system property set outside this class.
     */
    private static final String PHOTO = System.getProperty("zensavik.uploads") + "photo.png";

    @Test
    public void remoteImageIsCachedAndSet() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadRemote(PHOTO, view);
        assertEquals(R.drawable.pic_default, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitFor(() -> loadedFrom(view) != null);
        File cached = new File(loadedFrom(view));
        assertEquals("img_cache", cached.getParentFile().getName());
        assertEquals(CareServer.upload("photo.png").length, cached.length());

        // the second load reads the cache: no server needed
        CareServer.stop();
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadRemote(PHOTO, again);
        waitFor(() -> cached.getPath().equals(loadedFrom(again)));
    }

    @Test
    public void localImageLoadingImageAndCancel() throws Exception {
        String path = new File("stubs/uploads/cert.png").getAbsolutePath();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadLocal(path, view);
        waitFor(() -> path.equals(loadedFrom(view)));

        // A loading image distinct from the default shows whether the cancelled view was touched
        // after cancel.
        ImageLoader.setDefaultLoading(R.mipmap.off);
        ImageView cancelled = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadLocal(path, cancelled);
        ImageLoader.cancel(cancelled);
        ImageView control = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadLocal(path, control);
        waitFor(() -> path.equals(loadedFrom(control)));
        // Once the control finishes, the loader has worked through the queue; the extra sleep
        // gives any late result for the cancelled view time to arrive.
        Thread.sleep(200);
        waitFor(() -> true);
        // Restores the default loading image so later tests see pic_default again.
        ImageLoader.setDefaultLoading(R.drawable.pic_default);
        assertEquals(R.mipmap.off, shadowOf(cancelled.getDrawable()).getCreatedFromResId());
        assertTrue(loadedFrom(cancelled) == null);
    }
}
