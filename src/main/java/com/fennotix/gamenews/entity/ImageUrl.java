package com.fennotix.gamenews.entity;

/**
 * One url an image (by its uri) can be fetched from.
 */
public class ImageUrl {

    private String uri;
    private String url;

    public ImageUrl() {
    }

    public ImageUrl(String uri, String url) {
        this.uri = uri;
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
