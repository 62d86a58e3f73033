package com.fenvozo.stovesdk.feed.imagegallery;

import android.net.Uri;

/**
 * An image picked for a post: its MediaStore id (uid, -1 when it has none), its uri and path or
 * display name, and whether it is uploaded. An image already on the feed service has a url.
 */
public class PhotoItem {

    private int uid;
    private Uri uri;
    private String uriString;
    private boolean upload;
    private boolean googleDrive;
    private String url;
    private String previewUrl;
    private long mediaNo;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isGoogleDrive() {
        return googleDrive;
    }

    public void setGoogleDrive(boolean googleDrive) {
        this.googleDrive = googleDrive;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public long getMediaNo() {
        return mediaNo;
    }
}
