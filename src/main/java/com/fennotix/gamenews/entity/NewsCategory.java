/*
 * Holds one news-to-category link with plain getters and setters. It is built either empty and
 * filled through the setters, or whole by the three-argument constructor. No value is checked, so
 * zero or negative ids are stored as given.
 */
package com.fennotix.gamenews.entity;

/**
 * Links a news item to a category, as a list item or as a slide.
 */
public class NewsCategory {

    private long newsId;
    private int categoryId;
    /**
     * True when the item appears in the category as a slide, false for a list item.
     */
    private boolean slide;

    public NewsCategory() {
    }

    public NewsCategory(long newsId, int categoryId, boolean slide) {
        this.newsId = newsId;
        this.categoryId = categoryId;
        this.slide = slide;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isSlide() {
        return slide;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
