/*
 * Handles each incoming intent on IntentService's worker thread. It reads the "newsid" extra and
 * fetches that item through Communication.getPushNewsItem. The item is then handed, as a
 * one-element list, to the app's database I/O handler for saving, after which DetailActivity opens
 * on it. A null item, a network failure or a JSON failure is logged, and nothing is saved or
 * shown.
 */
package com.fennotix.gamenews.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;

import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.BaseActivity;
import com.fennotix.gamenews.DetailActivity;
import com.fennotix.gamenews.MyApp;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.protocol.Communication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

// 消息处理服务例程
public class NewsItemParserService extends IntentService {

    public static final String TAG = NewsItemParserService.class.getSimpleName();

    public NewsItemParserService() {
        super(TAG);
    }

    /**
     * Lets a caller name the worker thread; the no-argument form uses TAG.
     */
    public NewsItemParserService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which is still passed on to the fetch.
        long newsId = intent.getLongExtra("newsid", 0);
        LOG.i(TAG, "newsId " + Long.toString(newsId));
        process(newsId);
    }

    private void process(long newsId) {
        try {
            NewsItem item = Communication.getPushNewsItem(newsId);
            if (item != null) {
                List<NewsItem> list = new ArrayList<>();
                list.add(item);
                // The save message carries the list in obj and the item's tag id in arg1. It is
                // queued before the activity starts.
                sendSaveNewsListMsg(list, item.getTagId());
                loadNewsDetail(item);
            }

        } catch (ClientProtocolException e) {
            LOG.e(TAG, e);
        } catch (IOException e) {
            LOG.e(TAG, e);
        } catch (JSONException e) {
            LOG.e(TAG, e);
        }
    }

    private boolean sendSaveNewsListMsg(List<NewsItem> newsList, int categoryId) {
        Message saveMsg = new Message();
        saveMsg.what = BaseActivity.MSG_GLOBAL_SAVE_NEWS_LIST;
        saveMsg.obj = newsList;
        saveMsg.arg1 = categoryId;

        // Returns Handler.sendMessage's result, which is false if the handler's looper is exiting.
        // process ignores the result.
        return MyApp.getDbIoHandler().sendMessage(saveMsg);

    }

    private void loadNewsDetail(NewsItem newsItem) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("item", newsItem);
        intent.putExtra("isnotification", true);
        // NEW_TASK is required to start an activity from the application context. CLEAR_TOP
        // removes activities above an existing DetailActivity in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(intent);
    }
}
