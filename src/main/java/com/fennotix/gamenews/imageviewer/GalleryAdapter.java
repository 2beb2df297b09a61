package com.fennotix.gamenews.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.common.bitmap.ImageCacheManager;
import com.fennotix.common.util.LOG;
import com.fennotix.common.view.ZoomImageView;
import com.fennotix.gamenews.MyApp;
import com.fennotix.gamenews.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter over a list of image URLs. It remembers, per position, whether a bitmap has been shown,
 * so a rebound view knows whether to show its progress bar.
 */
public class GalleryAdapter extends BaseAdapter {

	public static final String TAG = GalleryAdapter.class.getSimpleName();
	private Context context;
	private List<String> srcItems;
	private ImageCacheManager imageCache;
	private SparseBooleanArray imageLoadedFlagArray;

	/**
	 * Every position from 0 to size-1 is marked not loaded. For a null or empty list nothing is
	 * marked, and getCount reports 0.
	 */
	public void setData(List<String> data) {
		this.srcItems = data;
		if (srcItems != null && !srcItems.isEmpty()) {
			for (int i = 0; i < srcItems.size(); ++i) {
				imageLoadedFlagArray.put(i, false);
			}
		}
		notifyDataSetChanged();
	}

	public GalleryAdapter(Context context) {
		this.context = context;
		this.imageCache = ImageCacheManager.getInstance(context);
		imageLoadedFlagArray = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return this.srcItems != null ? this.srcItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.srcItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_image_viewer_child, null);
			holder.imgView = (ZoomImageView) convertView
					.findViewById(R.id.item_image);
			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set from the flag every time, because a recycled convertView may still
		// carry the state of another position.
		if (imageLoadedFlagArray.get(position)) {
			holder.progressbar.setVisibility(View.GONE);
		} else {
			holder.progressbar.setVisibility(View.VISIBLE);
		}
		// The image view remembers the position it shows now, so a load still pending for an
		// earlier position leaves it alone.
		holder.imgView.setTag(position);
		String imageUrl = srcItems.get(position);
		if (imageUrl != null) {
			FileFetcher fileFetcher = MyApp.getContentImageFetcher();
			// A load is requested on every bind, even for positions already flagged. The listener
			// sets the bitmap again when it completes.
			fileFetcher.loadFile(imageUrl,
					new GalleryAdapter.ImageCompletedListener(position,
							holder.imgView, holder.progressbar));
		}
		return convertView;
	}

	public class ViewHolder {
		protected ZoomImageView imgView;
		protected ProgressBar progressbar;
	}
	
	/**
	 * The views are held weakly, so a pending load does not keep a detached view alive. If a view
	 * has been collected, or now shows another position, the result is dropped.
	 */
	public class ImageCompletedListener implements FileFetcher.FileCompletedListener {
		private int position;
		private WeakReference<ZoomImageView> imgViewRef;
		private WeakReference<ProgressBar> progressbarRef;
		
		public ImageCompletedListener(int position,
				ZoomImageView imgView, ProgressBar progressbar) {
			this.position = position;
			this.imgViewRef = new WeakReference<ZoomImageView>(imgView);
			this.progressbarRef = new WeakReference<ProgressBar>(progressbar);
		}

		@Override
		public void onComplete(Object data, String uriPath) {
			if (uriPath != null) {
				ZoomImageView imgView = imgViewRef.get();
				if (imgView != null && Integer.valueOf(position).equals(imgView.getTag())) {
					try {
						// The bitmap is taken from the cache using the path part of uriPath. The
						// data argument is not used.
						Bitmap bmp = imageCache.get(Uri.parse(uriPath).getPath());
						if (bmp != null) {
							imgView.setImageBitmap(bmp);
							// Every completion for the view's current position hides its progress
							// bar: a view bound again while the first load ran gets its bitmap from a
							// later one.
							imageLoadedFlagArray.put(position, true);
							ProgressBar progressbar = progressbarRef.get();
							if (progressbar != null) {
								progressbar.setVisibility(View.GONE);
							}
						}
					} catch (IOException e) {
						LOG.e(TAG, e);
					}
				}
			}
		}
	}
}
