/*
 * Plain data holder for one media attachment: a numeric id, media and service type strings,
 * preview and full URLs, and image pixel height and width, each read and written through its own
 * getter and setter.
 */
package com.fenvozo.stovesdk.feed.data;

public class MediaInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until set; numeric fields are never validated.
     */
    private long media_no;
    private String media_type;
    private String service_type;
    private String preview_url;
    private String media_url;
    /**
     * Height and width stay 0 when never set, so callers cannot tell a missing size from a zero
     * size.
     */
    private int img_height;
    private int img_width;

    public long getMedia_no() {
        return media_no;
    }

    public void setMedia_no(long media_no) {
        this.media_no = media_no;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public int getImg_height() {
        return img_height;
    }

    public void setImg_height(int img_height) {
        this.img_height = img_height;
    }

    public int getImg_width() {
        return img_width;
    }

    public void setImg_width(int img_width) {
        this.img_width = img_width;
    }

}
