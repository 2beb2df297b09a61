/*
 * Exercises the pieces the screens build on, without any screen. These are the label and
 * related-news tables, category parsing and saving, list joins, and the time, URL and suffix
 * helpers. Parcel round trips, two-thread content access and the density header are covered too.
 * Database calls go through onDbThread, except in the two-thread check, which calls the content
 * store from two threads on purpose.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.StringUtil;
import com.fennotix.common.util.TimeUtil;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.entity.NewsLabelItem;
import com.fennotix.gamenews.entity.RelatedNewsItem;
import com.fennotix.gamenews.protocol.Communication;
import com.fennotix.gamenews.persistence.CategoryItemDbIo;
import com.fennotix.gamenews.persistence.NewsContentDbIo;
import com.fennotix.gamenews.persistence.NewsLabelItemDbIo;
import com.fennotix.gamenews.persistence.RelatedNewsItemDbIo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: parsing, list joins, times, URLs and the tables no screen uses. */
public class RulesTest extends AppTestBase {

    @Test
    public void labelAndRelatedTablesWriteAndReadBack() throws Exception {
        // The first two labels are identical, and label 8 belongs to another news id.
        List<NewsLabelItem> labels = Arrays.asList(new NewsLabelItem(7, "RPG", "rpg"),
                new NewsLabelItem(7, "RPG", "rpg"), new NewsLabelItem(8, "FPS", "fps"));
        // Two rows share news 7 and related id 101 but have different titles.
        List<RelatedNewsItem> related = Arrays.asList(new RelatedNewsItem(7, 101, "first"),
                new RelatedNewsItem(7, 101, "again"), new RelatedNewsItem(7, 102, "second"));
        onDbThread(() -> {
            NewsLabelItemDbIo.getInstance().writeList(labels);
            RelatedNewsItemDbIo.getInstance().writeList(related);
            return null;
        });
        List<NewsLabelItem> readLabels = onDbThread(() -> NewsLabelItemDbIo.getInstance().readAll(7));
        // The duplicate label is stored once and label 8 is not returned for news 7, which leaves
        // 1.
        assertEquals(1, readLabels.size());
        assertEquals("rpg", readLabels.get(0).getLabel());
        List<RelatedNewsItem> readRelated = onDbThread(() -> RelatedNewsItemDbIo.getInstance().readAll(7));
        // The repeated pair keeps its first title, "first", not "again"; the other row points to
        // news 102.
        assertEquals(2, readRelated.size());
        assertEquals("first", readRelated.get(0).getTitle());
        assertEquals(102, readRelated.get(1).getNewsId());
    }

    @Test
    public void categoriesFromTheServerEqualTheSavedOnes() throws Exception {
        // The second category has is_display false and omits icon_url and slide_list.
        JSONObject answer = new JSONObject("{\"message\":\"success\",\"data\":[{\"name\":\"热点\",\"label\":\"hot\","
                + "\"id\":1,\"parent_id\":0,\"index\":0,\"icon_url\":null,\"is_display\":true,\"slide_list\":[]},"
                + "{\"name\":\"归档\",\"label\":\"archive\",\"id\":4,\"parent_id\":0,\"index\":3,\"is_display\":false}]}");
        List<CategoryItem> parsed = CategoryItem.parseList(answer);
        assertEquals(2, parsed.size());
        onDbThread(() -> {
            CategoryItemDbIo.getInstance().writeWholeItems(parsed);
            return null;
        });
        List<CategoryItem> saved = onDbThread(() -> CategoryItemDbIo.getInstance().readWholeItems());
        // Only the displayed category is saved, and it compares equal to its parsed object.
        assertEquals(1, saved.size());
        assertEquals(parsed.subList(0, 1), saved);
        assertTrue(!parsed.get(0).equals(parsed.get(1)));
        // An answer whose message is not success parses to null rather than to an empty list.
        assertNull(CategoryItem.parseList(new JSONObject("{\"message\":\"error\"}")));
    }

    @Test
    public void newsListsJoinWithoutDuplicates() throws Exception {
        List<NewsItem> shown = new ArrayList<NewsItem>(Arrays.asList(news(1, 100), news(2, 50)));
        // shown starts as [1, 2]; joining [2, 3] at the beginning skips the duplicate 2 and puts 3
        // first, giving [3, 1, 2].
        NewsItem.joinListToBegin(shown, Arrays.asList(news(2, 50), news(3, 200)));
        // Joining [4, 1] at the end skips 1 and appends 4, giving [3, 1, 2, 4]; the update times
        // then span 10 to 200.
        NewsItem.joinListToEnd(shown, Arrays.asList(news(4, 10), news(1, 100)));
        assertEquals(Arrays.asList(3L, 1L, 2L, 4L), ids(shown));
        assertEquals(10, NewsItem.getMinUpdateTime(shown));
        assertEquals(200, NewsItem.getMaxUpdateTime(shown));
    }

    private static NewsItem news(long id, long updateTime) {
        NewsItem item = new NewsItem();
        item.setNewsId(id);
        item.setUpdateTime(new java.util.Date(updateTime));
        return item;
    }

    private static List<Long> ids(List<NewsItem> list) {
        List<Long> ids = new ArrayList<Long>();
        for (NewsItem item : list) {
            ids.add(item.getNewsId());
        }
        return ids;
    }

    @Test
    public void timesUrlsAndSuffixes() throws Exception {
        assertEquals("2026-12-01 12:30:00", TimeUtil.convertDateToString(TimeUtil.convertStringToDate("2026-12-01 12:30:00")));
        // An afternoon hour checks that hours keep their 24-hour value through the round trip.
        assertEquals("2026-12-01 18:05:09", TimeUtil.convertDateToString(TimeUtil.convertStringToDate("2026-12-01 18:05:09")));
        Map<String, String> paras = new LinkedHashMap<String, String>();
        paras.put("uuid", "a b&c");
        paras.put("news_id", "7");
        // news_id was put in second but comes first in the URL. The space becomes "+" and "&"
        // becomes "%26", so the value stays one parameter.
        assertEquals("http://h.example/vote/?news_id=7&uuid=a+b%26c",
                NetUtil.combineHttpBaseUrlAndParas("http://h.example/vote/", paras));
        // The suffix comes from the last path segment, so "a.b/c.png" gives ".png". "a-b" has no
        // dot after the last slash, so it gives null even though the host has dots.
        assertEquals(".png", StringUtil.getSuffix("http://h.example/a.b/c.png"));
        assertNull(StringUtil.getSuffix("http://h.example/a-b"));
        assertEquals("thumb/a.png", StringUtil.join("/", Arrays.asList("thumb", "a.png")));
    }

    @Test
    public void newsItemsTravelWholeAndTheDatabaseServesTwoThreads() throws Exception {
        NewsItem parsed = news(101, 100);
        parsed.setPublishTime(new java.util.Date(50));
        parsed.setTag("news");
        parsed.setTagId(1);
        parsed.setVoted(true);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(parsed, 0);
        // The Parcel is rewound to position 0 so that the read starts at the written data.
        parcel.setDataPosition(0);
        NewsItem read = parcel.readParcelable(NewsItem.class.getClassLoader());
        assertEquals("news", read.getTag());
        assertEquals(1, read.getTagId());
        assertTrue(read.isVoted());
        // An id with no row reads back as null.
        assertNull(onDbThread(() -> com.fennotix.gamenews.persistence.NewsItemDbIo.getInstance().readWholeItem(99999)));

        // one thread writes contents while another reads them
        final List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
        Thread writer = new Thread(() -> {
            try {
                for (int i = 0; i < 300; i++) {
                    // Ids 5000 to 5299 are the same ones the main thread reads at the same time.
                    NewsContentDbIo.getInstance().write(new NewsContent("t", "<p>" + i + "</p>", 5000 + i, "http://a.example/"));
                }
            } catch (Throwable e) {
                failures.add(e);
            }
        });
        writer.start();
        for (int i = 0; i < 300; i++) {
            NewsContentDbIo.getInstance().read(5000 + i);
        }
        writer.join();
        assertEquals(new ArrayList<Throwable>(), failures);

        RuntimeEnvironment.setQualifiers("420dpi");
        // 420 dpi lies between the xhdpi bucket's 320 and the xxhdpi bucket's 480, and the header
        // reports xxhdpi.
        assertEquals("xxhdpi", Communication.getHttpHeaderParas().get("display-density"));
    }
}
