/*
 * Checks prefetching by network type and the image provider's path rule. On Wi-Fi, the twelve
 * listed and slide ids get saved contents and listed items get thumbnail URIs. The slide gets a
 * middle image served through the provider. On mobile, nothing is saved. The provider returns
 * files under the pictures folder and refuses a path that climbs out of it.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.persistence.ImageInfoDbIo;
import com.fennotix.gamenews.persistence.NewsContentDbIo;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrefetchTest extends AppTestBase {

    /**
     * These are the news ids the stub server lists or shows as slides; savedContents counts
     * against all twelve.
     */
    static final long[] LISTED_AND_SLIDES = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112};

    /** How many of the ids have their content saved, read on the database thread. */
    static int savedContents() throws Exception {
        // Reads go through the database thread, and a missing row reads as null, which counts as
        // 0.
        return onDbThread(() -> {
            int n = 0;
            for (long id : LISTED_AND_SLIDES) {
                n += NewsContentDbIo.getInstance().read(id) == null ? 0 : 1;
            }
            return n;
        });
    }

    @Test
    public void onWifiContentsAndImagesArePrefetched() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        final MainActivity main = MainActivityTest.startLoaded();
        waitFor(() -> savedContents() == LISTED_AND_SLIDES.length);

        // The list view carries a header, so its adapter is a HeaderViewListAdapter wrapping the
        // news adapter that holds the shown items.
        final List<NewsItem> listed = ((com.fennotix.gamenews.adapter.NewsListAdapter)
                ((android.widget.HeaderViewListAdapter) MainActivityTest.currentList(main)
                        .getRefreshableView().getAdapter()).getWrappedAdapter()).getSrcList();
        waitFor(() -> {
            for (NewsItem item : listed) {
                if (item.getTitleThumbImagePath() == null) {
                    return false;
                }
            }
            return true;
        });
        // The first listed item is id 112, and its thumbnail path is a provider URI rather than a
        // file path.
        assertEquals("content://com.fennotix.gamenews.imageprovider/thumb/112.png",
                listed.get(0).getTitleThumbImagePath());
        final ImageView slide = (ImageView) main.findViewById(R.id.slide_item_image);
        File middle = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "middle/101_m.png");
        // The slide's middle image must exist as a file and also be shown; the check expects the
        // stub image's 32-pixel width.
        waitFor(() -> middle.isFile() && slide.getDrawable().getIntrinsicWidth() == 32);
        assertEquals("content://com.fennotix.gamenews.imageprovider/middle/101_m.png",
                onDbThread(() -> ImageInfoDbIo.getInstance().read("101_m.png").getLocalPath()));
    }

    @Test
    public void offWifiNothingIsPrefetched() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivityTest.startLoaded();
        // There is nothing to wait for here, so the test waits a fixed second before checking that
        // no job saved anything.
        Thread.sleep(1000);
        assertEquals(0, savedContents());
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(0, pictures.list().length);
    }

    @Test
    public void imageProviderOpensPicturesOnly() throws Exception {
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new File(pictures, "thumb").mkdirs();
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/files/p.gamenews.example/thumb/103.png"));
        Files.write(new File(pictures, "thumb/103.png").toPath(), png);
        // secret.txt lies one level above the pictures folder, as the target of the escape
        // attempt.
        Files.write(new File(pictures.getParentFile(), "secret.txt").toPath(), new byte[] {1});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (java.io.InputStream in = resolver.openInputStream(Uri.parse(ImageProvider.CONTENT_URI + "/thumb/103.png"))) {
            assertTrue(java.util.Arrays.equals(png, in.readAllBytes()));
        }
        try {
            // thumb/../../secret.txt climbs from pictures/thumb to pictures and then to its
            // parent, where secret.txt sits; the provider must answer with FileNotFoundException.
            resolver.openInputStream(Uri.parse(ImageProvider.CONTENT_URI + "/thumb/../../secret.txt"));
            fail("a path outside the pictures folder opened");
        } catch (FileNotFoundException expected) {
            // refused
        }
    }
}
