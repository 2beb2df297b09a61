/*
 * Fills recycled news rows from the adapter's list, using the main activity both to inflate rows
 * and to format the comment count text. The thumbnail is hidden when an item has no usable thumb
 * url. Otherwise a stored local path is shown directly, and when there is none the first url of
 * the first thumb goes to the activity's thumb fetcher.
 */
package com.fennotix.gamenews.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotix.gamenews.MainActivity;
import com.fennotix.gamenews.R;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsItem;

import java.util.List;

/**
 * The news list of a category: title, source, comment count and thumbnail. A downloaded thumbnail
 * shows from its local path, else the main screen's thumb fetcher loads it from its url.
 */
public class NewsListAdapter extends BaseAdapter {

	private MainActivity activity;
	private List<NewsItem> srcList;

	public NewsListAdapter(MainActivity activity, List<NewsItem> srcList) {
		this.activity = activity;
		this.srcList = srcList;
	}

	public List<NewsItem> getSrcList() {
		return srcList;
	}

	public void setSrcList(List<NewsItem> srcList) {
		this.srcList = srcList;
	}

	@Override
	public int getCount() {
		return srcList == null ? 0 : srcList.size();
	}

	@Override
	public Object getItem(int position) {
		return srcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return srcList.get(position).getNewsId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_news, parent, false);
		}
		NewsItem item = srcList.get(position);
		((TextView) convertView.findViewById(R.id.text_news_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.text_news_src)).setText(item.getSourceLabel());
		((TextView) convertView.findViewById(R.id.text_news_comment_count)).setText(
				activity.getString(R.string.news_item_comment_count_format, item.getCommentCount()));
		ImageView thumb = (ImageView) convertView.findViewById(R.id.image_item_news_top);
		List<ImageInfo> thumbList = item.getThumbImageInfoList();
		// A thumbnail needs at least one thumb image with at least one url. Without one, the view
		// is hidden and its tag cleared so a reused row keeps no tag from its previous item.
		if (thumbList == null || thumbList.isEmpty() || thumbList.get(0).getUrlList().isEmpty()) {
			thumb.setTag(null);
			thumb.setVisibility(View.GONE);
		} else {
			thumb.setVisibility(View.VISIBLE);
			String localPath = item.getTitleThumbImagePath();
			if (localPath != null) {
				// The tag is set to the local path, and the image is shown straight from that
				// path.
				thumb.setTag(localPath);
				thumb.setImageURI(Uri.parse(localPath));
			} else {
				// Only the first url of the first thumb image is passed, together with the image
				// view itself.
				activity.getImageThumbFetcher().loadImage(thumbList.get(0).getUrlList().get(0), thumb);
			}
		}
		return convertView;
	}
}
