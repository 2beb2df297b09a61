package com.fennotix.gamenews.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the image list that the viewer screen was started with ("image_list").
 */
public class ImageLoader extends AsyncTaskLoader<List<String>> {

	private final Activity activity;

	public ImageLoader(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public List<String> loadInBackground() {
		return activity.getIntent().getStringArrayListExtra("image_list");
	}
}
