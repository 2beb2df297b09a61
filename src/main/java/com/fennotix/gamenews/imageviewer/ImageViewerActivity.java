package com.fennotix.gamenews.imageviewer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows an article's images ("image_list", starting at "index") in ImageViewerFragment.
 */
public class ImageViewerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ImageViewerFragment()).commit();
		}
	}
}
