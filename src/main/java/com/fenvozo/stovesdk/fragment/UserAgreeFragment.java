/*
 * Shows a terms-agreement popup in which the user ticks required and optional terms before a
 * login, join or guest login continues. onCreateView builds a scaled popup around an
 * ExpandableListView fed by TermsAdapter, whose rows depend on Stove.getForeignYn and
 * Stove.getSmsPolicyYn. The adapter's mChecked map holds every check state and decides whether the
 * start button is enabled. Pressing the button records the SMS choice, possibly asking for
 * READ_PHONE_STATE first, and then clickButton branches on mUIID: it posts agreements and notifies
 * login, starts a join, or for guests requests storage permission and then an easy login or a
 * join. The two public permission-result methods re-enter clickButton when the permission is
 * granted.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Popup fragment that is itself the click listener for the start button, while TermsAdapter
 * handles clicks inside the rows.
 */
public class UserAgreeFragment extends StoveCoreFragment implements View.OnClickListener {

    private static final String TAG = UserAgreeFragment.class.getSimpleName();
    /**
     * Read from the activity intent in onCreateView and passed on to notifyLogin, requestEasyLogin
     * and listener.onReceive; the join branch of clickButton uses the stove_request_id argument
     * instead.
     */
    private String mRequestId;
    /**
     * Defaults to SUI_SMS_AGREE unless the fragment arguments carry uiID; clickButton uses it to
     * pick the agreement, join or guest flow.
     */
    private int mUIID = StoveUI.SUI_SMS_AGREE;

    private Button mBtStart;
    private ExpandableListView mLvTerms;
    private TermsAdapter mAdapter;
    /**
     * Group kept open in the list; the initial 3 is replaced in onCreateView by the last group
     * index, and the listeners below keep this group expanded until another one opens.
     */
    private int mExpandIndex = 3;
    /**
     * Overlay line that briefly shows a dated confirmation after a checkbox change; it is hidden
     * again 2000 ms later.
     */
    private TextView mTvGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView, because onCreateView reads its group
        // count and the constructor needs a context to read string resources.
        mAdapter = new TermsAdapter(getContext());

        if (getArguments() != null && getArguments().containsKey("uiID"))
            mUIID = getArguments().getInt("uiID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }

        FrameLayout v = new FrameLayout(getContext());

        // Height adjustment for rows that will not appear: 50 less without the foreign row and 100
        // less without the SMS row and its notice. With both flags N, margin is -150, so the body
        // is 500 by 350, the list is 150 tall and the button sits at 275.
        int margin = 0;
        if("N".equals(Stove.getForeignYn())) {
            margin -= 50;
        }

        // Unlike the foreign check this calls equals on the returned value, so getSmsPolicyYn must
        // return a non-null value here.
        if (Stove.getSmsPolicyYn().equals("N")){
            margin -= 100;
        }

        // Child positions and sizes passed to addView below use the same units as this 500 by (500
        // + margin) size.
        ScalableLayout slBody = new ScalableLayout(getContext(), 500, 500 + margin);
        slBody.setBackgroundResource(S.getDrawableId(getContext(), "popup_box"));
        v.addView(slBody);

        // Gives the body real pixel dimensions based on the screen and the current orientation.
        setLayoutSize(slBody, isNowLandscape());

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getStringId(getContext(), "settinagree_ui_label_pagetitle"));
        tvTitle.setTextColor(getResources().getColor(android.R.color.black));
        slBody.addView(tvTitle, 0, 15, 500, 50);
        slBody.setScale_TextSize(tvTitle, 35);

        View vSeperator = new View(getContext());
        vSeperator.setBackgroundColor(getResources().getColor(S.getColorId(getContext(), "C_ec6e19")));
        slBody.addView(vSeperator, 0, 85, 500, 3);

        mLvTerms = new ExpandableListView(getContext());
        mLvTerms.setGroupIndicator(null);
        mLvTerms.setDivider(null);
        mLvTerms.setDividerHeight(0);
        mLvTerms.setAdapter(mAdapter);
        // At least three groups always exist, so this index is at least 2 and the guard below
        // always passes. With foreign N and SMS Y there are 4 groups, index 3 is the SMS row, and
        // its notice child opens at start.
        mExpandIndex = mAdapter.getGroupCount()- 1 ;
        if(mExpandIndex > 0 && mAdapter.getGroupCount() > mExpandIndex) {
            mLvTerms.expandGroup(mExpandIndex);
        }
        // The listeners are attached after the first expandGroup, so that call does not run the
        // accordion logic.
        mLvTerms.setOnGroupExpandListener(mExpandListener);
        mLvTerms.setOnGroupCollapseListener(mCollapseListener);
        // The list height shrinks by the same margin as the body, so the button below stays inside
        // the popup.
        slBody.addView(mLvTerms, 30, 100, 420, 300 + margin);

        mBtStart = new Button(getContext());
        mBtStart.setText(S.getStringId(getContext(), "useragree_ui_button_agree"));
        mBtStart.setTextColor(getResources().getColor(android.R.color.white));
        mBtStart.setBackgroundResource(S.getDrawableId(getContext(), "selector_common_button"));
        mBtStart.setOnClickListener(this);
        slBody.addView(mBtStart, 30, 425 + margin, 440, 60);
        slBody.setScale_TextSize(mBtStart, 30);

        mTvGuide = new TextView(getActivity());
        mTvGuide.setPadding(45, 15, 45, 15);
        mTvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
        mTvGuide.setTextColor(Color.WHITE);
        mTvGuide.setGravity(Gravity.CENTER);
        mTvGuide.setVisibility(View.GONE);
        // Placed over the title area and hidden until onCheckedChanged shows a message.
        slBody.addView(mTvGuide, 10, 50, 480, 100);
        slBody.setScale_TextSize(mTvGuide, 17);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on every resume so the button matches the check states still held in the
        // adapter; a disabled button is drawn at 0.2 alpha.
        if(mAdapter.isValid()) {
            mBtStart.setEnabled(true);
            StoveUtils.setAlpha(mBtStart, 1.0f);
        } else {
            mBtStart.setEnabled(false);
            StoveUtils.setAlpha(mBtStart, 0.2f);
        }
    }

    /**
     * Sizes the popup from the screen metrics. Landscape uses 85% of the screen height and 1.1
     * times that as width; for a 1080 px height that is 918 by 1009. Portrait uses 90% of the
     * width for both sides; a 1080 px width gives 972 by 972.
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {
        int viewWidth, viewHeight;

        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        if(isLandscape) {
            // 세로 사이즈(가로를 기준으로 높이를 유동적으로 PIXEL값으로 적용)
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.15));
            viewWidth = (int) (viewHeight * 1.1);
        } else {
            // 가로 사이즈(해상도에 따라 유동적으로 변경할 수 있도록 PIXEL값으로 적용)
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
            viewHeight = viewWidth * 1;
        }

        // Gravity.CENTER already contains horizontal centering, so the popup is centered both ways
        // in the FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        view.setLayoutParams(lp);
    }


    /**
     * Keeps the tracked group open: if the user collapses mExpandIndex it is expanded again at
     * once. The expand listener is detached during that call, so re-expanding does not rerun the
     * accordion loop.
     */
    private ExpandableListView.OnGroupCollapseListener mCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            mLvTerms.setOnGroupExpandListener(null);

            if(mExpandIndex == groupPosition)
                mLvTerms.expandGroup(mExpandIndex);

            mLvTerms.setOnGroupExpandListener(mExpandListener);
        }
    };

    /**
     * Accordion behaviour: opening a group collapses every other open one. The collapse listener
     * is detached during the loop because mExpandIndex still names the old group until the last
     * line, and the collapse listener would otherwise reopen it.
     */
    private ExpandableListView.OnGroupExpandListener mExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            mLvTerms.setOnGroupCollapseListener(null);

            for(int i = 0; i < mAdapter.getGroupCount(); i++) {
                if(i!=groupPosition && mLvTerms.isGroupExpanded(i))
                    mLvTerms.collapseGroup(i);
            }

            mLvTerms.setOnGroupCollapseListener(mCollapseListener);

            mExpandIndex = groupPosition;
        }
    };

    /**
     * 패드레벨 SMS 퍼미션 결과
     */
    public void SmsAgeeMentPermissionResult(boolean permissionGranted) {
        if(permissionGranted) {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT has permission");

            String phoneNumber = StoveUtils.getMyPhoneNumber(getActivity());
            StoveShare.setMyPhoneNumber(getActivity(), phoneNumber);
            StoveShare.setSmsYn(getContext(), "Y");
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08","01"),AnalysisWrapper.ResultCode.Success);

            clickButton();
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
        }
    }

    /**
     * 튜토리얼 WRITE_EXTERNAL_STORAGE 퍼미션 결과
     */
    public void StoragePermissionResult(boolean permissionGranted) {
        if(permissionGranted) {
            clickButton();
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only when every required row is checked and the click came from the start button.
        if(mAdapter.isValid() && v.equals(mBtStart)) {

            // LOGIN-08-01 (SMS 수신동의 전송, 02-미동의)
            boolean mSmsYn = mAdapter.isChecked("event_sms_agree");

            if (mSmsYn) {
                boolean smsPermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

                // Without the permission, the request is sent and the flow resumes only through
                // SmsAgeeMentPermissionResult. Both branches make the same request and differ only
                // in the log line.
                if (!smsPermission) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.READ_PHONE_STATE)) {
                        StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                StoveActivity.REQUEST_PERMISSION_READ_PHONESTATE);

                    } else {
                        StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                StoveActivity.REQUEST_PERMISSION_READ_PHONESTATE);
                    }
                } else {
                    // Permission already held, so the same steps as a granted
                    // SmsAgeeMentPermissionResult run here directly.
                    String phoneNumber = StoveUtils.getMyPhoneNumber(getActivity());
                    StoveShare.setMyPhoneNumber(getActivity(), phoneNumber);
                    StoveShare.setSmsYn(getContext(), "Y");
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08","01"),AnalysisWrapper.ResultCode.Success);
                    clickButton();
                }

            } else {
                // SMS consent declined: store N, send the LOGIN 08-02 event and continue without
                // any permission request.
                StoveShare.setSmsYn(getContext(), "N");
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08","02"),AnalysisWrapper.ResultCode.Success);
                clickButton();
            }
        }
    }

    /**
     * Posts one agreement flag as JSON {agreement_type, agreement_yn Y or N} with the access token
     * in the Authorization header, and shows a progress bar until the reply arrives. If building
     * the JSON fails it returns without calling the listener.
     */
    private void requestSetMemberAgreement(int type, boolean yn, final OnAgreementListener listener) {
        JSONObject json = new JSONObject();

        try {
            json.put("agreement_type", type);
            json.put("agreement_yn", yn ? "Y" : "N");
        } catch (Exception e) {
            return;
        }

        StoveProgress.createProgressBar(getActivity(), true);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_URL_MEMBER_SET_AGREEMENT, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();

                        // optInt returns 0 when return_code is absent, so a reply without that
                        // field is reported as success.
                        if (listener != null)
                            listener.onAgreement(response.optInt("return_code") == 0);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error removes the progress bar and reports failure, so the
                // caller never moves on.
                StoveProgress.destroyProgressBar();

                error.printStackTrace();

                if (listener != null)
                    listener.onAgreement(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", Stove.getAccessToken(getActivity()));
                return params;
            }
        };
        // Tagging with TAG lets requests from this screen be cancelled as a group through the
        // queue.
        request.setTag(TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Continues after the start button, branching on mUIID: the agreement screens post consents
     * and report login, the join screen starts a join from its arguments, and the guest screens go
     * through a storage permission and then an easy login or a join.
     */
    private void clickButton() {
        if(mUIID == StoveUI.SUI_SMS_AGREE || mUIID == StoveUI.SUI_TERMS) {
            // Agreement type 3 carries the push choice that onCheckedChanged stored for rows 0 and
            // 1. Only when it succeeds, and when SMS policy is Y, is type 0 sent with the SMS
            // choice. Login is reported and the screen finishes only after every request sent has
            // succeeded; on failure the user stays here.
            requestSetMemberAgreement(3, "Y".equals(StoveShare.getPushYn(getContext())), new OnAgreementListener() {
                @Override
                public void onAgreement(boolean isSuccess) {
                    if(isSuccess) {
                        if("Y".equals(Stove.getSmsPolicyYn())){
                            requestSetMemberAgreement(0, "Y".equals(StoveShare.getSmsYn(getContext())), new OnAgreementListener() {
                                @Override
                                public void onAgreement(boolean isSuccess) {
                                    if(isSuccess) {
                                        StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                                        finish();
                                    }
                                }
                            });
                        } else {
                            StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                            finish();
                        }
                    }
                }
            });
        } else if(mUIID == StoveUI.SUI_TERMS_JOIN) {
            // Every join value comes from the fragment arguments, including the request id, which
            // differs from the guest branch that uses mRequestId.
            String requestId = getArguments().getString("stove_request_id");
            String memberId = getArguments().getString("stove_member_id");
            String passwd = getArguments().getString("stove_password");
            int joinType = getArguments().getInt("stove_join_type");
            UserInfo userInfo = getArguments().getParcelable("stove_user_info");
            ArrayList<FbAccountInfo> facebookInfoList = getArguments().getParcelableArrayList("stove_fb_account_info");
            requestJoin(getActivity(), requestId, joinType, memberId, passwd, userInfo, facebookInfoList, null);
        } else if (mUIID == StoveUI.SUI_SMS_AGREE_GUEST || mUIID == StoveUI.SUI_TERMS_GUEST) {
            // LOGIN-10-08
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10","08"),AnalysisWrapper.ResultCode.Success);
            // The guest flow needs write access to external storage; without it the request is
            // made and the flow resumes in StoragePermissionResult.
            boolean locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!locationPermission) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoveActivity.REQUEST_PERMISSION_WRITE_STORAGESTATE);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoveActivity.REQUEST_PERMISSION_WRITE_STORAGESTATE);
                }
            } else {

                // Stored guest info means an existing guest account, so its refresh token is used
                // for easy login; otherwise requestJoin is called with join type 0 and no
                // credentials.
                if(StoveFile.existGuestInfo()) {
                    /**
                     * 로그인 처리하기
                     */
                    requestEasyLogin(getActivity(), mRequestId, StoveFile.getGuestRefreshToken(), new LoadTask.OnLoadListener<AutoLoginResult>() {
                        @Override
                        public void onLoadSuccess(AutoLoginResult result) {
                            // The progress bar is removed first for every outcome; a null result
                            // ends the flow with nothing else shown.
                            StoveProgress.destroyProgressBar();

                            if (result != null) {
                                int return_code = result.getReturn_code();
                                String return_message = result.getReturn_message();

                                // On success a notice takes priority over an update. An update is
                                // forwarded when update_code is 2, or when it is 1 and the update
                                // was not cancelled before. Otherwise account, token and expiry
                                // are stored and login is reported.
                                if (return_code == 0) {
                                    NoticeInfo noticeInfo = result.getNotice_info();
                                    UpdateInfo updateInfo = result.getUpdate_info();
                                    if (noticeInfo != null) {
                                        StoveLogger.d(TAG, "NoticeMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                    } else if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                        StoveLogger.d(TAG, "UpdateMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                    } else {
                                        AccountInfo accInfo = result.getAccount_info();
                                        if (accInfo != null) {
                                            Stove.setAccountInfo(accInfo);

                                            Stove.setAccessToken(getActivity(), result.getAccess_token());
                                            Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                            Stove.setExpire_time(getContext(), Stove.getNewExpiresTime());

                                            // The heartbeat interval is half the token lifetime,
                                            // so an expires_in of 3600 sets 1800, unless the
                                            // heartbeat test flag is on.
                                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
                                                HeartbeatService.HEART_BEAT_TIME = (Integer.valueOf(result.getExpires_in()) / 2);

                                            notifyLogin(getActivity(), mRequestId, return_code, return_message, accInfo);
                                        }
                                    }
                                } else if (return_code == 11239) {
                                    // 휴면 계정일 경우 처리하기
                                    AccountInfo accInfo = result.getAccount_info();
                                    if (accInfo != null) {
                                        Stove.setAccountInfo(accInfo);
                                    }
                                    // For code 11239 the account info is stored when present and
                                    // the sleep-account alert is shown; if the user wakes the
                                    // account, clickButton runs again and repeats the guest login.
                                    StoveUtils.showSleepAccountAlert(getActivity(), false, return_message, new StoveUtils.OnSleepAccountListener() {
                                        @Override
                                        public void onAwake(boolean isAwake) {
                                            if (isAwake) {
                                                clickButton();
                                            }
                                        }
                                    });
                                } else if (result.getReturn_code() == 10122) {
                                    // For code 10122 the notice info is forwarded as JSON under
                                    // the BAN action string.
                                    NoticeInfo noticeInfo = result.getNotice_info();
                                    listener.onReceive(mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    // Any other code shows the server message in a dialog that
                                    // cannot be cancelled and has only a confirm button; the user
                                    // stays on this screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(return_message);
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
                        public void onLoadFail(int errorCode, String errorMessage) {
                            StoveProgress.destroyProgressBar();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(errorMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                } else {
                    requestJoin(getActivity(), mRequestId, 0, null, null, null, null, null);
                }
            }
        }
    }

    /**
     * One-shot result for requestSetMemberAgreement: true only for a reply with return_code 0.
     */
    private interface OnAgreementListener {
        public void onAgreement(boolean isSuccess);
    }

    /**
     * Adapter built from five parallel lists indexed by group position: 0 is agree-all, 1 service,
     * 2 personal, then the foreign row if foreignYn is Y, then the SMS row if smsPolicyYn is Y.
     * Every list must be appended in the same order under the same conditions, or titles, ids and
     * required flags fall out of step. With foreign N and SMS Y, the SMS row is index 3.
     */
    private class  TermsAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        /**
         * Row titles, read by getGroupView.
         */
        private final ArrayList<String> TERMS = new ArrayList<>();
        /**
         * Text of the one child row; an empty string means the group has no child.
         */
        private final ArrayList<String> TERMS_CONTENTS = new ArrayList<>();
        /**
         * Confirmation text shown when a row is checked; empty means no message.
         */
        private final ArrayList<String> TERMS_AGREE = new ArrayList<>();
        /**
         * Rows that must be checked before isValid returns true.
         */
        private final ArrayList<Boolean> TERMS_REQUIRED = new ArrayList<>();
        /**
         * View ids given to each row's text and detail button; onClick routes on them, and
         * isChecked(String) searches them.
         */
        private final ArrayList<Integer> BT_IDS = new ArrayList<>();
        /**
         * Check state keyed "checked_" plus the position; a missing key counts as unchecked.
         */
        private HashMap<String, Boolean> mChecked = new HashMap<>();
        private SimpleDateFormat mFormat;

        public TermsAdapter(Context context) {
            // Pattern for the date put into the confirmation messages.
            mFormat = new SimpleDateFormat(getString(S.getStringId(getContext(), "useragree_date_format")));

            TERMS.add(getString(S.getStringId(getContext(), "useragree_ui_pagetitle")));
            TERMS.add(getString(S.getStringId(getContext(), "useragree_ui_label_serviceuseragree")));
            TERMS.add(getString(S.getStringId(getContext(), "useragree_ui_label_personalagree")));
            if("Y".equals(Stove.getForeignYn())) {
                TERMS.add(getString(S.getStringId(getContext(), "useragree_ui_label_personalamazon")));
            }
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS.add(getString(S.getStringId(getContext(), "useragree_ui_label_smsagree")));
            }

            TERMS_CONTENTS.add("");
            TERMS_CONTENTS.add("");
            TERMS_CONTENTS.add("");
            if("Y".equals(Stove.getForeignYn())) {
                TERMS_CONTENTS.add("");
            }
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS_CONTENTS.add(getString(S.getStringId(getContext(), "useragree_ui_notice_smsagree"), Stove.getCompanyName()));
            }

            // The agree-all and SMS messages are formatted here with the creation date, while the
            // SMS-off message in onCheckedChanged uses the date of the toggle.
            TERMS_AGREE.add(getString(S.getStringId(getContext(), "useragree_alert_notice_allagree_on"), mFormat.format(new Date())));
            TERMS_AGREE.add("");
            TERMS_AGREE.add("");
            if("Y".equals(Stove.getForeignYn())) {
                TERMS_AGREE.add("");
            }
            if (Stove.getSmsPolicyYn().equals("Y"))
                TERMS_AGREE.add(getString(S.getStringId(getContext(), "useragree_alert_notice_smsagree_on") ,mFormat.format(new Date())));


            BT_IDS.add(S.getIdsId(getContext(), "event_all"));
            BT_IDS.add(S.getIdsId(getContext(), "event_service_agree"));
            BT_IDS.add(S.getIdsId(getContext(), "event_persinal_agree"));
            if("Y".equals(Stove.getForeignYn())) {
                BT_IDS.add(S.getIdsId(getContext(), "event_foreign_agree"));
            }

            if (Stove.getSmsPolicyYn().equals("Y")){
                BT_IDS.add(S.getIdsId(getContext(), "event_sms_agree"));
            }

            TERMS_REQUIRED.add(false);
            TERMS_REQUIRED.add(true);
            TERMS_REQUIRED.add(true);
            if("Y".equals(Stove.getForeignYn())) {
                TERMS_REQUIRED.add(true);
            }
            if (Stove.getSmsPolicyYn().equals("Y")){
                TERMS_REQUIRED.add(false);
            }

        }

        @Override
        public int getGroupCount() {
            return TERMS.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group has one child when it has notice text and none otherwise, so only the SMS
            // row can expand to show content.
            return TextUtils.isEmpty(TERMS_CONTENTS.get(groupPosition)) == true ? 0 : 1;
        }

        /**
         * Rows carry no item objects, since views are filled straight from the lists by position;
         * all ids are 0 and hasStableIds is false.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds or reuses a 450 by 50 row holding a toggle, a title and an underlined detail
         * link; the holder is kept as a tag so a recycled row is only rebound.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            GroupHolder holder;
            if(v == null) {

                ScalableLayout slBody = new ScalableLayout(getContext(), 450, 50);
                v = slBody;

                holder = new GroupHolder();
                v.setTag(S.getIdsId(getContext(), "tag_holder"), holder);

                holder.lvParent = slBody;
                holder.tbCheckbox = new ToggleButton(getContext());
                holder.tbCheckbox.setId(S.getIdsId(getContext(), "tb_terms"));
                holder.tbCheckbox.setTextOff("");
                holder.tbCheckbox.setTextOn("");
                holder.tbCheckbox.setBackgroundResource(S.getDrawableId(getContext(), "selector_terms_checkbox"));
                slBody.addView(holder.tbCheckbox, 0, 0, 35, 35);

                holder.tvTerms = new TextView(getContext());
                slBody.addView(holder.tvTerms, 50, 4, 350, 50);
                slBody.setScale_TextSize(holder.tvTerms, 17);

                holder.btDetail = new Button(getContext());
                holder.btDetail.setText(Html.fromHtml("<u>" + getString(S.getStringId(getContext(), "useragree_ui_button_agreedetail")) + "</u>"));
                holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
                holder.btDetail.setOnClickListener(this);
                slBody.addView(holder.btDetail, 370, 0, 100, 50);
                slBody.setScale_TextSize(holder.btDetail, 13);
            } else {
                holder = (GroupHolder)v.getTag(S.getIdsId(getContext(), "tag_holder"));
            }

            // The position is tagged on the toggle and its listener is removed before setChecked.
            // Otherwise restoring the state would fire onCheckedChanged during binding, rewriting
            // mChecked, rerunning setCheckedAll for row 0 and calling notifyDataSetChanged.
            holder.tbCheckbox.setTag(S.getIdsId(getContext(), "tag_data"), groupPosition);
            holder.tbCheckbox.setOnCheckedChangeListener(null);

            if(mChecked.containsKey(String.format("checked_%d", groupPosition))) {
                holder.tbCheckbox.setChecked(mChecked.get(String.format("checked_%d", groupPosition)));
            } else {
                holder.tbCheckbox.setChecked(false);
            }

            holder.tbCheckbox.setOnCheckedChangeListener(this);

            // The title takes the row's id so onClick can tell which row was tapped; the detail
            // button receives the same id below.
            holder.tvTerms.setId(BT_IDS.get(groupPosition));
            holder.tvTerms.setPadding(0,0,0,0);

            if (groupPosition == 0) {
                holder.tvTerms.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
                holder.tvTerms.setText(TERMS.get(groupPosition));
            } else {
                // Row 1 adds an orange push-consent line and moves up by 5 times scale, where
                // scale is the layout's scale height over 40; a scale height of 80 gives a top
                // padding of -10.
                float scale = holder.lvParent.getScaleHeight()/40.0f;
                SpannableStringBuilder ssbContents = new SpannableStringBuilder();
                ssbContents.append(Html.fromHtml("<u>" + TERMS.get(groupPosition) + "</u>"));
                if (groupPosition == 1) {
                    ssbContents.append("\n");
                    int start = ssbContents.length();
                    ssbContents.append(getString(S.getStringId(getContext(), "useragree_ui_label_pushagree")));
                    ssbContents.setSpan(new ForegroundColorSpan(Color.parseColor("#ec6e19")), start, ssbContents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvTerms.setPadding(0, (int)-(5.0f * scale), 0, 0);
                }
                holder.tvTerms.setTextColor(getResources().getColor(android.R.color.black));
                holder.tvTerms.setText(ssbContents);
            }

            holder.tvTerms.setTag(S.getIdsId(getContext(), "tag_data"), groupPosition);

            holder.btDetail.setId(BT_IDS.get(groupPosition));

            // Required rows show the detail button that opens the full terms, and their title is
            // not clickable. Optional rows hide it and make the title clickable, so row 0 toggles
            // all and the SMS row expands.
            if(TERMS_REQUIRED.get(groupPosition)) {
                holder.btDetail.setVisibility(View.VISIBLE);
                holder.tvTerms.setOnClickListener(null);
            } else {
                holder.btDetail.setVisibility(View.GONE);
                holder.tvTerms.setOnClickListener(this);
            }
            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            ChildHolder holder;
            if(v == null) {
                holder = new ChildHolder();
                holder.lvParent = new ScalableLayout(getContext(), 420, 120);

                holder.tvTerms = new TextView(getContext());
                holder.tvTerms.setTextColor(Color.parseColor("#AFAFAF"));
                holder.lvParent.addView(holder.tvTerms, 5, 5, 410, 120);
                holder.lvParent.setScale_TextSize(holder.tvTerms, 15);

                v = holder.lvParent;
                v.setTag(S.getIdsId(getContext(), "tag_holder"), holder);
            } else {
                holder = (ChildHolder)v.getTag(S.getIdsId(getContext(), "tag_holder"));
            }

            holder.tvTerms.setText(TERMS_CONTENTS.get(groupPosition));

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Stores the new state, lets row 0 set every row, refreshes the start button and list,
         * syncs the push flags and shows a dated guide message when one applies.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (int) buttonView.getTag(S.getIdsId(getContext(), "tag_data"));
            mChecked.put(String.format("checked_%d", position), isChecked);

            // Checking or unchecking another row does not change row 0, so row 0 can stay checked
            // while a single row is off.
            if(position == 0) {
                setCheckedAll(isChecked);
            }

            if(isValid()) {
                mBtStart.setEnabled(true);
                StoveUtils.setAlpha(mBtStart, 1.0f);
            } else {
                mBtStart.setEnabled(false);
                StoveUtils.setAlpha(mBtStart, 0.2f);
            }

            notifyDataSetChanged();

            // Row 0 and row 1 both set the push and night flags, so agree-all also turns push on
            // and clearing it turns push off.
            if(position == 0 || position == 1) {
                StoveShare.setPushYn(getActivity(), isChecked ? "Y" : "N");
                StoveShare.setNightYn(getActivity(), isChecked ? "Y" : "N");
            }

            // A checked row shows its message only if it has one (agree-all or SMS) and the locale
            // language is ko. Unchecking the SMS row shows the off message in any locale, dated
            // when the toggle happens.
            if(isChecked && !TextUtils.isEmpty(TERMS_AGREE.get(position))) {
                if("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
                    mTvGuide.setText(TERMS_AGREE.get(position));
                    mTvGuide.setVisibility(View.VISIBLE);
                    mTvGuide.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTvGuide.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }else if(!isChecked && Stove.getSmsPolicyYn().equals("Y") && BT_IDS.get(position) == S.getIdsId(getContext(), "event_sms_agree")) {
                mTvGuide.setText(getString(S.getStringId(getContext(), "useragree_alert_notice_smsagree_off"), mFormat.format(new java.util.Date())));
                mTvGuide.setVisibility(View.VISIBLE);
                mTvGuide.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvGuide.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }

        /**
         * Writes only mChecked for rows from 1 upward; the visible toggles follow when
         * notifyDataSetChanged rebinds them. The bound is the list view's item count, which also
         * counts an expanded child row, so keys past the last group can be written; isValid only
         * walks TERMS_REQUIRED and never reads them.
         */
        public void setCheckedAll(boolean checked) {
            int count = mLvTerms.getCount();
            for(int i = 1; i < count; i++) {
                setChecked(i, checked);

            }
            notifyDataSetChanged();
        }

        /**
         * True when every required row is checked, with missing keys read as unchecked. With
         * foreign N, rows 1 and 2 decide the result and the SMS row does not.
         */
        public boolean isValid() {
            boolean result = true;
            for (int i = 0, len = TERMS_REQUIRED.size(); i < len; i++) {
                boolean isChecked = false;
                if(mChecked.containsKey(String.format("checked_%d", i)))
                    isChecked = mChecked.get(String.format("checked_%d", i));

                if (TERMS_REQUIRED.get(i) == true && isChecked == false) {
                    result = false;
                    break;
                }
            }
            return result;
        }

        /**
         * Check state of one position, false when it was never set.
         */
        public boolean isChecked(int position) {
            boolean isChecked = false;
            if(mChecked.containsKey(String.format("checked_%d", position)))
                isChecked = mChecked.get(String.format("checked_%d", position));
            return  isChecked;
        }

        /**
         * Finds the row whose id matches the given id name and returns its state; false when no
         * row has that id, as for the SMS row when policy is N.
         */
        public boolean isChecked(String id) {
            int resId = S.getIdsId(getContext(), id);
            for (int i = 0; i < BT_IDS.size(); i++) {
                if(BT_IDS.get(i) == resId)
                    return isChecked(i);
            }
            return false;
        }

        /**
         * Writes only the map; callers must call notifyDataSetChanged for the toggles to show it.
         */
        public void setChecked(int position, boolean isChecked) {
            mChecked.put(String.format("checked_%d", position), isChecked);
        }

        @Override
        public void onClick(View v) {
            int eventId = v.getId();
            if (eventId == S.getIdsId(getContext(), "event_all")) {
                ToggleButton tbCheck = (ToggleButton) ((View)v.getParent()).findViewById(S.getIdsId(getContext(), "tb_terms"));
                tbCheck.setChecked(!tbCheck.isChecked());
                notifyDataSetChanged();
            } else if (eventId == S.getIdsId(getContext(), "event_service_agree")) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                        new TermsDetailFragment(S.getString(getActivity(), "serviceagree_ui_pagetitle"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()), false),
                        UserAgreeFragment.class.getName());
            } else if (eventId == S.getIdsId(getContext(), "event_persinal_agree")) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                        new TermsDetailFragment(S.getString(getActivity(), "personalagree_ui_pagetitle"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()), false),
                        UserAgreeFragment.class.getName());
            } else if(eventId == S.getIdsId(getContext(), "event_foreign_agree")) {

                String foreignUrl = "";
                if("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
                    foreignUrl = "http://static.vendor.example/sdk-web/live/static/html/transfer/01_service_origin_ko.html";
                } else {
                    foreignUrl = "http://static.vendor.example/sdk-web/live/static/html/transfer/01_service_origin_en.html";
                }

                replaceFragment(S.getIdsId(getActivity(), "palmple_container"),
                                new TermsDetailFragment(S.getString(getActivity(), "useragree_ui_label_personalamazon"), String.format(foreignUrl, OnlineSetting.getInstance().getGameId()), false),
                        UserAgreeFragment.class.getName());
            } else if (eventId == S.getIdsId(getContext(), "event_sms_agree") || eventId == S.getIdsId(getContext(), "event_push_agree") || eventId == S.getIdsId(getContext(), "event_night_agree")) {
                // Opens or closes the tapped row by its tagged position. Closing the tracked group
                // is undone by mCollapseListener, so in practice a tap only opens a row.
                int position = (int) v.getTag(S.getIdsId(getContext(), "tag_data"));
                if(mLvTerms.isGroupExpanded(position))
                    mLvTerms.collapseGroup(position);
                else
                    mLvTerms.expandGroup(position);
            }
        }
    }

    /**
     * Views of one group row, kept as a tag so recycled rows are rebound without being rebuilt.
     */
    class GroupHolder {
        ScalableLayout lvParent;
        ToggleButton tbCheckbox;
        TextView tvTerms;
        Button btDetail;
    }

    /**
     * Views of one child row, reused the same way as GroupHolder.
     */
    class ChildHolder {
        ScalableLayout lvParent;
        TextView tvTerms;

    }
}
