/*
 * Shows a terms-of-agreement screen as a dimmed overlay, fetches the active terms from the server
 * once, and lets the user agree before continuing to login or sign-up. layoutInit builds a
 * landscape or portrait card, depending on whether the display is wider than tall, then fills the
 * body either with a single term (checkbox plus WebView) or, for two or more terms, with a
 * ListView driven by TermsAdapter. Agreement state lives on the shared TermModel objects in
 * mTermList, which survive rebuilds on rotation, and checkTermsAgree or the adapter callback
 * enables the start button only when every required term is agreed. Tapping the button branches on
 * mUIID: it posts the agreements and reports the login result, performs a join with values from
 * the fragment arguments, or, for guests, joins or logs in with a saved guest token.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.adapter.TermsAdapter;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 약관 동의 화면입니다.
 */
public class UserAgreeNewFragment extends StoveCoreFragment implements View.OnClickListener{
    /**
     * Used both as the log tag and as the Volley request tag in requestGameInfo.
     */
    private final String TAG=UserAgreeNewFragment.class.getName();
    private RelativeLayout layoutBody;
    /**
     * Null until the first layoutInit starts the term request. After that it holds the fetched
     * active terms, sorted by term type, and their agree flags are the state that the checkboxes
     * and the start button read.
     */
    private ArrayList<TermModel> mTermList = null;
    /**
     * Built in onCreate from a localized pattern resource and used to stamp the current time into
     * push-consent alerts.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Recreated by each layout pass, so it always points at the button in the current view tree;
     * it stays disabled until the required terms are agreed.
     */
    private Button btGameStart;
    /**
     * Volley image loader from the shared RequestManager, used by requestGameInfo to fetch the
     * game icon.
     */
    private ImageLoader mLoader;
    /**
     * Banner that slides in to confirm push-consent changes; it is recreated with each layout.
     */
    private TextView tvTermAgreeAlert;
    /**
     * Created in onCreate and kept across layout rebuilds, so the multi-term list keeps its data
     * after rotation; its isLoad result lets requestMemberGetTerms skip the network call.
     */
    private TermsAdapter mAdapter;
    /**
     * Read from the hosting activity's intent in onCreateView and passed to the login
     * notifications and to the guest login and join requests.
     */
    private String mRequestId;
    /**
     * Selects the start-button behaviour in btnClickStartGame; it defaults to the SMS-agree flow
     * unless the uiID argument overrides it.
     */
    private int mUIID = StoveUI.SUI_SMS_AGREE;
    /**
     * Set from the stove_term_type argument. A value of 1 selects path segment 1 in
     * requestMemberGetTerms, and any other value selects 2.
     */
    private int termFlag = 1;

    /**
     * Callback shared by the term fetch and the agreement post; the fetch passes the parsed list,
     * and the post always passes null for the list.
     */
    private interface OnAgreementListener{
        void onAgreement(boolean isSuccess, ArrayList<TermModel> termList);
    }



    /**
     * mUIID is taken from the fragment arguments in onCreate, not from this parameter.
     */
    public UserAgreeNewFragment(int uiID) {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The date pattern comes from a string resource, so the push-alert timestamp follows the
        // app's localized format.
        mDateFormat = new SimpleDateFormat(getString(S.getStringId(getContext(), "useragree_date_format")));
        mLoader = RequestManager.getInstance(getContext()).getImageLoader();

        // Arguments are optional; without them the fields keep their defaults of SMS-agree mode
        // and term flag 1.
        if( getArguments() != null ) {
            if(getArguments().containsKey("uiID")){
                mUIID = getArguments().getInt("uiID");
            }
            if (getArguments().containsKey("stove_term_type")){
                termFlag = getArguments().getInt("stove_term_type");
            }

        }
        // Created here rather than in the view callbacks, so the adapter and its loaded state
        // outlive view recreation.
        if (mAdapter == null) {
            mAdapter = new TermsAdapter(getActivity(), getContext());
        }

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The request ID travels on the activity intent, not in the fragment arguments, and it
        // stays null when the extra is absent.
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }
        // A bare FrameLayout is the root, so populateViewForOrientation can clear it and rebuild
        // the whole screen in place.
        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // Rebuilds the whole layout for the new orientation. Because mTermList is already set,
        // layoutInit redraws from the cached terms instead of fetching again, and each checkbox
        // starts from its term's saved agree flag.
        populateViewForOrientation((FrameLayout) getView());
        mAdapter.checkTermsAgree();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.checkTermsAgree();
    }

    private void populateViewForOrientation(FrameLayout viewGroup){
        // removeAllViewsInLayout drops the old tree without requesting a layout pass; layoutInit
        // then adds fresh views and reassigns layoutBody, btGameStart and tvTermAgreeAlert.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }


    /**
     * 약관 동의 화면 init
     * @param v
     */
    private void layoutInit(FrameLayout v) {
        // Orientation is judged from the current display size, not from the configuration, so a
        // square window counts as portrait.
        if(isNowLandscape()){
            drawLandscapeLayout(v);
        }else{
            drawPortraitLayout(v);
        }

        // The list is set to empty before the request, so a relayout that happens while the
        // request is in flight takes the else branch and draws no terms instead of sending a
        // second request.
        if(mTermList == null) {
            mTermList = new ArrayList<>();
            //약관 정보 요청
            requestMemberGetTerms(new OnAgreementListener() {
                @Override
                public void onAgreement(boolean isSuccess, ArrayList<TermModel> termList) {
                    // The callback reads the layoutBody field when it runs, so it draws into the
                    // body of the most recent layout even if the screen was rebuilt during the
                    // request.
                    if (isSuccess && termList != null) {
                        mTermList = termList;
                        // Resets the button before drawing; the single-term builders,
                        // checkTermsAgree or the adapter callback re-enable it once the required
                        // terms are satisfied.
                        btGameStart.setEnabled(false);
                        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));

                        // With no active terms nothing is drawn, and checkTermsAgree enables the
                        // button, as there is nothing left to agree to.
                        if (termList.size() != 0) {
                            // A single term gets an inline WebView that fills the body; two or
                            // more terms go into the adapter-backed list, where details open on
                            // demand.
                            if (termList.size() == 1) {
                                if (isNowLandscape()) {
                                    createTermsLandscapeOne(layoutBody, termList);
                                } else {
                                    createTermsPortrateOne(layoutBody, termList);
                                }
                            }else{
                                createTermsLayoutOther(layoutBody, termList);
                            }
                        } else {
                            checkTermsAgree();
                        }
                    } else {
                        // A failed request result, a non-zero return code or a parse error all end
                        // here: login is reported as failed with code -1 and the screen closes.
                        StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                        finish();
                    }
                }
            });
        }else {
            // Rebuild after rotation from the cached terms, without a new request.
            if (mTermList.size() != 0) {
                if (mTermList.size() == 1) {
                    if (isNowLandscape()) {
                        createTermsLandscapeOne(layoutBody, mTermList);
                    } else {
                        createTermsPortrateOne(layoutBody, mTermList);
                    }
                } else {
                    createTermsLayoutOther(layoutBody, mTermList);
                }
            }
        }
    }


    /**
     * 가로 모드 랜더링
     * @param v
     */
    private void drawLandscapeLayout(FrameLayout v) {
        // A full-screen translucent backdrop centres the card. Children are placed with
        // coordinates in the 640 by 360 reference space given to ScalableLayout.
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);
        ScalableLayout parentView = new ScalableLayout(getContext(), 640, 360);
        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(),"bg_card"));
        // The card spans x 55 to 585 and y 20 to 340. The title (45 high), a 2-unit separator and
        // the body (214 high) stack inside it from y 20 to 281, which leaves room for the button
        // at y 291.
        parentView.addView(bodyLayout, 55, 20, 530, 320);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getString(getContext(), "useragree_ui_text_agree"));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        parentView.addView(tvTitle, 55, 20, 530, 45);
        parentView.setScale_TextSize(tvTitle, 17);
        View vSeperator1 = new View(getContext());
        vSeperator1.setBackgroundColor(Color.parseColor("#ECECEC"));
        parentView.addView(vSeperator1, 55, 65, 530, 2);
        // layoutBody is the container that the term builders later fill; reassigning it here is
        // what lets a fetch callback draw into the current layout.
        layoutBody = new RelativeLayout(getContext());
        parentView.addView(layoutBody, 55, 67, 530, 214);

        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(S.getDrawableId(getContext(),"selector_btn_game_start"));
        btGameStart.setOnClickListener(this);
        btGameStart.setEnabled(false);
        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
        // Centred in the 640 width: x 200 plus width 240 ends at 440, which leaves 200 on each
        // side.
        parentView.addView(btGameStart, 200, 291, 240, 43);
        parentView.setScale_TextSize(btGameStart, 16);
        // The banner has its own full-size ScalableLayout and is added after the backdrop, so in
        // landscape it draws on top across the top 50 units.
        ScalableLayout alertView = new ScalableLayout(getContext(), 640, 360);
        tvTermAgreeAlert = new TextView(getContext());

        tvTermAgreeAlert.setGravity(Gravity.CENTER);
        tvTermAgreeAlert.setTextColor(Color.WHITE);
        tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
        tvTermAgreeAlert.setAlpha(0.9f);
        // Hidden until showTermAgreeAnimation slides it in.
        tvTermAgreeAlert.setVisibility(View.GONE);

        alertView.addView(tvTermAgreeAlert, 0, 0, 640, 50);
        alertView.setScale_TextSize(tvTermAgreeAlert, 13);

        rlBackground.addView(parentView);
        v.addView(rlBackground);
        v.addView(alertView);
    }

    /**
     * 세로 모드 랜더링
     * @param v
     */
    private void drawPortraitLayout(FrameLayout v) {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
        rlBackground.setGravity(Gravity.CENTER);
        // Portrait uses a 400 by 640 reference space. The card spans x 20 to 380 and y 80 to 560,
        // and the body runs from the separator at y 127 down to y 501.
        ScalableLayout parentView = new ScalableLayout(getContext(), 400, 640);

        FrameLayout bodyLayout = new FrameLayout(getContext());
        bodyLayout.setBackgroundResource(S.getDrawableId(getContext(),"bg_card"));
        parentView.addView(bodyLayout, 20, 80, 360, 480);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getString(getContext(), "useragree_ui_text_agree"));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        parentView.addView(tvTitle, 20, 80, 360, 45);
        parentView.setScale_TextSize(tvTitle, 17);
        View vSeperator1 = new View(getContext());
        vSeperator1.setBackgroundColor(Color.parseColor("#ECECEC"));
        parentView.addView(vSeperator1, 20, 125, 360, 2);
        layoutBody = new RelativeLayout(getContext());
        parentView.addView(layoutBody, 20, 127, 360, 374);

        btGameStart = new Button(getContext());
        btGameStart.setTextColor(Color.WHITE);
        btGameStart.setBackgroundResource(S.getDrawableId(getContext(),"selector_btn_game_start"));
        btGameStart.setOnClickListener(this);
        btGameStart.setEnabled(false);
        btGameStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
        // x 48 plus width 304 ends at 352, which centres the button in the 400-wide space.
        parentView.addView(btGameStart, 48, 511, 304, 43);
        parentView.setScale_TextSize(btGameStart, 16);


        ScalableLayout alertView = new ScalableLayout(getContext(), 400, 640);
        tvTermAgreeAlert = new TextView(getContext());
        tvTermAgreeAlert.setGravity(Gravity.CENTER);
        tvTermAgreeAlert.setTextColor(Color.WHITE);
        tvTermAgreeAlert.setBackgroundColor(Color.parseColor("#23252c"));
        tvTermAgreeAlert.setAlpha(0.9f);
        tvTermAgreeAlert.setVisibility(View.GONE);
        alertView.addView(tvTermAgreeAlert, 0, 0, 400, 80);
        alertView.setScale_TextSize(tvTermAgreeAlert, 12);


        // The banner's wrapper is added first, so the backdrop added after it is drawn above it.
        RelativeLayout rlTemp = new RelativeLayout(getActivity());
        rlTemp.setBackgroundColor(0);
        rlTemp.setGravity(Gravity.CENTER);
        rlTemp.addView(alertView);
        rlBackground.addView(parentView);

        v.addView(rlTemp);
        v.addView(rlBackground);
    }

    /**
     * 가로, 세로 모드에 따라 사이즈 조절
     * @param view
     * @param isLandscape
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {
        // Whichever branch runs, the view gets the full display width and height in pixels; for
        // example, a 1080 by 1920 reading gives a centred 1080 by 1920 layout.
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        int viewHeight = matrix.heightPixels;
        int viewWidth = matrix.widthPixels;
        if (isLandscape) {
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        } else {
            viewHeight = matrix.heightPixels;
            viewWidth = matrix.widthPixels;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    @Override
    protected boolean isNowLandscape(){
        // getMetrics reports the current display size, so a 1920 by 1080 reading returns true and
        // a square display returns false.
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        return matrix.widthPixels > matrix.heightPixels;
    }


    @Override
    public void onClick(View v) {
        // Only the start button is routed here. It passes the shared term list, whose agree flags
        // reflect the current checkboxes.
        if (v.equals(btGameStart)) {
            btnClickStartGame(mTermList);
        }
    }

    /**
     * 약관 정보 요청 api
     */
    private void requestMemberGetTerms(final OnAgreementListener listener) {
        // Any term flag other than 1 maps to path segment 2, so 0, 2 and 3 all request flag 2.
        int flag;
        if(1 == termFlag)
            flag = 1;
        else
            flag = 2;

        String URL = StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS;
        String gameVersion = StoveUtils.getAppVersion(getContext());
        // The language comes from the default locale, for example en or ko, and is sent as a path
        // segment of the request.
        String language = Locale.getDefault().getLanguage();
        String market_game_id = OnlineSetting.getInstance().getMarketGameId();
        int term_type = 0;
        // For example, with flag 1 and language ko the URL is the member-terms base followed by
        // /1/, the app version, /ko and a query carrying the market game ID and term_type=0.
        // term_type in the query is always 0.
        String requestGetTermsUrl = String.format("%s/%d/%s/%s?market_game_id=%s&term_type=%d", URL, flag, gameVersion, language, market_game_id, term_type);

        // When the adapter reports it is already loaded, the cached mTermList is handed back
        // synchronously, with no progress bar and no request.
        if (mAdapter != null && mAdapter.isLoad()) {
            listener.onAgreement(true, mTermList);
        }else{
            // The progress bar shown here is removed in both the response handler and the error
            // handler.
            StoveProgress.createProgressBar(getActivity(), true);
            StringRequest request = StoveUtils.newStoveRequest(getContext(), requestGetTermsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    StoveProgress.destroyProgressBar();
                    // Parse failures, including a missing terms_info_list, fall through to the
                    // catch and report failure with a null list.
                    try {
                        if (listener != null) {
                            JSONObject responseJson = new JSONObject(response);
                            int resultCode = responseJson.getInt("return_code");
                            ArrayList<TermModel> termList = new ArrayList<>();

                            JSONArray termsInfoList = responseJson.getJSONArray("terms_info_list");
                            for (int i = 0; i < termsInfoList.length(); i++) {
                                TermModel termModel = StoveGson.gson.fromJson(termsInfoList.get(i).toString(), TermModel.class);
                                // Each term starts unagreed, so a fresh fetch never carries over
                                // earlier choices.
                                termModel.setAgree(false);
                                // Only terms whose use flag is exactly Y are kept; any other
                                // value, including null, drops the term.
                                if("Y".equals(termModel.getUse_yn())) {
                                    termList.add(termModel);
                                }
                            }
                            // Sorts by term type in ascending order. Collections.sort is stable,
                            // so terms with the same type keep the server's order; for example,
                            // types 3, 1, 3 become 1, 3, 3.
                            Collections.sort(termList, new Comparator<TermModel>() {
                                @Override
                                public int compare(TermModel lhs, TermModel rhs) {
                                    long lTermType = lhs.getTerm_type(), rTermType = rhs.getTerm_type();
                                    return lTermType > rTermType ? 1 : lTermType < rTermType ? -1 : 0;
                                }
                            });
                            // A non-zero return code is reported as failure, even though the
                            // parsed list is passed along.
                            listener.onAgreement((resultCode == 0 ? true : false), termList);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        listener.onAgreement(false, null);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    StoveProgress.destroyProgressBar();
                    error.printStackTrace();
                    // A network error shows a non-cancelable dialog. Pressing OK re-sends the same
                    // request with the same listener, so the user can retry for as long as the
                    // failure repeats, and the screen waits until a response arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(S.getStringId(getContext(), "common_ui_label_pagetitle"));
                    builder.setMessage(S.getStringId(getContext(), "profilesetting_ui_alert_error_networkerror"));
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestMemberGetTerms(listener);
                        }
                    });

                    builder.show();
                }
            });
            // Sent through the shared Volley queue; this request carries no tag.
            RequestManager.getInstance(getContext()).addToRequestQueue(request);
        }
    }

    /**
     * 약관이 1개일 경우 가로모드 UI
     * @param bodyLayout
     * @param termList
     */
    private void createTermsLandscapeOne(RelativeLayout bodyLayout, ArrayList<TermModel> termList){
        // The single-term body fills layoutBody and uses its own 530 by 212 reference space, which
        // matches the 530-wide body slot of the landscape card.
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ScalableLayout slBody = new ScalableLayout(getContext(), 530, 212);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);


        final TermModel termModel = termList.get(0);
        ToggleButton tbCheckbox1 = new ToggleButton(getContext());
        tbCheckbox1.setTextOff("");
        tbCheckbox1.setTextOn("");
        // The initial state is set before the listener is attached, so restoring a saved agree
        // flag after rotation neither fires the banner nor changes the model.
        tbCheckbox1.setChecked(termModel.isAgree());
        if(termModel.isAgree()) {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
        }else{
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
        }
        tbCheckbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
                }else{
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));

                }
                // The toggle writes straight into the shared TermModel, so the choice survives
                // rebuilds and is what the agreement request later sends.
                termModel.setAgree(isChecked);
                // Only term types 4, 6 and 7 show the consent banner, and type 7 is passed as the
                // night-push case; for example, checking a type-7 term shows the night-push-on
                // message.
                if (termModel.getTerm_type() == 4L ||
                        termModel.getTerm_type() == 6L ||
                        termModel.getTerm_type() == 7L){
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7L);
                }
                // Re-evaluates the required terms after every toggle, so the start button follows
                // the checkbox.
                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox1, 20, 15, 24, 24);


        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 51, 15, 490, 24);
        // The scale is cast to int, dropping any fraction, so a scale of 1.8 gives 15 * 1 = 15 px
        // titles and 12 px subtitles.
        int scale = (int)slBody.getScale(getActivity());
        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView tvTermTitle = new TextView(getContext());
        // A fixed ID lets the subtitle's RIGHT_OF rule refer to the title.
        tvTermTitle.setId(102);
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        // Adds underlining while keeping the existing paint flags.
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        // The subtitle takes the remaining width to the right of the title, 10 px away, and is
        // ellipsized if it does not fit.
        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        termsSubParam.leftMargin = 10;

        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        WebView termWebview1 = new WebView(getContext());
        setWebviewSetting(termWebview1);
        // The term text is loaded straight from the term's URL into a WebView configured by
        // setWebviewSetting.
        termWebview1.loadUrl(termModel.getTerm_url());

        slBody.addView(termWebview1, 20, 49, 490, 159);

        // Sets the button state for the first time; when the lone term is not required, or is
        // already agreed, the button starts enabled.
        checkTermsAgree();
    }

    /**
     * 약관이 1개일 경우 세로모드 UI
     * @param bodyLayout
     * @param termList
     */
    private void createTermsPortrateOne(RelativeLayout bodyLayout, ArrayList<TermModel> termList){
        // Same construction as the landscape variant but in a 320 by 376 reference space, with the
        // title row at y 12 and the WebView filling y 46 to 375.
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ScalableLayout slBody = new ScalableLayout(getContext(), 320, 376);
        slBody.setLayoutParams(viewParam);
        bodyLayout.addView(slBody);


        final TermModel termModel = termList.get(0);
        ToggleButton tbCheckbox1 = new ToggleButton(getContext());
        tbCheckbox1.setTextOff("");
        tbCheckbox1.setTextOn("");
        // Reads the same element as termModel, so the toggle matches the saved agree flag; the
        // listener is attached afterwards, so this does not fire it.
        tbCheckbox1.setChecked(termList.get(0).isAgree());
        if(termModel.isAgree()) {
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
        }else{
            tbCheckbox1.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
        }

        tbCheckbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_on"));
                }else{
                    buttonView.setBackgroundResource(S.getDrawableId(getContext(), "btn_check_off"));
                }
                // Same model update, banner and button check as the landscape toggle.
                termModel.setAgree(isChecked);
                if (termModel.getTerm_type() == 4L ||
                        termModel.getTerm_type() == 6L ||
                        termModel.getTerm_type() == 7L){
                    showTermAgreeAlert(isChecked, termModel.getTerm_type() == 7L);
                }
                checkTermsAgree();
            }
        });
        slBody.addView(tbCheckbox1, 15, 12, 24, 24);


        RelativeLayout titleBody = new RelativeLayout(getContext());
        slBody.addView(titleBody, 46, 12, 250, 24);
        // As in landscape, the int cast drops any fraction of the scale before it multiplies the
        // 15 px and 12 px base sizes.
        int scale = (int)slBody.getScale(getActivity());
        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView tvTermTitle = new TextView(getContext());
        // A different fixed ID from the landscape title; it anchors the subtitle's RIGHT_OF rule.
        tvTermTitle.setId(103);
        tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitle.setSingleLine(true);
        tvTermTitle.setPaintFlags(tvTermTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
        tvTermTitle.setTextColor(Color.parseColor("#333333"));
        tvTermTitle.setText(termModel.getTitle());
        titleBody.addView(tvTermTitle, termsParam);

        RelativeLayout.LayoutParams termsSubParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        termsSubParam.addRule(RelativeLayout.RIGHT_OF, tvTermTitle.getId());
        termsSubParam.leftMargin = 10;

        TextView tvTermTitleSub = new TextView(getContext());
        tvTermTitleSub.setGravity(Gravity.CENTER_VERTICAL);
        tvTermTitleSub.setEllipsize(TextUtils.TruncateAt.END);
        tvTermTitleSub.setSingleLine(true);
        tvTermTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale);
        tvTermTitleSub.setTextColor(Color.RED);
        tvTermTitleSub.setText(termModel.getTitle_sub());
        titleBody.addView(tvTermTitleSub, termsSubParam);

        WebView termWebview1 = new WebView(getContext());
        setWebviewSetting(termWebview1);
        termWebview1.loadUrl(termModel.getTerm_url());

        slBody.addView(termWebview1, 15, 46, 290, 329);

        // Enables the button at once when the lone term is not required or is already agreed.
        checkTermsAgree();
    }

    @Deprecated
    private void requestGameInfo(final ImageView ivGameicon){
        // The URL constant is used as a format pattern that receives the configured game ID, and
        // the fetched icon is put into the given ImageView.
        String url = String.format(StoveURL.STOVE_SERVER_API_GAME_INFO, OnlineSetting.getInstance().getGameId());

        // Method 0 is Volley's GET, and the request has no body.
        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), 0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt yields 0 when return_code is missing, so such a response is handled as
                // success; any other code leaves the image view untouched.
                if(response.optInt("return_code") == 0){
                    String iconUrl = response.optString("icon_url");
                    // A non-empty icon URL is loaded through the Volley image loader. optString
                    // gives an empty string for a missing key, so a missing or empty URL falls
                    // back to the launcher drawable via Glide.
                    if(!TextUtils.isEmpty(iconUrl)){
                        mLoader.get(iconUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                StoveLogger.e(TAG, "Image Load Fail...", error);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
                                // Volley's image listener can be called before a bitmap exists,
                                // for example immediately on a cache miss, so only a real bitmap
                                // is applied.
                                if(image != null && image.getBitmap() != null) {
                                    ivGameicon.setImageBitmap(image.getBitmap());
                                }
                            }
                        });
                    }else{
                        Glide.with(getContext()).load(S.getDrawableId(getContext(), "ic_launcher")).into(ivGameicon);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also shows the launcher icon.
                Glide.with(getContext()).load(S.getDrawableId(getContext(), "ic_launcher")).into(ivGameicon);
            }
        });

        // Tagged with TAG, so the queue can cancel this request by that tag.
        request.setTag(TAG);
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }



    /**
     * 전송 이용약관 체크 여부에 따라 게임시작버튼 설정
     */
    private void checkTermsAgree() {
        // Starts from true and looks only at terms whose require flag is exactly Y. For example,
        // with one agreed required term and one unagreed optional term the button is enabled, and
        // an empty list also enables it.
        boolean isAllAgree = true;
        for (TermModel model : mTermList) {
            if ("Y".equals(model.getRequire_yn()) && !model.isAgree()) {
                isAllAgree = false;
                // One unagreed required term is enough to keep the button disabled.
                break;
            }
        }
        if (isAllAgree) {
            btGameStart.setEnabled(true);
        } else {
            btGameStart.setEnabled(false);
        }
    }


    /**
     * 약관 개수가 여러개일 경우 UI
     * @param bodyLayout
     * @param termList
     */
    private void createTermsLayoutOther(RelativeLayout bodyLayout, ArrayList<TermModel> termList){
        // Reuses the adapter from onCreate, so the list keeps its loaded state across rebuilds.
        if (mAdapter == null) {
            mAdapter = new TermsAdapter(getActivity(), getContext());
        }
        mAdapter.setTermList(termList);
        mAdapter.setLandscape(isNowLandscape());
        // Row callbacks: a push-consent change shows the banner only when the adapter asks for the
        // animation, a detail request opens the full term, and the all-agree result drives the
        // start button.
        mAdapter.setOnServiceTermAgreeListener(new TermsAdapter.OnServiceTermAgreeListener() {

            @Override
            public void onPushAgree(boolean isAgree, boolean isShowAnim, boolean isNightPush) {
                if(isShowAnim){
                    showTermAgreeAlert(isAgree, isNightPush);
                }
                // Redraws the rows after any push-consent change, so their controls match the
                // models.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTermDetail(TermModel termModel) {
                if(termModel != null) {
                    showTermDetail(termModel);
                }
            }

            @Override
            public void onAllAgreement(boolean isAllAgree) {
                if(isAllAgree){
                    btGameStart.setEnabled(true);
                } else {
                    btGameStart.setEnabled(false);
                }
            }
        });

        RelativeLayout.LayoutParams listviewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ListView listView = new ListView(getContext());
        listView.setLayoutParams(listviewParam);
        listView.setAdapter(mAdapter);
        listView.setDividerHeight(2);

        bodyLayout.addView(listView);
    }

    /**
     * 전송 이용약관 알림창
     * @param isAgree
     * @param isNightPush
     */
    private void showTermAgreeAlert(boolean isAgree, boolean isNightPush){
        // The banner appears only when the configured locale's language is ko; for any other
        // language nothing is shown.
        if ("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
            // Stamps the current time with the localized pattern, and the message resources
            // receive it as a format argument.
            String nowDatetime = mDateFormat.format(new Date());
            String pushAgreeMessage = "";
            // The agree and night-push flags together pick one of four messages; for example,
            // isAgree false with isNightPush true selects the night-push-off text.
            if (isAgree && !isNightPush) {
                pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);
            } else if (!isAgree && !isNightPush) {
                pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_off", nowDatetime);
            } else if (isAgree && isNightPush) {
                pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_nightpushagree_on", nowDatetime);
            } else if (!isAgree && isNightPush) {
                pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_nightpushagree_off", nowDatetime);
            }else{
                pushAgreeMessage = S.getString(getContext(), "useragree_alert_push_pushagree_on", nowDatetime);
            }
            showTermAgreeAnimation(pushAgreeMessage);
        }
    }

    /**
     * 전송 이용약관 알림창 애니메이션
     * @param message
     */
    private void showTermAgreeAnimation(String message){
        // Both animations are loaded fresh on each call, so a new call restarts the sequence with
        // the new message.
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), S.getAnimId(getContext(), "slide_down"));
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), S.getAnimId(getContext(), "slide_up"));

        if (tvTermAgreeAlert != null) {
            // Clearing and then appending leaves exactly the new message in the banner.
            tvTermAgreeAlert.setText("");
        }
        tvTermAgreeAlert.append(message);
        // The view becomes visible as the slide-down starts. When that animation ends, the
        // slide-up begins at once, and when the slide-up ends the banner is hidden and its
        // animation cleared, so the text shows only for the two animations' combined length.
        tvTermAgreeAlert.startAnimation(slideDownAnimation);
        tvTermAgreeAlert.setVisibility(View.VISIBLE);

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTermAgreeAlert.startAnimation(slideUpAnimation);
            }
        });

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTermAgreeAlert.setVisibility(View.GONE);
                tvTermAgreeAlert.clearAnimation();
            }
        });
    }

    /**
     * Open Service detail page
     * show detail fragment
     * @param termModel
     */
    private void showTermDetail(TermModel termModel) {
        // The term URL is used as a format pattern with the game ID as its argument, so a URL
        // containing %s receives the ID, and one without specifiers passes through unchanged.
        if(termModel != null) {
            String termsUrl = termModel.getTerm_url();
            replaceFragment(S.getIdsId(getActivity(), "palmple_container")
                    , new TermsDetailFragment(termModel.getTitle(), String.format(termsUrl, OnlineSetting.getInstance().getGameId()), false)
                    , UserAgreeNewFragment.class.getName());
        }
    }

    /**
     * 약관 내용을 담을 웹뷰 setting
     * @param webView
     */
    private void setWebviewSetting(WebView webView) {
        // Padding and a light background frame the term text, and only vertical scrolling is
        // offered.
        webView.setPadding(15, 12, 15, 12);
        webView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded term page, zoom controls are off, and the wide
        // viewport lets the page use its own viewport width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE sends each load to the network, so an updated term page shows up the next
        // time it is loaded.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check. It is
        // further limited to builds with a log flag set, and it applies to every WebView in the
        // process.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG){
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * 약관 동의 api
     * @param termList
     * @param listener
     */
    private void requestSetMemberAgreement(ArrayList<TermModel> termList, final OnAgreementListener listener) {
        // With exactly one term, that term is marked agreed before the body is built, so it is
        // always sent as Y whatever its checkbox shows.
        if(termList.size()==1)termList.get(0).setAgree(true);
        String URL = StoveURL.STOVE_SERVER_URL_MEMBER_SET_TERMS;
        // These agreements are always sent with re_agreement_yn set to N.
        String re_agreement_yn = "N";
        JSONObject requestBody = new JSONObject();

        try {
            JSONArray termListJson = new JSONArray();
            requestBody.put("re_agreement_yn", re_agreement_yn);
            if (termList != null) {
                // Each term becomes an object with term_type, term_seq and agreement_yn; for
                // example, an agreed term of type 1 and sequence 3 becomes term_type 1, term_seq
                // 3, agreement_yn Y.
                for (int i = 0; i < termList.size(); i++) {
                    TermModel termModel = termList.get(i);
                    JSONObject termJson = new JSONObject();
                    termJson.put("term_type", termModel.getTerm_type());
                    termJson.put("term_seq", termModel.getTerm_seq());
                    if (termModel.isAgree()) {
                        termJson.put("agreement_yn", "Y");
                    } else {
                        termJson.put("agreement_yn", "N");
                    }
                    termListJson.put(termJson);
                }
            }
            requestBody.put("terms_list", termListJson);
            // The progress bar starts only after the body has been built, and both handlers remove
            // it.
            StoveProgress.createProgressBar(getActivity(), true);
            JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), URL, requestBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    StoveProgress.destroyProgressBar();
                    if(listener != null){
                        // optInt returns 0 when return_code is missing, so such a response counts
                        // as success; the list argument is always null here.
                        listener.onAgreement((response.optInt("return_code") == 0 ? true : false) , null);
                    }
                }
            }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure reports false, which btnClickStartGame turns into a failed
                    // login.
                    StoveProgress.destroyProgressBar();
                    error.printStackTrace();
                    if(listener != null){
                        listener.onAgreement(false, null);
                    }

                }
            });
            RequestManager.getInstance(getContext()).addToRequestQueue(request);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }


    /**
     * 게임 시작 버튼 클릭 시 각 분기처리
     */
    private void btnClickStartGame(ArrayList<TermModel> termList) {
        // The SMS-agree and terms modes only post the agreements. Whether the post succeeds or
        // fails, the login result is reported with code 0 or -1 and the screen closes.
        if (mUIID == StoveUI.SUI_SMS_AGREE || mUIID == StoveUI.SUI_TERMS) {
            requestSetMemberAgreement(termList, new OnAgreementListener() {
                @Override
                public void onAgreement(boolean isSuccess, ArrayList<TermModel> termList) {
                    if (isSuccess) {
                        StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                    } else {
                        StoveNotifier.notifyLogin(getContext(), mRequestId, -1, "Fail");
                    }
                    // finish runs in both outcomes, so a failed post cannot be retried from this
                    // screen.
                    finish();
                }

            });
        } else if (mUIID == StoveUI.SUI_TERMS_JOIN) {
            //Join
            String requestId = getArguments().getString("stove_request_id");
            // Join mode reads its credentials, join type, user info and linked accounts from the
            // fragment arguments, so the arguments must be set in this mode.
            String memberId = getArguments().getString("stove_member_id");
            String passwd = getArguments().getString("stove_password");
            int joinType = getArguments().getInt("stove_join_type");

            UserInfo userInfo = getArguments().getParcelable("stove_user_info");
            ArrayList<FbAccountInfo> fbAccountList = getArguments().getParcelableArrayList("stove_fb_account_info");
            ArrayList<TermAgreeModel> termsAgreeList = new ArrayList<>();

            // The agreement list is built from mTermList rather than the termList parameter, and
            // each term maps to a TermAgreeModel with Y or N.
            ArrayList<TermModel> termsList = mTermList;
            for(int i = 0 ; i < termsList.size() ; i ++){
                TermModel termModel = termsList.get(i);
                TermAgreeModel termAgreeModel = new TermAgreeModel();
                termAgreeModel.setTerm_type(termModel.getTerm_type());
                termAgreeModel.setTerm_seq(termModel.getTerm_seq());
                if(termModel.isAgree()){
                    termAgreeModel.setAgreement_yn("Y");
                } else {
                    termAgreeModel.setAgreement_yn("N");
                }
                termsAgreeList.add(termAgreeModel);
            }

            // The join uses the request ID taken from the arguments, not mRequestId.
            requestJoin(getActivity(), requestId, joinType, memberId, passwd, userInfo, fbAccountList, termsAgreeList);

        }
        else if (mUIID == StoveUI.SUI_SMS_AGREE_GUEST || mUIID == StoveUI.SUI_TERMS_GUEST) {
            // Guest modes check the WRITE_EXTERNAL_STORAGE permission before touching the saved
            // guest info.
            boolean isGranted = false;
            if (ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {
                isGranted = true;
            }

            // Whether or not a rationale should be shown, the same request is made with the
            // activity's storage request code, and this method does nothing more on that tap.
            if (!isGranted) {
                if ( !ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                    ActivityCompat.requestPermissions( getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoveActivity.REQUEST_PERMISSION_WRITE_STORAGESTATE );
                } else {
                    ActivityCompat.requestPermissions( getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoveActivity.REQUEST_PERMISSION_WRITE_STORAGESTATE );
                }
            } else {
                // With no saved guest info, the user is joined as a new guest with join type 0, no
                // credentials and the current term choices.
                if (!StoveFile.existGuestInfo()) {
                    // 저장된 게스트 정보가 없으면 게스트로 가입
                    ArrayList<TermAgreeModel> termsAgreeList = new ArrayList<>();

                    ArrayList<TermModel> termsList = mTermList;
                    for(int i = 0 ; i < termsList.size() ; i ++){
                        TermModel termModel = termsList.get(i);
                        TermAgreeModel termAgreeModel = new TermAgreeModel();
                        termAgreeModel.setTerm_type(termModel.getTerm_type());
                        termAgreeModel.setTerm_seq(termModel.getTerm_seq());
                        if(termModel.isAgree()){
                            termAgreeModel.setAgreement_yn("Y");
                        } else {
                            termAgreeModel.setAgreement_yn("N");
                        }
                        termsAgreeList.add(termAgreeModel);
                    }
                    requestJoin(getActivity(), mRequestId, 0, null, null, null, null, termsAgreeList);
                } else {
                    // 저장된 게스트 토큰으로 로그인
                    requestEasyLogin(getActivity(), mRequestId, StoveFile.getGuestRefreshToken(), new LoadTask.OnLoadListener<AutoLoginResult>() {
                        @Override
                        public void onLoadSuccess( AutoLoginResult autoLoginResult ) {
                            // Every outcome of the guest-token login removes the progress bar
                            // first.
                            StoveProgress.destroyProgressBar();
                            // A null result does nothing further, which leaves the screen as it
                            // is.
                            if(autoLoginResult != null) {
                                int returnCode = autoLoginResult.getReturn_code();
                                String returnMessage = autoLoginResult.getReturn_message();

                                // For return code 0, a notice takes priority over an update, and
                                // only when neither applies is the account stored and the login
                                // reported.
                                if (returnCode == 0) {
                                    NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
                                    UpdateInfo updateInfo = autoLoginResult.getUpdate_info();

                                    // The notice is dispatched as a JSON string with the NOTICE
                                    // action, and the login is not completed here.
                                    if(noticeInfo != null){
                                        StoveLogger.d(TAG, "NoticeMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                    }else if(updateInfo != null && (updateInfo.getUpdate_code() == 2 || updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())){
                                        // An update is dispatched when update_code is 2, or when
                                        // it is 1 and the cancel state is not set. Because &&
                                        // binds before ||, code 2 is dispatched even after a
                                        // cancel.
                                        StoveLogger.d(TAG, "UpdateMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                    }else {
                                        AccountInfo accInfo = autoLoginResult.getAccount_info();
                                        if (accInfo != null) {
                                            // Stores the account, access token, lifetime and
                                            // computed expiry time before notifying, so the
                                            // session is set up by the time the login result is
                                            // reported.
                                            Stove.setAccountInfo(accInfo);
                                            Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
                                            Stove.setExpiresIn(Long.valueOf(autoLoginResult.getExpires_in()));
                                            Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

                                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                                // Unless the heartbeat test flag is set, the
                                                // heartbeat interval becomes half the token
                                                // lifetime; for example, an expires_in of 3600 gives
                                                // 1800.
                                                HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(autoLoginResult.getExpires_in()) / 2;
                                            }
                                            // Login is reported only when account info is present;
                                            // without it nothing is reported.
                                            notifyLogin(getActivity(), mRequestId, returnCode, returnMessage, accInfo);
                                        }
                                    }
                                } else if (returnCode == 11239) {
                                    // 휴면 계정
                                    AccountInfo accInfo = autoLoginResult.getAccount_info();
                                    // Stores whatever account info and access token came back,
                                    // then asks the user whether to wake the account.
                                    if( accInfo != null )
                                    {
                                        Stove.setAccountInfo( accInfo );
                                    }

                                    if ( !TextUtils.isEmpty( autoLoginResult.getAccess_token() ) )
                                    {
                                        Stove.setAccessToken( getContext(), autoLoginResult.getAccess_token() );
                                    }
                                    StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                                        @Override
                                        public void onAwake(boolean isAwake) {
                                            if(isAwake) {
                                                // If the account is woken, the whole button action
                                                // runs again, repeating the permission check and the
                                                // guest login.
                                                btnClickStartGame(mTermList);
                                            }
                                        }
                                    });
                                } else if (autoLoginResult.getReturn_code() == 10122) {
                                    // Return code 10122 dispatches the notice info with the BAN
                                    // action.
                                    NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
                                    listener.onReceive(mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    // Any other code shows the server message in a dialog whose
                                    // only button dismisses it, which leaves the user on this
                                    // screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(returnMessage);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }

                        @Override
                        public void onLoadFail( int returnCode, String returnMessage ) {
                            // A load failure removes the progress bar and shows the returned
                            // message; the user stays on the terms screen and can tap again.
                            StoveProgress.destroyProgressBar();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(returnMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } );
                }
            }
        }
    }
}
