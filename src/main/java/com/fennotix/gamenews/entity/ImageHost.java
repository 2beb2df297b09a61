package com.fennotix.gamenews.entity;

/**
 * Links an image uri to the news item that shows it (hostId) and its size type (0 thumb, 1 middle,
 * 2 detail).
 */
public class ImageHost {

    /**
     * Folder names of the image types, indexed by type.
     */
    public static final String[] IMAGE_TYPE_LABEL_ARRAY = {"thumb", "middle", "detail"};

    private String uri;
    private long hostId;
    private int type;

    public ImageHost() {
    }

    public ImageHost(String uri, long hostId, int type) {
        this.uri = uri;
        this.hostId = hostId;
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
