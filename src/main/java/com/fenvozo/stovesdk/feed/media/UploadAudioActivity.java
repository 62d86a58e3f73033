/*
 * Screen for composing a feed post beside an audio preview and a strip of picked images. Without a
 * "data" extra it parses embedded media JSON and asks CommunityNetwork for a preview URL, which
 * onResponse loads into the web view. With one, it reads QosFeedParameter, seeds one image and may
 * fetch tags after a token request. Register runs a chain: pending server deletes via
 * deleteHandler, then unsent images via uploadHandler and uploadImage, then createFeedText. Each
 * step sets its own listener on the shared QosHttpManager and records requestType, so
 * validAccessToken can replay it after a code-515 token refresh; tempCardNo, returned by uploads
 * and deletes, rides along on later requests.
 */
package com.fenvozo.stovesdk.feed.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvozo.stovesdk.feed.community.CommunityNetwork;
import com.fenvozo.stovesdk.feed.community.ResFromNet;
import com.fenvozo.stovesdk.feed.data.CreateFeedImageContext;
import com.fenvozo.stovesdk.feed.data.CreateFeedImageResponse;
import com.fenvozo.stovesdk.feed.data.CreateFeedResponse;
import com.fenvozo.stovesdk.feed.data.FeedInfo;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.data.TagGroup;
import com.fenvozo.stovesdk.feed.data.TagGroupInfoResponse;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.KeyboardManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudioActivity extends Activity implements QosFeedAccessTokenManager.QosFeedAccessTokenListener, ResFromNet {
    private static final String TAG = "UploadAudioActivity";
    public final static String STVE_FEED_MEDAIL_DATA = "STVE_FEED_MEDAIL_DATA";
    /**
     * Static so the listener passed to openUploadMediaActivity reaches the instance the Intent
     * starts, since an Intent cannot carry it; the last caller wins, and openLaunchUIWriter
     * overwrites it with its own notifier.
     */
    private static UploadMediaActivityListener mUploadMediaActivityListener;
    /**
     * Also static and read by initContentView; only the tags overload sets it, so the one-argument
     * overload leaves an earlier value in place, while openLaunchUIWriter clears it.
     */
    private static String mTags;
    /**
     * Filled by getTestInfo on the path without a "data" extra and read at media index 0 by
     * onCreate and mediaPreview; it stays null on the launch UI path.
     */
    private StoveFeedMediaData mStoveFeedMediaData;

    private EditText mEdDescription;
    private TextView mTvTags;
    private Button mBtnRegiste;
    private Button mBtnClose;
    private Button mBtnGallery;
    private WebView mWbMediaInfo;
    private HorizontalScrollView mHsImageListView;
    private LinearLayout mLlImageContentView;
    /**
     * Picked images in strip order; currentUploadingIndex walks it, and deleteFromView removes
     * from it at the same position it removes from mImageViewList. Null until the first gallery
     * pick or the launch UI seed.
     */
    private ArrayList<PhotoItem> mSelectedImageList;
    /**
     * Thumbnail views appended one per built tile by createImageViewFromSource; a view's tag holds
     * its decoded Bitmap or null, and deleteFromView recycles a non-null one.
     */
    private ArrayList<ImageView> mImageViewList;
    /**
     * Created only on onCreate's media path, with this activity as both context and ResFromNet
     * receiver.
     */
    private CommunityNetwork mCommunityNetwork;


    /**
     * Values of requestType: NONE makes validAccessToken do nothing, while TAG_WITH_KEY and the
     * three constants below name the request it replays after a token refresh.
     */
    private static final int NONE = 0;
    private static final int TAG_WITH_KEY = 4;

    /**
     * Launch UI parameters parsed in openLaunchUIWriter; null on the other path, so readers check
     * it before taking feed info, first page or extension tags from it.
     */
    private QosFeedParameter writeParameter;
    private boolean isClickedCreate;
    /**
     * Built on first use by whichever request method runs first; each request method here sets a
     * new listener on it just before sending.
     */
    private QosHttpManager mQosHttpManager;
    private ProgressBar progressBar;
    /**
     * When true, createFeedText sends card_no from the feed info and calls API_UPDATE_FEED instead
     * of API_CREATE_FEED.
     */
    private boolean isUpdate;
    /**
     * Temporary card number handed back by image upload and delete responses and sent as
     * temp_card_no by the next upload, delete or text request; errorListener empties it on a
     * timeout.
     */
    private String tempCardNo;

    /**
     * Request code matched in onActivityResult for the picker started by showImageGallery.
     */
    private final int REQUEST_CODE_CALL_GALLERY = 2002;
    /**
     * Upper bound applied twice: addImagesFromGallery stops adding at 40 items, and
     * uploadNextImage and uploadHandler treat index 40 as the end.
     */
    private static final int MAX_IMAGES = 40;
    /**
     * Position in mediaNoArray of the next chain delete; createFeed sets it to 0 and each
     * successful chain delete moves it on by one.
     */
    private int currentDeletingIndex = 0;
    private String detectedUrlString;

    /**
     * Kind of the request last sent, set by each request method after sending; validAccessToken
     * switches on it and resetRetryData returns it to NONE.
     */
    private int requestType;
    /**
     * Server message of the response that started a token refresh; onError shows it once no retry
     * is left.
     */
    private String responseErrorMessage;
    /**
     * Retries spent on the current request; with MAX_RETRY_COUNT at 1, the branches that compare
     * against it refresh the token or rerun createFeed once, then report the error. Successes, the
     * listeners' onError handlers and resetRetryData set it back to 0.
     */
    private int retryCount;
    private static final int MAX_RETRY_COUNT = 1;
    private static final int CREATE_FEED_TEXT = 1;
    private static final int CREATE_FEED_IMAGE = 2;
    private static final int DELETE_FEED_IMAGE = 3;
    /**
     * Media number to uri string of each image removed on the server through deleteFromUrl; a
     * repeated number overwrites its entry. createFeed copies the keys into mediaNoArray in
     * HashMap iteration order, not in removal order.
     */
    private HashMap<Long, String> deleteMediaMap;
    /**
     * Copy of deleteMediaMap's keys made by createFeed, indexed by currentDeletingIndex during the
     * delete chain.
     */
    private ArrayList<Long> mediaNoArray;

    /**
     * Set on every thumbnail tile, so a tap on the tile, not only on its close icon, starts
     * deletion; the tile's tag is the item's uri string.
     */
    private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteFeedImage(v);
        }
    };


    /**
     * Arguments of the last view-based delete, kept so validAccessToken can repeat the same
     * request after a token refresh; a null view means the createFeed removal chain.
     */
    protected long tempMediaNo;
    protected String tempUriString;
    protected View tempView;

    // On a timeout, reset the upload state so the images can be sent again
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs for every error before anything else, including errors that are not timeouts.
            QosFeedUtils.deleteTempImageFile();
            StoveLogger.d(TAG, "error: " + error.getLocalizedMessage());
            // A null networkResponse means no HTTP reply arrived; only the timeout case resets
            // state, and every other error is just logged.
            if (error.networkResponse == null) {
                if (error.getClass().equals(TimeoutError.class)) {
                    // Pending requests are cancelled, the temp card number dropped and the index
                    // rewound to 0; items that already have a URL keep their upload flag, so a
                    // later createFeed skips them and resends the rest from the start.
                    mQosHttpManager.cancelAll();
                    tempCardNo = "";
                    currentUploadingIndex = 0;
                    for (PhotoItem item : mSelectedImageList) {
                        if (QosFeedUtils.isEmptyOrNullString(item.getUrl())) {
                            item.setUpload(false);
                        }
                    }
                    hideProgressBar();
                    hideKeyboard();
                    Toast.makeText(UploadAudioActivity.this, S.getString(UploadAudioActivity.this, "feed_alert_error_networkcode"), Toast.LENGTH_SHORT).show();
                    return;
                }
                StoveLogger.e(TAG, "", error);
            } else {
                StoveLogger.e(TAG, "", error);
            }
        }
    };

    /**
     * Starts the screen without a "data" extra, so onCreate takes the media preview path; mTags
     * keeps whatever an earlier call set.
     */
    public static void openUploadMediaActivity(Context context, UploadMediaActivityListener listener) {
        mUploadMediaActivityListener = listener;
        Intent writeIntent = new Intent(context, UploadAudioActivity.class);
        context.startActivity(writeIntent);
    }

    /**
     * Same as the overload above but also sets mTags, which initContentView copies into the tags
     * view.
     */
    public static void openUploadMediaActivity(Context context, String tags, UploadMediaActivityListener listener) {
        mTags = tags;
        mUploadMediaActivityListener = listener;
        Intent writeIntent = new Intent(context, UploadAudioActivity.class);
        context.startActivity(writeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(S.getLayoutId(this, "activity_upload_audio"));
        // A "data" extra selects the launch UI path; returning here skips getTestInfo, the media
        // logs, the CommunityNetwork setup and the preview request.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            openLaunchUIWriter(data);
            return;
        }
        // Must run before the logs below, which read media index 0 of the parsed data.
        getTestInfo();

        StoveLogger.i(TAG,"getTagGroupKey  : " + mStoveFeedMediaData.getTagGroupKey());
        StoveLogger.i(TAG,"getPath  : " + mStoveFeedMediaData.getMedia().get(0).getExtraData().getThumbnail());
        initContentView();
        setEventAction();
        mCommunityNetwork = new CommunityNetwork(this, this);
        // Runs after initContentView and the CommunityNetwork setup, since the answer is loaded
        // into mWbMediaInfo through onResponse.
        mediaPreview();
    }

    /**
     * Launch UI 202 and 204 (StoveCore) open the screen with the game's params as "data": their
     * image is the post's first picked image, the tag group's tags and the extension write tags
     * load once the feed token is there (validAccessToken replays TAG_WITH_KEY), and the launch UI
     * is answered once, when the screen is left by Register, Close or back. An image that is no
     * file answers -1 "Fail" and closes.
     */
    private void openLaunchUIWriter(String data) {
        // A malformed string makes Gson throw here; requestId and uiNum are final copies so the
        // anonymous listener below can read them.
        writeParameter = new Gson().fromJson(data, QosFeedParameter.class);
        final String requestId = writeParameter.getRequestId();
        final int uiNum = writeParameter.getUi_num();
        String image = writeParameter.getImage();
        // File.isFile is false for a missing path or a directory, so only an existing regular file
        // passes.
        if (image == null || !new File(image).isFile()) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Fail", uiNum));
            finish();
            return;
        }
        // Cleared so initContentView shows no tags from an earlier static open; tags on this path
        // arrive later through updateFixedTags.
        mTags = null;
        initContentView();
        setEventAction();
        // onResult calls onClose, so Register reports the same 0 "Success" as Close and Back.
        mUploadMediaActivityListener = new UploadMediaActivityListener() {
            @Override
            public void onResult() {
                onClose();
            }

            @Override
            public void onClose() {
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", uiNum));
            }
        };
        PhotoItem photoItem = new PhotoItem();
        // uid -1 marks a file that is not from the media store: createImageViewFromSource loads it
        // with Glide and uploadImage sends getUri().getPath(), the file's path.
        photoItem.setUid(-1);
        photoItem.setUri(Uri.fromFile(new File(image)));
        photoItem.setUriString(image);
        mSelectedImageList = new ArrayList<>();
        mSelectedImageList.add(photoItem);
        buildImageList();
        // Set before the token request so validAccessToken, called once the token is ready,
        // fetches the tags; without a key requestType keeps its earlier value and no tags are
        // asked for.
        if (QosFeedUtils.isNotEmptyOrNullString(writeParameter.getTag_group_key())) {
            requestType = TAG_WITH_KEY;
        }
        new QosFeedAccessTokenManager(this, this).requestStoveAndFeed();
    }

    @Override
    public void onResponse(final int reqId, final Object object) {
        StoveLogger.i(TAG, "onResponse reqId : "+ reqId + "  object : " + object);

        // The preview request is answered with a URL string, which is loaded into the preview web view.
        if (reqId == CommunityNetwork.MEDIA_PREVIEW) {
            String url = (String)object;
            mWbMediaInfo.loadUrl(url);
        }
    }

    /**
     * Preview errors are ignored, and the web view then stays without a page.
     */
    @Override
    public void onErrorResponse(int reqId, Object error) {

    }

    /**
     * Serialises the first media item's extra data with Gson and sends it as meta_content with the
     * game number and media type MUSIC; the URL answer comes back to onResponse under
     * MEDIA_PREVIEW.
     */
    private void mediaPreview() {
        Gson gson = new Gson();
        String json = gson.toJson(mStoveFeedMediaData.getMedia().get(0).getExtraData());
        StoveLogger.i(TAG, "mediaPreview json : " + json);
        StoveLogger.i(TAG, "mediaPreview QosFeedUtils.getGameNo() : " + QosFeedUtils.getGameNo());


        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("media_type", "MUSIC");
        paramMap.put("meta_content", json);

        mCommunityNetwork.mediaPreview(paramMap);
    }

    private void createFeed_Chseo() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", QosFeedPreference.getFeedAccessToken(this));
        paramMap.put("title", mEdDescription.getText().toString());
        paramMap.put("content", mEdDescription.getText().toString());
        paramMap.put("game_no", QosFeedUtils.getGameNo());

        JSONObject paramJsonObject = new JSONObject(paramMap);
    }

    private void uploadFeedMedia() {
        String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", feedAccessToken);
        paramMap.put("card_no", "");
        paramMap.put("media_type", "MUSIC");
        paramMap.put("media_file_size", "123");
        paramMap.put("temp_card_no", "");
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("reg_type", "USER");
        paramMap.put("meta_content", "USER");

        String filePath = Environment.getExternalStorageDirectory()+"/hair.mp3";

        StoveLogger.d(TAG, "filePath : " + filePath);
        File file = new File(filePath);
        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        if(file.exists()){
            StoveLogger.d(TAG, "file.exists()");
        } else {
            StoveLogger.d(TAG, "!!!!!!!!!!!!!file.exists()");
        }

        mCommunityNetwork.createFeedMedia(paramMap, file);

    }

    /**
     * Looks up the views; must run before setEventAction and buildImageList, which use the buttons
     * and strip containers it assigns.
     */
    private void initContentView() {
        mEdDescription = (EditText) findViewById(S.getIdsId(this, "edDescription"));
        mTvTags = (TextView) findViewById(S.getIdsId(this, "tvTags"));
        mBtnRegiste = (Button) findViewById(S.getIdsId(this, "btnRegi"));
        mBtnClose = (Button) findViewById(S.getIdsId(this, "btnClose"));
        mBtnGallery = (Button) findViewById(S.getIdsId(this, "btnGallery"));
        mWbMediaInfo = (WebView) findViewById(S.getIdsId(this, "wbMediaInfo"));
        // The custom client keeps followed links inside this view; JavaScript, DOM storage, file
        // access and a wide viewport are switched on for the loaded preview page.
        mWbMediaInfo.setWebChromeClient(new WebChromeClient());
        mWbMediaInfo.setWebViewClient(new WebViewClientClass());

        mWbMediaInfo.getSettings().setLoadsImagesAutomatically(true);
        mWbMediaInfo.getSettings().setBuiltInZoomControls(false);
        mWbMediaInfo.getSettings().setDomStorageEnabled(true);
        mWbMediaInfo.getSettings().setAppCacheEnabled(true);
        mWbMediaInfo.getSettings().setAllowFileAccess(true);
        mWbMediaInfo.getSettings().setJavaScriptEnabled(true);
        mWbMediaInfo.getSettings().setLoadWithOverviewMode(true);
        mWbMediaInfo.getSettings().setUseWideViewPort(true);
        mWbMediaInfo.getSettings().setDisplayZoomControls(false);
        mWbMediaInfo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);


        mHsImageListView = (HorizontalScrollView) findViewById(S.getIdsId(this, "hsImageListview"));
        mLlImageContentView = (LinearLayout) findViewById(S.getIdsId(this, "llImagelistContent"));
        // The strip starts hidden; buildImageList and onActivityResult show it once the list has
        // items.
        mHsImageListView.setVisibility(View.GONE);

        if (mTags != null && !mTags.isEmpty()) {
            mTvTags.setText(mTags);
        }
    }

    private void setEventAction() {
        mBtnRegiste.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Register posts: the picked images, then the text (createFeed), and tells the caller.
                createFeed();
                // createFeed only starts the asynchronous request chain; the listener's onResult
                // and finish run right away, before any response comes back.
                if (mUploadMediaActivityListener != null) {
                    mUploadMediaActivityListener.onResult();
                }
                finish();

            }
        });

        mBtnGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageGallery();
            }
        });

        // Close notifies the listener before finishing, as onBackPressed does.
        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoveLogger.d(TAG, "mUploadMediaActivityListener"+ mUploadMediaActivityListener);
                if (mUploadMediaActivityListener != null) {
                    mUploadMediaActivityListener.onClose();
                }
                finish();
            }
        });

    }

    /**
     * From KitKat, ACTION_OPEN_DOCUMENT returns document URIs, which addImagesFromGallery reads
     * with DocumentsContract.getDocumentId; older releases use ACTION_GET_CONTENT.
     * EXTRA_ALLOW_MULTIPLE lets the result carry several images in ClipData.
     */
    private void showImageGallery() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_CODE_CALL_GALLERY);

    }


    /**
     * Parses the embedded JSON literal through JsonParser and Gson into mStoveFeedMediaData;
     * onCreate and mediaPreview then read its first media entry.
     */
    private void getTestInfo() {
        String testJson = "{\n" +
                "          \"landing\": \"home\"," +
                "          \"tagGroupKey\": \"groupKey\"," +
                "          \"extensionTag\": {\n" +
                "                    \"read\": [\"readTag\"]," +
                "                    \"write\": [\"writeTag\"]" +
                "          }," +
                "          \"media\": [{\n" +
                "                    \"type\": \"image|audio|video|etc.\"," +
                "                    \"path\": \"/storage/emulated/0/hair.mp3\"," +
                "                    \"extra\": {\n" +
                "                               \"genre\": 1," +
                "                               \"thumbnail\": \"http://img.tenasia.hankyung.com/webwp_kr/wp-content/uploads/2016/10/2016101616240715694-540x304.jpg\"," +
                "                               \"title\": \"Money On My Mind\"," +
                "                               \"artist\": \"Sam Smith\"," +
                "                               \"instrument\": [\"그랜드피아노\", \"어쿠스틱 기타\"]," +
                "                               \"score\": \"SSS\"," +
                "                               \"withVocal\": false," +
                "                               \"busker\": [{\n" +
                "                                          \"profile\": {\n" +
                "                                                     \"profileImageURL\": \"http://aa.bb.com/profile/thumbnail.jpg\"," +
                "                                                     \"nickname\": \"???\"\n" +
                "                                          }\n" +
                "                                }]\n" +
                "                     }\n" +
                "           }]" +
                "}";

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(testJson);

        mStoveFeedMediaData = gson.fromJson(jsonObject, StoveFeedMediaData.class);

    }

    /**
     * Only the gallery request code is handled; a cancel shows or hides the strip by whether
     * images are already picked, and RESULT_OK with no data only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CALL_GALLERY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mSelectedImageList != null && mSelectedImageList.size() > 0) {
                    mHsImageListView.setVisibility(View.VISIBLE);
                } else {
                    mHsImageListView.setVisibility(View.GONE);
                }
                Log.e(TAG, getString(S.getStringId(this, "string_cancle_by_user")));
            } else if (resultCode == RESULT_OK) {
                if (data == null) {
                    Log.e(TAG, getString(S.getStringId(this, "string_empty_selection")));
                } else {
                    addImagesFromGallery(data);
                }
            }
        }
    }

    /**
     * Turns each picked URI into a PhotoItem that holds a media store id, a file path or a display
     * name, skips items it cannot resolve, then rebuilds the strip.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addImagesFromGallery(Intent data) {
        if (data == null) {
            Log.e(TAG, "showGalleryData > data is null.");
            return;
        }
        if (mSelectedImageList == null) {
            mSelectedImageList = new ArrayList<>();
        }
        if (mImageViewList == null) {
            mImageViewList = new ArrayList<>();
        }

        // Cleared because buildImageList rebuilds every tile and each build appends one view,
        // which keeps this list in step with mSelectedImageList.
        mImageViewList.clear();

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
        };

        ContentResolver resolver = getContentResolver();

        ClipData imageClipData = null;
        // A multi-select result comes as ClipData; a single pick arrives through getData and is
        // wrapped into a one-item ClipData, so the loop below handles both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageClipData = data.getClipData();
        }
        if (imageClipData == null) {
            Uri imageUri = data.getData();
            if (imageUri == null) {
                Log.e(TAG, getString(S.getStringId(this, "string_empty_selection")));
                return;
            } else {
                imageClipData = ClipData.newUri(getContentResolver(), "Image", imageUri);
            }
        }
        boolean isNumber = false;

        for (int i = 0; i < imageClipData.getItemCount(); i++) {
            // Checked before each item: with 38 images already picked and 5 new ones, two are
            // added, and the third shows the max-image toast and ends the loop.
            if (mSelectedImageList.size() >= MAX_IMAGES) {
                Toast.makeText(this, S.getString(this, "feed_toast_notice_max_image"), Toast.LENGTH_SHORT).show();
                break;
            }
            ClipData.Item item = imageClipData.getItemAt(i);

            Uri imageFileUri = item.getUri();
            StoveLogger.d(TAG, "pick image uri : " + imageFileUri.toString());

            String imageID = null;

            boolean isGoogleDrive = false;
            String imageData = null;

            // Before KitKat the URI's last path segment is taken as the media store id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                imageID = imageFileUri.getLastPathSegment();
            } else {

                // From KitKat the id comes from the document URI; an id holding both "acc=" and
                // "doc=" is dropped after a toast and never added.
                String wholeID = DocumentsContract.getDocumentId(imageFileUri);
                StoveLogger.d(TAG, "imageUriPath: " + imageFileUri.getPath());
                StoveLogger.d(TAG, "wholeID: " + wholeID);

                if (wholeID.contains("acc=") && wholeID.contains("doc=")) {
                    Toast.makeText(this, S.getString(this, "not_available_google_drive"), Toast.LENGTH_SHORT).show();
                    continue;
                }

                // External storage documents leave imageID null, so the else branch below stores
                // the document's display name, not a path, as the uri string.
                if (imageFileUri.getAuthority().equals("com.android.externalstorage.documents")) {
                    imageID = null;
                } else if (imageFileUri.getAuthority().equals("com.android.providers.downloads.documents")) {

                    // Download documents need a positive numeric id, which is appended to the
                    // public downloads content URI and resolved to a path by getDataColumn; a
                    // non-numeric or non-positive id skips the item.
                    try {
                        int id = Integer.parseInt(wholeID);
                        if (id <= 0) continue;
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                        imageData = getDataColumn(this, contentUri, null, null);
                        imageID = wholeID;
                        isNumber = true;
                    } catch (NumberFormatException e) {
                        StoveLogger.e(TAG, "", e);
                        isNumber = false;
                        continue;
                    }


                } else if (imageFileUri.getAuthority().equals("com.android.providers.media.documents")) {
                    // Media documents have ids like "image:57"; the part after the colon, here
                    // "57", is the media store id. Without a colon imageID stays null.
                    if (wholeID.contains(":")) {
                        imageID = wholeID.split(":")[1];
                    }
                } else if (!imageFileUri.getAuthority().equals("com.google.android.apps.photos.content")) {
                    continue;
                }
            }

            // Items with an id need a resolved file path; the id is used as a media store _ID only
            // when it parses as an integer.
            if (imageID != null) {
                try {
                    Integer.parseInt(imageID);
                    isNumber = true;
                } catch (NumberFormatException e) {
                    StoveLogger.e(TAG, "", e);
                    isNumber = false;
                }

                if (imageID != null && isNumber) {
                    Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=" + imageID, " _id DESC");
                    if (cursor.moveToFirst()) {
                        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imageData = cursor.getString(dataColumn);
                    }
                }

                StoveLogger.d(TAG, "imageID > " + imageID + ", " + imageFileUri.toString());
                StoveLogger.d(TAG, "data: " + imageData);

                if (imageData == null) {
                    // 해당 이미지 파일을 받을수 없으므로 alert
                    Toast.makeText(this, S.getString(this, "not_available_image"), Toast.LENGTH_SHORT).show();
                    continue;
                }
                File file = new File(imageData);
                long fileSizeInBytes = file.length();

                // The limit is 2048 * 2560 = 5,242,880 bytes; File.length returns 0 for a missing
                // file, so such a path passes this check.
                if (fileSizeInBytes > 2048 * 2560) {
                    Toast.makeText(this, S.getString(this, "too_big_image_file"), Toast.LENGTH_SHORT).show();
                    continue;
                }

            } else {
                // Without an id the URI itself is queried and its DISPLAY_NAME kept, so imageData
                // holds a file name, not a path.
                Cursor cursor = resolver.query(imageFileUri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    imageData = cursor.getString(dataColumn);
                }
            }
            PhotoItem photoItem = new PhotoItem();
            // A numeric id becomes the uid that later selects the media store thumbnail and the
            // path-based upload; otherwise uid is -1.
            if (isNumber && imageID != null) {
                photoItem.setUid(Integer.valueOf(imageID));
            } else {
                photoItem.setUid(-1);
            }
            photoItem.setUri(imageFileUri);
            // uriString is also the tile tag and the key that deleteFeedImage and deleteFromView
            // match case-insensitively, so with two equal strings deleteFromView removes the first
            // match.
            photoItem.setUriString(imageData);
            photoItem.setUpload(false);

            if (isGoogleDrive) {
                photoItem.setGoogleDrive(true);
            }

            mSelectedImageList.add(photoItem);
        }
        // Runs even when nothing was added, rebuilding the strip from the whole list.
        buildImageList();
    }


    /**
     * Reads the "_data" column of the first row for uri and returns null when the query gives no
     * cursor or no rows. The cursor is closed in finally, also when getColumnIndexOrThrow throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Replaces all tiles with one per list item, in order, and hides the strip when the list is
     * null or empty; addImagesFromGallery clears mImageViewList beforehand, since each tile built
     * appends a view to it.
     */
    private void buildImageList() {
        RelativeLayout addPhotoView;
        mLlImageContentView.removeAllViews();

        if (QosFeedUtils.isEmptyOrNullList(mSelectedImageList)) {
            mHsImageListView.setVisibility(View.GONE);
        } else {
            mHsImageListView.setVisibility(View.VISIBLE);

            for (int i = 0; i < mSelectedImageList.size(); i++) {
                PhotoItem photo = mSelectedImageList.get(i);
                addPhotoView = createImageViewFromSource(photo);
                if (addPhotoView != null) {
                    mLlImageContentView.addView(addPhotoView);
                }
            }
        }
    }

    /**
     * Builds one tile: a 55dp square with 2.5dp side padding, the thumbnail filling it and a
     * 13.5dp close icon pinned top-right. Returns null only for a null item, and then appends
     * nothing to mImageViewList.
     */
    private RelativeLayout createImageViewFromSource(PhotoItem item) {
        if (item == null) {
            StoveLogger.e(TAG, "imageItem is null..");
            return null;
        }

        if (QosFeedUtils.isEmptyOrNullList(mImageViewList)) {
            mImageViewList = new ArrayList<>();
        }

        int iconPreviewEllipseDiffDpi = (int) QosFeedUtils.dpToPixel(this, 55.0f);
        int iconMarginDpi = (int) QosFeedUtils.dpToPixel(this, 2.5f);
        int closeImageDpi = (int) QosFeedUtils.dpToPixel(this, 13.5f);


        RelativeLayout.LayoutParams layoutParamsLinearLayout = new RelativeLayout.LayoutParams(iconPreviewEllipseDiffDpi, iconPreviewEllipseDiffDpi);
        RelativeLayout.LayoutParams layoutParamsIconPreview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsClose = new RelativeLayout.LayoutParams(closeImageDpi, closeImageDpi);
        layoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout imageLayout = new RelativeLayout(this);
        imageLayout.setLayoutParams(layoutParamsLinearLayout);
        imageLayout.setPadding(iconMarginDpi, 0, iconMarginDpi, 0);
        imageLayout.setOnClickListener(imageOnClickListener);
        // The uri string tag is how deleteFeedImage and deleteFromView find the tile's item.
        imageLayout.setTag(item.getUriString());


        Bitmap bitmap = null;
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(layoutParamsIconPreview);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLayout.addView(iv);

        // Thumbnail source: a server URL goes through Glide; a media store image (uid > 0) outside
        // downloads is read as a MINI, then MICRO, thumbnail bitmap; download documents and items
        // with uid <= 0 go through Glide from the URI; items flagged isGoogleDrive are decoded
        // from the content stream.
        if (!item.hasUrl()) {
            if (!item.isGoogleDrive()) {
                int uid = item.getUid();
                if (uid > 0) {
                    if (item.getUri().getAuthority().equals("com.android.providers.downloads.documents")) {
                        Glide.with(this).load(item.getUri()).thumbnail(0.2f).placeholder(S.getDrawable(this, "loading_thum")).into(iv);
                    } else {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), uid, MediaStore.Images.Thumbnails.MINI_KIND, null);
                        if (bitmap == null) {
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), uid, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        }
                    }
                } else {
                    Glide.with(this).load(item.getUri()).thumbnail(0.2f).placeholder(S.getDrawable(this, "loading_thum")).into(iv);
                }
            } else {
                // The full image is decoded from the content stream, and the stream is closed in
                // finally whether or not decoding ran.
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(item.getUri());
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            StoveLogger.e(TAG, "", e);
                        }
                    }
                }
            }

            if (bitmap == null) {
                Log.d(TAG, getString(S.getStringId(this, "string_no_thumbnails")));
            }

            iv.setLayoutParams(layoutParamsIconPreview);
            // A decoded bitmap is kept as the view tag so deleteFromView can recycle it; views
            // loaded by Glide get a null tag and the placeholder drawable here.
            if (bitmap != null) {
                iv.setTag(bitmap);
                iv.setImageBitmap(bitmap);
            } else {
                iv.setTag(null);
                iv.setImageResource(S.getDrawableId(this, "loading_thum"));
            }
        }
        else {
            Glide.with(this).load(item.getPreviewUrl()).placeholder(S.getDrawable(this, "loading_thum")).into(iv);
        }

        ImageView closeImage = new ImageView(this);
        closeImage.setLayoutParams(layoutParamsClose);
        closeImage.setBackgroundResource(S.getDrawableId(this, "button_close_addphoto"));
        imageLayout.addView(closeImage);

        // Appended on every path, so mImageViewList stays index-aligned with mSelectedImageList
        // while tiles are built in list order.
        mImageViewList.add(iv);
        return imageLayout;
    }


    /**
     * Finds the items whose uri string equals the tile's tag, ignoring case; if one has a server
     * URL, the media number of the last such item is deleted on the server first, otherwise the
     * tile is removed locally only.
     */
    protected void deleteFeedImage(View v) {
        if (QosFeedUtils.isNotEmptyOrNullList(mSelectedImageList)) {
            String imageUriString = (String) v.getTag();

            boolean isUrl = false;
            long mediaNo = -1;

            for (PhotoItem item : mSelectedImageList) {
                if (item.getUriString().equalsIgnoreCase(imageUriString) && item.hasUrl()) {
                    isUrl = true;
                    mediaNo = item.getMediaNo();
                }
            }

            if (isUrl) {
                deleteFromUrl(v, imageUriString, mediaNo);
            } else {
                deleteFromView(v);
            }
        }
    }

    /**
     * Deletes one server-side image chosen by tapping its tile. Success removes the tile through
     * deleteFromView; code 515 saves the arguments in the temp fields and refreshes the token, and
     * validAccessToken replays this call; code 400 reruns the whole createFeed chain once.
     */
    private void deleteFromUrl(final View view, final String imageUriString, final long mediaNo) {
        String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);

        if (feedAccessToken == null || feedAccessToken.isEmpty()) {
            StoveLogger.d(TAG, "access token is null");
            return;
        }

        if (mQosHttpManager == null) {
            mQosHttpManager = new QosHttpManager(this);
        }
        mQosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void didFinishLoading(String responseString) {

                if (QosFeedUtils.isEmptyOrNullString(responseString)) {
                    hideProgressBar();
                    return;
                } else {
                    StoveLogger.d("----", responseString);
                }

                Gson gson = new Gson();
                CreateFeedImageResponse response = gson.fromJson(responseString, CreateFeedImageResponse.class);

                if (response.getCode() == 0) {
                    retryCount = 0;
                    // The temp card number is replaced only when the response carries a non-empty
                    // one.
                    if (QosFeedUtils.isNotEmptyOrNullString(response.getContext().getTemp_card_no())) {
                        tempCardNo = response.getContext().getTemp_card_no();
                    }
                    hideProgressBar();
                    deleteFromView(view);
                } else if (response.getCode() == 515) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        responseErrorMessage = response.getMessage();
                        tempView = view;
                        tempUriString = imageUriString;
                        tempMediaNo = mediaNo;
                        QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(UploadAudioActivity.this, UploadAudioActivity.this);
                        manager.request();
                    } else {
                        onError(response.getMessage());
                    }
                } else if (response.getCode() == 400) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        createFeed();
                    } else {
                        onError(response.getMessage());
                    }
                } else {
                    onError(response.getMessage());
                }
                hideProgressBar();
            }

            @Override
            public void onError(String error) {
                retryCount = 0;
                StoveLogger.e(TAG, error);
                hideProgressBar();
                Toast.makeText(UploadAudioActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

        FeedInfo feedInfo = null;
        if (writeParameter != null) {
            feedInfo = writeParameter.getFeedInfo();
        }

        if (deleteMediaMap == null) {
            deleteMediaMap = new HashMap<>();
        }

        // Recorded before sending, so the next createFeed's delete chain includes this media
        // number.
        deleteMediaMap.put(mediaNo, imageUriString);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", feedAccessToken);

        // card_no is sent only when the launch parameters carry feed info.
        if (feedInfo != null) {
            paramMap.put("card_no", feedInfo.getCard_no());
        }

        if (QosFeedUtils.isNotEmptyOrNullString(tempCardNo)) {
            paramMap.put("temp_card_no", tempCardNo);
        }
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("media_no", String.valueOf(mediaNo));
        JSONObject paramJsonObject = new JSONObject(paramMap);

        // A copy without access_token is logged so the token stays out of the log.
        JSONObject logJsonObject = new JSONObject(paramMap);
        logJsonObject.remove("access_token");
        StoveLogger.d(TAG, "create param: " + logJsonObject.toString());
        mQosHttpManager.request(QosHttpManager.API_REMOVE_FEED_MEDIA, paramJsonObject);

        requestType = DELETE_FEED_IMAGE;
    }

    /**
     * Chain step run by createFeed through deleteHandler: deletes one recorded media number
     * without touching any tile. Success moves currentDeletingIndex on and calls deleteFromUrl()
     * for the next step; on 515 the replay resends the same number, since the index has not moved.
     */
    private void deleteFromUrl(String imageUriString, long mediaNo) {
        String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);

        if (feedAccessToken == null || feedAccessToken.isEmpty()) {
            StoveLogger.d(TAG, "access token is null");
            return;
        }

        if (mQosHttpManager == null) {
            mQosHttpManager = new QosHttpManager(this);
        }
        mQosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void didFinishLoading(String responseString) {

                if (QosFeedUtils.isEmptyOrNullString(responseString)) {
                    hideProgressBar();
                    return;
                } else {
                    StoveLogger.d("----", responseString);
                }

                Gson gson = new Gson();
                CreateFeedImageResponse response = gson.fromJson(responseString, CreateFeedImageResponse.class);

                if (response.getCode() == 0) {
                    retryCount = 0;
                    if (QosFeedUtils.isNotEmptyOrNullString(response.getContext().getTemp_card_no())) {
                        tempCardNo = response.getContext().getTemp_card_no();
                    }
                    currentDeletingIndex++;
                    deleteFromUrl();
                } else if (response.getCode() == 515) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        responseErrorMessage = response.getMessage();
                        tempUriString = imageUriString;
                        tempMediaNo = mediaNo;
                        // No tile: validAccessToken replays this step of the chain.
                        tempView = null;
                        QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(UploadAudioActivity.this, UploadAudioActivity.this);
                        manager.request();
                    } else {
                        onError(response.getMessage());
                    }
                } else if (response.getCode() == 400) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        createFeed();
                    } else {
                        onError(response.getMessage());
                    }
                } else {
                    onError(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                retryCount = 0;
                StoveLogger.e(TAG, error);
                hideProgressBar();
                Toast.makeText(UploadAudioActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

        FeedInfo feedInfo = null;
        if (writeParameter != null) {
            feedInfo = writeParameter.getFeedInfo();
        }

        if (deleteMediaMap == null) {
            deleteMediaMap = new HashMap<>();
        }

        deleteMediaMap.put(mediaNo, imageUriString);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", feedAccessToken);

        if (feedInfo != null) {
            paramMap.put("card_no", feedInfo.getCard_no());
        }

        if (QosFeedUtils.isNotEmptyOrNullString(tempCardNo)) {
            paramMap.put("temp_card_no", tempCardNo);
        }
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("media_no", String.valueOf(mediaNo));
        JSONObject paramJsonObject = new JSONObject(paramMap);

        JSONObject logJsonObject = new JSONObject(paramMap);
        logJsonObject.remove("access_token");
        StoveLogger.d(TAG, "create param: " + logJsonObject.toString());
        mQosHttpManager.request(QosHttpManager.API_REMOVE_FEED_MEDIA, paramJsonObject);

        requestType = DELETE_FEED_IMAGE;
    }


    /**
     * Removes the tile from the strip, then the first item whose uri string matches, dropping the
     * same position from mImageViewList and recycling the bitmap of an item without a URL.
     */
    private void deleteFromView(View v) {
        if (v == null) return;
        String imageUriString = (String) v.getTag();

        v.setClickable(false);
        mLlImageContentView.removeView(v);

        for (int i = 0; i < mSelectedImageList.size(); i++) {
            PhotoItem photoItem = mSelectedImageList.get(i);
            if (!photoItem.getUriString().equalsIgnoreCase(imageUriString)) {
                continue;
            }

            if (QosFeedUtils.isNotEmptyOrNullList(mImageViewList) && mImageViewList.get(i).getTag() != null && !photoItem.hasUrl()) {
                Bitmap bitmap = (Bitmap) mImageViewList.get(i).getTag();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            mImageViewList.remove(i);
            mSelectedImageList.remove(i);
            break;
        }


        // When the last image goes, the keyboard and the strip are hidden.
        if (mSelectedImageList.isEmpty()) {
            KeyboardManager.keyboardHidden(this, mEdDescription);
            mHsImageListView.setVisibility(View.GONE);
        }
    }


    /**
     * Clears isClickedCreate, which showProgressBar sets; the progress bar is updated only when
     * one is assigned.
     */
    private void hideProgressBar() {
        StoveLogger.d(TAG, "hide progress bar");
        isClickedCreate = false;
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
    }

    /**
     * The listener hears onClose before the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (mUploadMediaActivityListener != null) {
            mUploadMediaActivityListener.onClose();
        }
        super.onBackPressed();
    }

    /**
     * Caller's callbacks: onResult after Register, onClose after Close or Back.
     */
    public interface UploadMediaActivityListener {
        public void onResult();
        public void onClose();
    }

    /**
     * Called once a token is available; resends the request named by requestType, using the temp
     * fields for a delete that started from a tile.
     */
    @Override
    public void validAccessToken(String accessToken) {

        switch (requestType) {
            case NONE:
                break;
            case CREATE_FEED_TEXT:
                createFeedText();
                break;
            case CREATE_FEED_IMAGE:
                uploadNextImage();
                break;
            case TAG_WITH_KEY:
                requestTagsWithKey(writeParameter.getTag_group_key());
                break;
            case DELETE_FEED_IMAGE:
                // A non-null tempView means the tile-tap delete; null means the chain step at
                // currentDeletingIndex.
                if (tempView != null) {
                    deleteFromUrl(tempView, tempUriString, tempMediaNo);
                } else {
                    deleteFromUrl();
                }
                break;
            default:
                break;
        }
        // createFeedText, requestTagsWithKey and the tile delete set requestType before returning,
        // and this reset puts it back to NONE; uploadNextImage and the chain delete go through a
        // Handler message, so their request and its requestType come after the reset.
        resetRetryData();
    }

    /**
     * Clears the replay state; validAccessToken runs it after each dispatch.
     */
    private void resetRetryData() {
        requestType = NONE;
        responseErrorMessage = "";
        retryCount = 0;
    }

    /**
     * Posts the text: empty content stops with a toast, long hashtags get a trailing space, and
     * fixed tags are appended before the request. Code 0 toasts the server message, flags
     * CreateFeedWatcher and finishes; 831 is shown without retry; 515 refreshes the token once;
     * 400 reruns createFeed once.
     */
    private void createFeedText() {

        String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);

        if (feedAccessToken == null || feedAccessToken.isEmpty()) {
            StoveLogger.d(TAG, "access token is null");
            return;
        }

        if (mQosHttpManager == null) {
            mQosHttpManager = new QosHttpManager(this);
        }
        mQosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void didFinishLoading(String responseString) {
                if (QosFeedUtils.isEmptyOrNullString(responseString)) {
                    hideProgressBar();
                    return;
                } else {
                    StoveLogger.d("----", responseString);
                }

                Gson gson = new Gson();
                CreateFeedResponse response = gson.fromJson(responseString, CreateFeedResponse.class);
                if (response.getCode() == 0) {
                    retryCount = 0;
                    Toast.makeText(UploadAudioActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                    CreateFeedWatcher watcher = CreateFeedWatcher.getInstance();
                    watcher.setCreateFeed(true);
                    finish();
                }
                else if (response.getCode() == 831) {
                    onError(response.getMessage());
                    retryCount = 0;
                }
                // Access token 만료 시 code:515 - 다시 요청
                else if (response.getCode() == 515) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        responseErrorMessage = response.getMessage();
                        QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(UploadAudioActivity.this, UploadAudioActivity.this);
                        manager.request();
                    } else {
                        onError(response.getMessage());
                    }
                } else if (response.getCode() == 400) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        createFeed();
                    } else {
                        onError(response.getMessage());
                    }
                } else {
                    retryCount = 0;
                    onError(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                retryCount = 0;
                StoveLogger.e(TAG, error);
                Toast.makeText(UploadAudioActivity.this, error, Toast.LENGTH_SHORT).show();
                hideProgressBar();
            }
        });

        String title = "";
        String content = mEdDescription.getText().toString();

        // first_page is "1" only when the launch parameters ask for it; without them it is "0".
        boolean isFirstPage = writeParameter != null && writeParameter.isFirstPage();

        if (content == null || content.isEmpty()) {
            Toast.makeText(UploadAudioActivity.this, "내용 없음", Toast.LENGTH_SHORT).show();
            hideProgressBar();
            return;
        } else {
            // Add a space after hashtags that reach the maximum length
            Pattern p = Pattern.compile("(#[0-9a-zA-Z가-힣ㄱ-ㅎㅏ-ㅣ_]{1,20})");
            Matcher m = p.matcher(content);
            Map<String, String> map = new HashMap<>();
            while (m.find()) {
                // m.group() includes the '#', so a match is 2 to 21 characters long and only tags
                // with 19 or 20 characters after '#' get a space. A tag of 25 letters matches its
                // first 20, and the space inserted there splits off the last 5.
                int len = m.group().length();
                if (len >= 20) {
                    String tag = m.group();
                    map.put(tag, tag + " ");
                }
            }

            // The map removes duplicate tags, and String.replace changes every occurrence of each
            // tag in the content.
            Set<String> set = map.keySet();
            if (set != null) {
                Iterator<String> iter = set.iterator();
                if (iter != null) {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        content = content.replace(key, map.get(key));
                    }
                }
            }
        }



        // Fixed tags lose all spaces, go on a new line after the content and also become the
        // title; without them the content just ends in a newline and the title stays empty.
        if (QosFeedUtils.isNotEmptyOrNullString(fixedWritingTag)) {
            String fixed = fixedWritingTag.trim().replace(" ", "");

            content = content + "\n" + fixed;
            title = fixed;
        } else {
            content = content + "\n";
        }
        FeedInfo feedInfo = null;

        if (writeParameter != null) {
            feedInfo = writeParameter.getFeedInfo();
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", feedAccessToken);
        paramMap.put("title", title);
        paramMap.put("content", content);
        paramMap.put("first_page", isFirstPage ? "1" : "0");
        // card_no is sent only for an update that has feed info.
        if (isUpdate && feedInfo != null) {
            paramMap.put("card_no", feedInfo.getCard_no());
        }

        if (QosFeedUtils.isNotEmptyOrNullString(tempCardNo)) {
            paramMap.put("temp_card_no", tempCardNo);
        }
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        JSONObject paramJsonObject = new JSONObject(paramMap);

        JSONObject logJsonObject = new JSONObject(paramMap);
        logJsonObject.remove("access_token");
        StoveLogger.d(TAG, "create param: " + logJsonObject.toString());
        // isUpdate alone chooses between the update and create endpoints.
        if (isUpdate) {
            mQosHttpManager.request(QosHttpManager.API_UPDATE_FEED, paramJsonObject);
        } else {
            mQosHttpManager.request(QosHttpManager.API_CREATE_FEED, paramJsonObject);
        }

        // Recorded after sending, so a 515 answer that leads to validAccessToken reruns
        // createFeedText.
        requestType = CREATE_FEED_TEXT;
    }

    /**
     * Starts the post chain; offline it shows a network toast and stops. Online it resets both
     * indices, then runs the delete chain when deleteMediaMap exists, else uploads images, else
     * posts the text directly, and each step starts the next.
     */
    private void createFeed() {
        if (PhoneUtils.isNetworkConnected(this)) {
            showProgressBar();
            currentUploadingIndex = 0;
            currentDeletingIndex = 0;
            if (deleteMediaMap != null) {
                Set<Long> keys = deleteMediaMap.keySet();
                Iterator<Long> iterator = keys.iterator();

                // mediaNoArray is rebuilt from the map's current keys on every call.
                mediaNoArray = new ArrayList<>();
                while (iterator.hasNext()) {
                    mediaNoArray.add(iterator.next());
                }
                deleteFromUrl();
            } else {
                if (QosFeedUtils.isNotEmptyOrNullList(mSelectedImageList)) {
                    uploadNextImage();
                } else {
                    createFeedText();
                }
            }
        } else {
            isClickedCreate = false;
            Toast.makeText(this, S.getString(this, "feed_alert_error_networkcode"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Next chain step: posts to deleteHandler while media numbers remain, then moves on to image
     * uploads or, with no images, to the text. Returns with nothing sent when mediaNoArray is null
     * or empty.
     */
    private void deleteFromUrl() {
        if (QosFeedUtils.isEmptyOrNullList(mediaNoArray)) return;
        if (currentDeletingIndex < mediaNoArray.size()) {
            deleteHandler.sendMessage(new Message());
        } else {
            if (QosFeedUtils.isNotEmptyOrNullList(mSelectedImageList)) {
                uploadNextImage();
            } else {
                createFeedText();
            }
        }
    }

    private void uploadNextImage() {
        if (QosFeedUtils.isEmptyOrNullList(mSelectedImageList)) return;
        // Once every selected item, or the first MAX_IMAGES, has been handled the text is posted.
        if (currentUploadingIndex >= mSelectedImageList.size() || currentUploadingIndex >= MAX_IMAGES) {
            createFeedText();
        } else {
            // The Handler runs uploadImage from the message queue, after the current response
            // callback has returned.
            uploadHandler.sendMessage(new Message());
        }
    }

    /**
     * Only marks a post as in progress; no view is changed.
     */
    private void showProgressBar() {
        isClickedCreate = true;
    }

    /**
     * Token refresh failure callback: the first failure requests the token again, later ones show
     * responseErrorMessage, the saved server message, rather than errorMessage.
     */
    @Override
    public void onError(String errorMessage) {

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount = retryCount + 1;
            responseErrorMessage = errorMessage;
            QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(this, this);
            manager.request();
        } else {
            Toast.makeText(this, responseErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Common errors are ignored.
     */
    @Override
    public void onCommonError(int reqID, Object error) {
    }

    /**
     * Fetches the tag group for tag_group_key; on success joins the group's tag list and the
     * launch parameters' write extension tags with streamString and stores them through
     * updateFixedTags. Code 515 refreshes the token once; other codes go to onError.
     */
    private void requestTagsWithKey(String tag_group_key) {
        if (mQosHttpManager == null) {
            mQosHttpManager = new QosHttpManager(this);
        }

        mQosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void didFinishLoading(String responseString) {

                if (QosFeedUtils.isEmptyOrNullString(responseString)) {
                    return;
                }

                Gson gson = new Gson();
                TagGroupInfoResponse response = gson.fromJson(responseString, TagGroupInfoResponse.class);

                if (response.getCode() == 0) {

                    retryCount = 0;
                    TagGroup context = response.getContext();
                    // A response without context leaves the tags unset.
                    if (context == null) return;
                    String tags = "";

                    if (QosFeedUtils.isNotEmptyOrNullList(context.getTag_list())) {
                        tags = QosFeedUtils.streamString(context.getTag_list());
                    }

                    if (writeParameter != null && writeParameter.getExtensionTag() != null &&
                            writeParameter.getExtensionTag().getWrite() != null
                            && QosFeedUtils.isNotEmptyOrNullList(writeParameter.getExtensionTag().getWrite())) {
                        tags = tags + QosFeedUtils.streamString(writeParameter.getExtensionTag().getWrite());
                    }
                    updateFixedTags(tags);
                }
                else if (response.getCode() == 515) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount = retryCount + 1;
                        responseErrorMessage = response.getMessage();
                        QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(UploadAudioActivity.this, UploadAudioActivity.this);
                        manager.request();
                    } else {
                        onError(response.getMessage());
                    }
                }
                else {
                    onError(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                retryCount = 0;
                StoveLogger.e(TAG, error);
                Toast.makeText(UploadAudioActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

        JSONObject param = new JSONObject();
        try {
            param.put("tag_group_key", tag_group_key);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }
        mQosHttpManager.request(QosHttpManager.API_TAG_GROUP_INFO, param);

        requestType = TAG_WITH_KEY;
    }

    /**
     * Null until the tag group answer arrives; createFeedText appends it to the content and uses
     * it as the title.
     */
    private String fixedWritingTag;

    /**
     * Stores the tags at once and sets the tags view through mHandler, so the view change runs on
     * the main looper.
     */
    private void updateFixedTags(final String tags) {
        fixedWritingTag = tags;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                mTvTags.setText(tags);
            }
        });
    }

    private void hideKeyboard() {
        KeyboardManager.hideSoftInputWindow(this, mEdDescription, false);
    }


    /**
     * Delivers one uploadImage call for currentUploadingIndex; the bounds are checked again at
     * delivery, and an out-of-range index sends nothing.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentUploadingIndex < mSelectedImageList.size() && currentUploadingIndex < MAX_IMAGES) {
                uploadImage(currentUploadingIndex);
                StoveLogger.d(TAG, "current: " + currentUploadingIndex + "/" + mSelectedImageList.size());
            }
        }
    };

    /**
     * Looks up the current media number's uri in deleteMediaMap and runs one chain delete.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentDeletingIndex < mediaNoArray.size()) {
                long mediaNo = mediaNoArray.get(currentDeletingIndex);
                String uriString = deleteMediaMap.get(mediaNo);
                deleteFromUrl(uriString, mediaNo);
                StoveLogger.d(TAG, "current delete: " + currentDeletingIndex + "/" + mediaNoArray.size());
            }
        }
    };

    /**
     * Index into mSelectedImageList of the image being uploaded; createFeed and the timeout
     * handler reset it to 0, while success and already-uploaded items move it on.
     */
    private int currentUploadingIndex = 0;

    /**
     * Uploads one image as multipart: an item already marked uploaded is skipped by advancing the
     * index, and a missing token ends the chain. Code 0 marks the item uploaded, takes the temp
     * card number, advances and continues; 515 refreshes the token, and validAccessToken resumes
     * at the same index.
     */
    private void uploadImage(int imageIndex) {

        if (mSelectedImageList == null) return;
        if (imageIndex >= mSelectedImageList.size()) return;
        final PhotoItem item = mSelectedImageList.get(imageIndex);
        if (item == null) return;

        if (item.isUpload()) {
            currentUploadingIndex++;
            uploadNextImage();
            return;
        }

        String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);

        if (feedAccessToken == null || feedAccessToken.isEmpty()) {
            StoveLogger.d(TAG, "access token is null");
            hideProgressBar();
            return;
        }

        if (mQosHttpManager == null) {
            mQosHttpManager = new QosHttpManager(this);
        }

        mQosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void didFinishLoading(String responseString) {
                if (QosFeedUtils.isEmptyOrNullString(responseString)) {
                    hideProgressBar();
                    return;
                } else {
                    StoveLogger.d("----", responseString);
                }

                Gson gson = new Gson();
                CreateFeedImageResponse response = gson.fromJson(responseString, CreateFeedImageResponse.class);

                if (response.getCode() == 0) {
                    retryCount = 0;
                    CreateFeedImageContext context = response.getContext();
                    if (currentUploadingIndex < mSelectedImageList.size()) {
                        PhotoItem photoItem = mSelectedImageList.get(currentUploadingIndex);
                        photoItem.setUpload(true);
                    }
                    // tempCardNo is overwritten with whatever the context holds, even null or
                    // empty.
                    tempCardNo = context.getTemp_card_no();
                    currentUploadingIndex++;
                    uploadNextImage();
                }
                // Access token 만료 시 code:515 - 다시 요청
                else if (response.getCode() == 515) {
                    retryCount = retryCount + 1;
                    responseErrorMessage = response.getMessage();
                    QosFeedAccessTokenManager manager = new QosFeedAccessTokenManager(UploadAudioActivity.this, UploadAudioActivity.this);
                    manager.request();
                }
                else if (response.getCode() == 400) {
                    onError(response.getMessage());
                } else {
                    onError(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                retryCount = 0;
                StoveLogger.e(TAG, error);
                hideProgressBar();
                hideKeyboard();
                // The number shown is the 1-based position: a failure at index 2 reads as image 3.
                String message = String.format(Locale.KOREA, S.getString(UploadAudioActivity.this, "feed_alert_error_upload_image"), currentUploadingIndex + 1);
                Toast.makeText(UploadAudioActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        FeedInfo feedInfo = null;
        if (writeParameter != null) {
            feedInfo = writeParameter.getFeedInfo();
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", feedAccessToken);
        // Media store images are sent by file path, others by the uri path
        if (item.getUid() > 0) {
            paramMap.put("image", item.getUriString());
        } else {
            paramMap.put("image", item.getUri().getPath());
        }
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        if (feedInfo != null) {
            paramMap.put("card_no", feedInfo.getCard_no());
        } else {
            // card_no is sent empty when there is no feed info.
            paramMap.put("card_no", "");
        }

        if (QosFeedUtils.isNotEmptyOrNullString(tempCardNo)) {
            paramMap.put("temp_card_no", tempCardNo);
        }

        StoveLogger.d(TAG, "createImage: " + item.getUriString());
        HashMap<String, String> logParamMap = new HashMap<String, String>(paramMap);
        logParamMap.remove("access_token");
        StoveLogger.d(TAG, logParamMap.toString());
        // Unlike the JSON requests, this one also takes errorListener and the PhotoItem itself.
        mQosHttpManager.requestMultipart(QosHttpManager.API_CREATE_FEED_IMAGE, paramMap, errorListener, item);

        requestType = CREATE_FEED_IMAGE;
    }

    /**
     * Created while the activity is constructed, so its posts run on the main thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Returning true after loadUrl keeps each link navigation inside the preview web view instead
     * of handing it to another app.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
