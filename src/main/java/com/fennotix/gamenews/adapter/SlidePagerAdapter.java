/*
 * Builds each slide page on demand in instantiateItem and keeps its ViewHolder in viewHolderArray
 * by position until destroyItem removes it. Outside code can therefore reach the image views of
 * the pages that exist now. The image is the first middle image, or the first thumb when no middle
 * images exist. A local path is shown directly; otherwise the first url is loaded through the
 * slide image fetcher of the container's context, which must be a MainActivity.
 */
package com.fennotix.gamenews.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.gamenews.MainActivity;
import com.fennotix.gamenews.R;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsItem;

import java.util.List;

/**
 * The pages of a category's slide header: each shows its item's middle image (else its thumb),
 * from the local path once downloaded, else fetched by the main screen's slide image fetcher.
 */
public class SlidePagerAdapter extends PagerAdapter {

	private List<NewsItem> slideList;
	/**
	 * Keyed by page position. Only pages that are currently instantiated have an entry.
	 */
	private SparseArray<ViewHolder> viewHolderArray = new SparseArray<ViewHolder>();

	public SlidePagerAdapter(List<NewsItem> slideList) {
		this.slideList = slideList;
	}

	public List<NewsItem> getSlideList() {
		return slideList;
	}

	public SparseArray<ViewHolder> getViewHolderArray() {
		return viewHolderArray;
	}

	@Override
	public int getCount() {
		return slideList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.item_slide_child, container, false);
		final ViewHolder holder = new ViewHolder();
		holder.slideImage = (ImageView) view.findViewById(R.id.slide_item_image);
		viewHolderArray.put(position, holder);

		NewsItem item = slideList.get(position);
		List<ImageInfo> imgList = item.getMiddleImageInfoList();
		// A null or empty middle list falls back to the thumbs. When both are missing, the page
		// stays blank.
		if (imgList == null || imgList.isEmpty()) {
			imgList = item.getThumbImageInfoList();
		}
		if (imgList != null && !imgList.isEmpty()) {
			ImageInfo image = imgList.get(0);
			if (image.getLocalPath() != null) {
				holder.slideImage.setImageURI(Uri.parse(image.getLocalPath()));
			} else if (!image.getUrlList().isEmpty()) {
				// The cast holds only while the pager sits in a MainActivity; any other context
				// throws ClassCastException.
				FileFetcher fetcher = ((MainActivity) container.getContext()).getSlideImageFetcher();
				fetcher.loadFile(image.getUrlList().get(0), new FileFetcher.FileCompletedListener() {
					@Override
					public void onComplete(Object data, String path) {
						// A null path means no file came back, and the page keeps no image.
						if (path != null) {
							holder.slideImage.setImageURI(Uri.parse(path));
						}
					}
				});
			}
		}
		container.addView(view);
		// The page view itself is the key object, and isViewFromObject compares it by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		viewHolderArray.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public class ViewHolder {
		private ImageView slideImage;

		public ImageView getSlideImage() {
			return slideImage;
		}
	}
}
