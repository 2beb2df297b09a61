/*
 * Runs database reads and writes for categories, news lists, news content, image info and single
 * news items on whichever looper it was built with. It dispatches on the message's what code. Save
 * and update codes take their data in obj, write it and reply with nothing. Load codes take in obj
 * a weak reference to the handler that should get the answer, read the data, then send it back in
 * a new message with the same what code. The weak reference lets a screen that has already gone
 * away be collected, so no reply is sent.
 */
package com.fennotix.gamenews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.persistence.CategoryItemDbIo;
import com.fennotix.gamenews.persistence.ImageInfoDbIo;
import com.fennotix.gamenews.persistence.NewsContentDbIo;
import com.fennotix.gamenews.persistence.NewsItemDbIo;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;

public class DbIoHandler extends Handler {

	public static final String TAG = DbIoHandler.class.getSimpleName();
	
	public DbIoHandler() {
		super();
	}

	public DbIoHandler(Callback callback) {
		super(callback);
	}

	public DbIoHandler(Looper looper) {
		super(looper);
	}

	public DbIoHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch(what) {
		case BaseActivity.MSG_GLOBAL_LOAD_CATEGORY_LIST:
		{
			LOG.i(TAG, "To load category list.");
			
			// The reply target may be null or already collected; in both cases the read still runs
			// but no reply is sent.
			WeakReference<Handler> handlerRef = (WeakReference<Handler>) msg.obj;
			CategoryItemDbIo itemDbIo = CategoryItemDbIo.getInstance();
			List<CategoryItem> list = itemDbIo.readWholeItems();	
			
			Message rtnMsg = new Message();
			rtnMsg.what = what;
			rtnMsg.obj = list;
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					handler.sendMessage(rtnMsg);
				}
			}
			break;
		}
		case BaseActivity.MSG_GLOBAL_SAVE_CATEGORY_LIST:
		{
			List<CategoryItem> list = (List<CategoryItem>) msg.obj;
			// The list must not be null, since its size is logged before anything is written.
			LOG.i(TAG, "To save category list " + list.size());
			
			CategoryItemDbIo itemDbIo = CategoryItemDbIo.getInstance();
			// Stored categories are cleared first, so the given list replaces them instead of
			// being merged with them.
			itemDbIo.clearRelatedItems();
			itemDbIo.writeWholeItems(list);
			
			break;
		}
		case BaseActivity.MSG_GLOBAL_LOAD_NEWS_LIST:
		{
			// arg1: category id, arg2: item count; offset and update time come from the data bundle
			WeakReference<Handler> handlerRef = (WeakReference<Handler>) msg.obj;
			int categoryId = msg.arg1;
			int count = msg.arg2;
			// Without a data bundle the read starts at offset 0 with update time 0.
			int offset = 0;
			long offsetUpdatedTime = 0;
			Bundle bundle = msg.peekData();
			if (bundle != null) {
				offset = bundle.getInt("offset");
				offsetUpdatedTime = bundle.getLong("updatetime");
			}
			
			String infoStr = MessageFormat.format(
					"To load news list with categoryId {0} and offset {1}.", 
					categoryId, offset);
			LOG.i(TAG, infoStr);
			
			NewsItemDbIo itemDbIo = NewsItemDbIo.getInstance();
			List<NewsItem> list = itemDbIo.readWholeItems(categoryId, count, offset, offsetUpdatedTime);	
			
			Message rtnMsg = new Message();
			rtnMsg.what = what;
			rtnMsg.obj = list;
			// The category id is echoed back in arg1 so the receiver can tell which category the
			// list belongs to.
			rtnMsg.arg1 = categoryId;
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					handler.sendMessage(rtnMsg);
				}
			}
			break;
		}
		case BaseActivity.MSG_GLOBAL_SAVE_NEWS_LIST:
		{
			List<NewsItem> newsList = (List<NewsItem>) msg.obj;
			LOG.i(TAG, "To save news list " + newsList.size());
			
			int categoryId = msg.arg1;
			NewsItemDbIo itemDbIo = NewsItemDbIo.getInstance();
			itemDbIo.writeWholeItems(newsList, categoryId, false);
			
			break;
		}
		case BaseActivity.MSG_GLOBAL_LOAD_NEWS_CONTENT:
		{
			WeakReference<Handler> handlerRef = (WeakReference<Handler>) msg.obj;
			// With no bundle the content is read for id 0.
			long newsId = 0;
			Bundle bundle = msg.peekData();
			if (bundle != null) {
				newsId = bundle.getLong("newsid");
			}
			
			String infoStr = MessageFormat.format(
					"To load content with newsid {0}.", 
					newsId);
			LOG.i(TAG, infoStr);
			
			NewsContentDbIo itemDbIo = NewsContentDbIo.getInstance();
			NewsContent item = itemDbIo.read(newsId);	
			
			Message rtnMsg = new Message();
			rtnMsg.what = what;
			rtnMsg.obj = item;
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					handler.sendMessage(rtnMsg);
				}
			}
			break;
		}
		case BaseActivity.MSG_GLOBAL_SAVE_NEWS_CONTENT:
		{
			NewsContent item = (NewsContent) msg.obj;
			LOG.i(TAG, "To save news content with newsid " + item.getNewsId());
			
			NewsContentDbIo itemDbIo = NewsContentDbIo.getInstance();
			itemDbIo.write(item);
			
			break;
		}
		case BaseActivity.MSG_GLOBAL_SAVE_IMAGE_INFO:
		{
			ImageInfo item = (ImageInfo) msg.obj;
			LOG.i(TAG, "To save image info uri " + item.getUri());
			
			ImageInfoDbIo itemDbIo = ImageInfoDbIo.getInstance();
			itemDbIo.insertOrUpdate(item);
			
			break;
		}
		case BaseActivity.MSG_GLOBAL_UPDATE_NEWS_ITEM:
		{
			NewsItem newsItem = (NewsItem) msg.obj;
			LOG.i(TAG, "To update news item " + newsItem.getNewsId());
			
			NewsItemDbIo itemDbIo = NewsItemDbIo.getInstance();
			itemDbIo.update(newsItem);
			
			break;
		}
		case BaseActivity.MSG_GLOBAL_LOAD_NEWS_ITEM:
		{
			WeakReference<Handler> handlerRef = (WeakReference<Handler>) msg.obj;
			Bundle bundle = msg.peekData();
			// Without a bundle nothing is read and no reply is sent at all.
			if (bundle == null) {
				break;
			}
			
			long newsId = bundle.getLong("newsid");
			String infoStr = MessageFormat.format(
					"To load news item with id {0}.", 
					newsId);
			LOG.i(TAG, infoStr);
			
			NewsItemDbIo itemDbIo = NewsItemDbIo.getInstance();
			NewsItem item = itemDbIo.readWholeItem(newsId);	
			
			Message rtnMsg = new Message();
			rtnMsg.what = what;
			rtnMsg.obj = item;
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					handler.sendMessage(rtnMsg);
				}
			}
			break;
		}	
		}
	}

}
