/*
 * Shows a swipeable gallery of image URLs with a "current/total" status line and a double-tap zoom
 * toggle. When the view is created, it reads the URL list and the starting index from the hosting
 * activity's intent extras, or from the saved state on re-creation. It then hands the list to a
 * GalleryAdapter and selects that index. onSaveInstanceState writes the same two keys back, so a
 * rebuilt fragment resumes at the image that was selected. The loader callbacks replace the
 * adapter's list whenever a loader for this fragment delivers or resets.
 */
package com.fennotix.gamenews.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennotix.common.util.LOG;
import com.fennotix.common.view.ZoomImageView;
import com.fennotix.gamenews.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<String>> {

	public static final String TAG = ImageViewerFragment.class.getSimpleName();
	/**
	 * MessageFormat pattern filled with the one-based position and the list size; the third image
	 * of ten shows as "3/10".
	 */
	protected static final String VIEWER_STATUS_FORMAT = "{0}/{1}";
	private GalleryAdapter mAdapter;
	private TextView viewerStatus;
	private ImageGallery gallery;
	private ArrayList<String> imageList;
	
	public GalleryAdapter getAdapter() {
		return this.mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_viewer, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewerStatus = (TextView) view.findViewById(R.id.image_viewer_status);
		gallery = (ImageGallery) view.findViewById(R.id.image_gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // The detector's double-tap handler acts on whichever item the gallery has selected, not
        // on the tapped coordinates.
        gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));
        mAdapter = new GalleryAdapter(getActivity());
        gallery.setAdapter(mAdapter);
        // Returning false leaves the long press unconsumed.
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                return false;
            }
        });

		Activity activity = getActivity();
		if (activity != null) {
			Bundle data;
			// On first creation the intent extras are used; after re-creation the bundle holds the
			// keys written by onSaveInstanceState. Either bundle must carry a non-null
			// "image_list", since its size is read without a check; a missing "index" reads as 0.
			if (savedInstanceState == null) {
				data = activity.getIntent().getExtras();
			} else {
				data = savedInstanceState;
			}
            imageList = data.getStringArrayList("image_list");
			int index = data.getInt("index");
			mAdapter.setData(imageList);
			gallery.setSelection(index);
            // index is zero-based, so it is shifted by one for display.
            viewerStatus.setText(MessageFormat.format(VIEWER_STATUS_FORMAT, index + 1, imageList.size()));

            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					viewerStatus.setText(MessageFormat.format(VIEWER_STATUS_FORMAT, position + 1, imageList.size()));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			LOG.e(TAG, "activity is null!");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onViewCreated, which makes a save and restore round
		// trip land on the same list and position.
		outState.putStringArrayList("image_list", imageList);
        outState.putInt("index", gallery.getSelectedItemPosition());
	}

	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader");
		return new ImageLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
		Log.d(TAG, "onLoadFinished");
		// setData also marks every position as not yet loaded, so each progress bar shows again
		// until its image arrives.
		mAdapter.setData(data);
	}

	@Override
	public void onLoaderReset(Loader<List<String>> loader) {
		Log.d(TAG, "onLoaderReset");
        // With null, getCount returns 0 and the gallery empties.
        mAdapter.setData(null);
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The single tap is consumed with no other action.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // getSelectedView is dereferenced directly, so a double tap needs a selected item to
            // be present.
            View view = gallery.getSelectedView().findViewById(R.id.item_image);
            if (view instanceof ZoomImageView) {
				ZoomImageView imageView = (ZoomImageView) view;
				// toggle between minimum and maximum zoom
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
            } else {
                LOG.e(TAG, "error view " + view);
            }
            return true;
        }
    }
}
