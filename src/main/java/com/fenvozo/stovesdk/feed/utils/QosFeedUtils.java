package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Patterns;

import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/** Helpers of the feed and community module. */
public class QosFeedUtils {

    private static final String TAG = QosFeedUtils.class.getSimpleName();

    private static final int IMAGE_QUALITY = 70;

    /** The community page of the window being opened (launch UI param commnunity_url). */
    private static String communityUrl = "";

    /** The image file made for the upload in progress; deleteTempImageFile removes it. */
    private static File tempImageFile;

    public static boolean isEmptyOrNullString(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmptyOrNullString(String value) {
        return !isEmptyOrNullString(value);
    }

    public static boolean isEmptyOrNullList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmptyOrNullList(List<?> list) {
        return !isEmptyOrNullList(list);
    }

    /** The date and time the given number of seconds from now. */
    public static String afterSeconds(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    public static String getStoveAccessToken(Context context) {
        return Stove.getAccessToken(context);
    }

    public static boolean isValidStoveAccessToken(Context context) {
        return Stove.isValidAccessToken(context);
    }

    /** The feed service knows a game by the platform's game id. */
    public static String getGameNo() {
        return OnlineSetting.getInstance().getGameId();
    }

    public static long getMemberNo() {
        return Stove.getMemberNo();
    }

    public static void setCommunityUrl(String url) {
        communityUrl = url == null ? "" : url;
    }

    /** Every launch UI number opens the page its params carried. */
    public static String getCommunityUrl(int uiId) {
        return communityUrl;
    }

    /** 200, 201 and 203 show the community; 202 and 204 upload media to the write page. */
    public static boolean isCommunityMode(int uiId) {
        return uiId != 202 && uiId != 204;
    }

    public static float dpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The URLs in a text. */
    public static ArrayList<String> isMatchedUrl(String text) {
        ArrayList<String> urls = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }

    /** Tags as the text of a post: "#tag " each. */
    public static String streamString(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag.startsWith("#") ? "" : "#").append(tag).append(' ');
        }
        return sb.toString();
    }

    /**
     * The image re-encoded as JPEG at the given quality in a temp file; the file itself when it is
     * no image.
     */
    public static File compressImageFile(Context context, String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return new File(path);
        }
        File file = newTempImageFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            StoveLogger.e(TAG, "compressImageFile", e);
            return new File(path);
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    public static void deleteTempImageFile() {
        if (tempImageFile != null) {
            tempImageFile.delete();
            tempImageFile = null;
        }
    }

    /** A picked image as a file: the file at the path, else a copy of what its uri holds. */
    public static File openFileFromPathOrUri(Context context, String pathOrUri, PhotoItem item) {
        if (pathOrUri != null && new File(pathOrUri).isFile()) {
            return compressImageFile(context, pathOrUri, IMAGE_QUALITY);
        }
        File file = newTempImageFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(item.getUri());
                OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            StoveLogger.e(TAG, "openFileFromPathOrUri", e);
        }
        return file;
    }

    private static File newTempImageFile(Context context) {
        deleteTempImageFile();
        tempImageFile = new File(context.getCacheDir(), "qos_feed_upload_" + System.currentTimeMillis() + ".jpg");
        return tempImageFile;
    }
}
