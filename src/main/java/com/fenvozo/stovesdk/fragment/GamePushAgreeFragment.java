/*
 * Shows a popup that asks the player to agree to game push messages. The layout is built in code
 * on a 660 by 660 scalable layout, and the game's name and icon are fetched from the game info API
 * once the views exist. "Next" reports login success straight away through notifyLogin. "Agree"
 * posts agreement type 1, then type 2 only after type 1 succeeds, and reports success only when
 * both succeed. Every request is tagged with TAG so onDestroy can cancel whatever is still
 * pending.
 */
package com.fenvozo.stovesdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GamePushAgreeFragment extends StoveCoreFragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the request tag that onDestroy cancels by.
     */
    private final String TAG = GamePushAgreeFragment.class.getSimpleName();

    private ImageView mIvGameIcon;
    private TextView mTvGuide;
    private Button mBtNext;
    private Button mBtAgree;

    private RequestQueue mQueue;
    private ImageLoader mLoader;
    /**
     * Taken from the fragment arguments and handed back unchanged in every notifyLogin call.
     */
    private String mRequestId;

    private String mGameId;
    /**
     * Starts empty, so the guide text built in layoutInit has no name until a game info response
     * with a non-empty game_nm replaces it.
     */
    private String mGameName = "";
    private String mGameIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the queue is already set when layoutInit fires
        // requestGameInfo.
        mQueue = RequestManager.getInstance(getContext()).getRequestQueue();
        mLoader = RequestManager.getInstance(getContext()).getImageLoader();
        mGameId = OnlineSetting.getInstance().getGameId();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Stays null if the bundle has no value under this key.
        mRequestId = args.getString("palmple_requestid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a plain FrameLayout; layoutInit builds all content into it in code instead
        // of inflating a layout.
        FrameLayout layout = new FrameLayout(getContext());
        layoutInit(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops pending callbacks from touching views after the fragment is
        // gone; the progress bar is removed in case the agree chain is still running.
        mQueue.cancelAll(TAG);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    private void requestGameInfo() {
        String url = String.format(StoveURL.STOVE_SERVER_API_GAME_INFO, OnlineSetting.getInstance().getGameId());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                // Only return code 0 updates the views; other codes and transport errors leave the
                // empty name and blank icon.
                if (data.optInt("return_code") == 0) {
                    String gameName = data.optString("game_nm");
                    if (!TextUtils.isEmpty(gameName)) {
                        mGameName = gameName;

                        // Rebuilds the same guide text as layoutInit, now with the real name, and
                        // grays everything from the last line break to the end.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(S.getString(getContext(), "pushagree_ui_label_gamepush", mGameName));
                        ssb.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#828282")),
                                ssb.toString().lastIndexOf("\n"),
                                ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        mTvGuide.setText(ssb);
                    }

                    String iconUrl = data.optString("icon_url");
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // The shared loader may call onResponse at once with no bitmap while the
                        // download runs, hence the null checks.
                        mLoader.get(iconUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                StoveLogger.e(TAG, "Image Load Fail...", error);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response != null && response.getBitmap() != null) {
                                    mIvGameIcon.setImageBitmap(response.getBitmap());
                                }
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the popup simply keeps its placeholder content.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The device language goes into Accept-Language in lower case, e.g. a Korean
                // locale sends "ko", next to the access token.
                Locale locale = getContext().getResources().getConfiguration().locale;

                HashMap<String, String> headers = new HashMap<>();
                headers.put("authorization", Stove.getAccessToken(getContext()));
                headers.put("Accept-Language", locale.getLanguage().toLowerCase());
                return headers;
            }
        };
        request.setTag(TAG);
        mQueue.add(request);
    }

    private void layoutInit(FrameLayout container) {
        RelativeLayout rlBg = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBg);
        rlBg.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
        container.addView(rlBg);

        // Children are placed in 660 by 660 design units that the layout scales to its real size.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);
        rlBg.addView(slBody);

        // Running top offset: title at 0, divider at 80, icon at 132, guide at 322, buttons at
        // 479, so the 100-unit buttons end at 579.
        int y = 0;

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(S.getString(getContext(), "pushagree_ui_label_pagetitle"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, y, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);
        y += 80;

        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, y, 660, 2);
        y += 52;

        mIvGameIcon = new ImageView(getContext());
        slBody.addView(mIvGameIcon, 250, y, 160, 160);
        y += 190;

        SpannableStringBuilder ssb = new SpannableStringBuilder(S.getString(getContext(), "pushagree_ui_label_gamepush", mGameName));
        ssb.setSpan(
                new ForegroundColorSpan(Color.parseColor("#828282")),
                ssb.toString().lastIndexOf("\n"),
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvGuide = new TextView(getContext());
        mTvGuide.setText(ssb);
        mTvGuide.setGravity(Gravity.CENTER_HORIZONTAL);
        mTvGuide.setTextColor(S.getColor(getActivity(), "C_ec6e19"));

        slBody.addView(mTvGuide, 50, y, 560, 660);
        slBody.setScale_TextSize(mTvGuide, 24);
        y += 157;

        // Two 295-wide buttons: Next at x 30, Agree at 30 + 295 + 10 = 335, ending at 630 and
        // leaving a 30-unit margin on each side.
        float bt_width = 295;

        mBtNext = new Button(getContext());
        mBtNext.setText(S.getStringId(getContext(), "pushagree_ui_button_next"));
        mBtNext.setTextColor(Color.WHITE);
        mBtNext.setBackgroundResource(S.getDrawableId(getContext(), "selector_common_gray_button"));
        mBtNext.setOnClickListener(this);

        slBody.addView(mBtNext, 30, y, bt_width, 100);
        slBody.setScale_TextSize(mBtNext, 35);

        mBtAgree = new Button(getContext());
        mBtAgree.setText(S.getStringId(getContext(), "pushagree_ui_button_agree"));
        mBtAgree.setTextColor(Color.WHITE);
        mBtAgree.setBackgroundResource(S.getDrawableId(getContext(), "selector_common_button"));
        mBtAgree.setOnClickListener(this);

        slBody.addView(mBtAgree, 30 + bt_width + 10, y, bt_width, 100);
        slBody.setScale_TextSize(mBtAgree, 35);

        // Called last because the response writes into mTvGuide and mIvGameIcon, which must
        // already exist.
        requestGameInfo();
    }

    /**
     * Posts one agreement of the given type with agreement_yn "Y" and reports success or failure
     * through l; if the JSON body can't be built it returns without calling l.
     */
    private void requestSetMemberAgreement(int agreeType, final OnAgreeListener l) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("agreement_type", agreeType);
            jsonRequest.put("agreement_yn", "Y");
        } catch (Exception e) {
            return;
        }

        // Shown for each request and removed in both callbacks before the listener runs.
        StoveProgress.createProgressBar(getActivity(), true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_URL_MEMBER_SET_AGREEMENT, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                // Return code 0 counts as success; any other code shows the network message toast
                // and reports false.
                if (response.optInt("return_code") == 0) {
                    if (l != null) {
                        l.onAgree(true);
                    }
                } else {
                    Toast.makeText(getContext(), S.getStringId(getContext(), "common_ui_label_networkcontents"), Toast.LENGTH_SHORT).show();

                    if (l != null) {
                        l.onAgree(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error is handled like a failure code, except that the listener runs
                // before the toast.
                StoveProgress.destroyProgressBar();
                error.printStackTrace();

                if (l != null) {
                    l.onAgree(false);
                }

                Toast.makeText(getContext(), S.getStringId(getContext(), "common_ui_label_networkcontents"), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // This request sends only the access token, without a language header.
                header.put("Authorization", Stove.getAccessToken(getContext()));
                return header;
            }
        };
        jsonObjectRequest.setTag(TAG);
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing against the two button fields.
        if (v.equals(mBtAgree)) {

            // Covers the whole two-step chain and is removed when the chain stops: after a failure
            // of type 1 or after type 2 finishes either way.
            StoveProgress.createProgressBar(getActivity(), false);

            // Agreement type 1 first, then type 2 once the first one succeeds
            requestSetMemberAgreement(1, new OnAgreeListener() {
                @Override
                public void onAgree(boolean isSuccess) {
                    if (isSuccess) {
                        // Type 2 is only sent after type 1 succeeds. If either step fails,
                        // notifyLogin is not called and the user stays on the popup.
                        requestSetMemberAgreement(2, new OnAgreeListener() {
                            @Override
                            public void onAgree(boolean isSuccess) {
                                StoveProgress.destroyProgressBar();

                                if (isSuccess) {
                                    // Login success is reported only after both agreements are
                                    // stored.
                                    notifyLogin(getContext(), mRequestId, 0, "Success", Stove.getAccountInfo());
                                }
                            }
                        });
                    } else {
                        StoveProgress.destroyProgressBar();
                    }
                }
            });
        } else if (v.equals(mBtNext)) {
            // Next skips both agreement requests and reports the same success result as a
            // completed agreement.
            notifyLogin(getContext(), mRequestId, 0, "Success", Stove.getAccountInfo());
        }
    }

    /**
     * Callback that lets onClick chain the two agreement requests and learn whether each one
     * succeeded.
     */
    private interface OnAgreeListener {
        void onAgree(boolean isSuccess);
    }
}
