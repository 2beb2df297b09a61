/*
 * Opens the image viewer from an article and checks its gallery. tapImage acts as the page's
 * script would: it scans the loaded HTML for img tags, hands each src with its index to the
 * js2java bridge, asks the bridge to view one image, and returns the intent that was started. The
 * test then checks the position text and the loaded bitmap, that a late load for another position
 * leaves the shown image alone, double-tap zoom in and out, and that the position survives
 * recreation.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennotix.common.view.ZoomImageView;
import com.fennotix.gamenews.imageviewer.GalleryAdapter;
import com.fennotix.gamenews.imageviewer.ImageGallery;
import com.fennotix.gamenews.imageviewer.ImageViewerActivity;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImageViewerTest extends AppTestBase {

    /** Plays android.js: hands each image of the page to js2java, then taps the one at index. */
    static Intent tapImage(DetailActivity detail, int index) throws Exception {
        String page = DetailActivityTest.pageOf(detail);
        WebView webView = (WebView) detail.findViewById(R.id.ss_webview);
        Object bridge = shadowOf(webView).getJavascriptInterface("js2java");
        // The bridge's class is only known at run time through the WebView shadow, so its methods
        // are looked up by reflection.
        Method load = bridge.getClass().getMethod("to_load_image", String.class, String.class, String.class);
        // Only src values in double quotes that come directly after "<img " are matched, in page
        // order.
        Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
        for (int i = 0; image.find(); i++) {
            // Each image is passed its index as a string, with an empty third argument.
            load.invoke(bridge, Integer.toString(i), image.group(1), "");
        }
        bridge.getClass().getMethod("view_images", String.class).invoke(bridge, Integer.toString(index));
        return shadowOf(detail).getNextStartedActivity();
    }


    @Test
    public void articleImageOpensTheGallery() throws Exception {
        DetailActivity detail = DetailActivityTest.openSlide(MainActivityTest.startLoaded());

        // Index 1 is the second of the article's two images, so the status must read 2/2.
        Intent viewer = tapImage(detail, 1);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ActivityController<ImageViewerActivity> controller =
                Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup();
        final ImageViewerActivity activity = controller.get();
        final TextView status = (TextView) activity.findViewById(R.id.image_viewer_status);
        assertEquals("2/2", status.getText().toString());
        final ImageGallery gallery = (ImageGallery) activity.findViewById(R.id.image_gallery);
        // The selected item's progress bar is gone once its image has loaded, and the image is
        // then expected to be 16 px wide.
        waitFor(() -> gallery.getSelectedView() != null
                && gallery.getSelectedView().findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ZoomImageView image = (ZoomImageView) gallery.getSelectedView().findViewById(R.id.item_image);
        assertEquals(16, image.getDrawable().getIntrinsicWidth());
        // a load for the first image, still pending when this view was bound to the second, ends
        final String[] first = new String[1];
        // Loads the first image's file through the shared fetcher and waits for the path it
        // reports back.
        MyApp.getContentImageFetcher().loadFile(viewer.getStringArrayListExtra("image_list").get(0),
                (data, path) -> first[0] = path);
        waitFor(() -> first[0] != null);
        android.graphics.drawable.Drawable shown = image.getDrawable();
        ((GalleryAdapter) gallery.getAdapter()).new ImageCompletedListener(0, image,
                (android.widget.ProgressBar) gallery.getSelectedView().findViewById(R.id.progressbar)).onComplete(null, first[0]);
        assertSame(shown, image.getDrawable());

        // The first double tap zooms to the maximum. The one-second sleep separates the two
        // gestures, and the second double tap returns to the minimum zoom.
        doubleTap(gallery);
        assertEquals(image.getMaxZoom(), image.getScale(), 0.001f);
        SystemClock.sleep(1000);
        doubleTap(gallery);
        assertEquals(image.getMiniZoom(), image.getScale(), 0.001f);

        // Selecting position 0 changes the status to 1/2, and recreating the activity keeps that
        // position.
        gallery.setSelection(0);
        waitFor(() -> "1/2".equals(status.getText().toString()));
        controller.recreate();
        TextView recreated = (TextView) controller.get().findViewById(R.id.image_viewer_status);
        assertEquals("1/2", recreated.getText().toString());
    }
}
