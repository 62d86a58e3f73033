/*
 * Shows launch notices in a web view: either one manually requested notice URL, or the first entry
 * of a list of notices passed in the starting intent. onCreateView reads the intent extras and
 * picks a layout for the mode, then layoutInit wires whichever buttons that layout contains and
 * loads the first page. Closing a list notice either reports code 8 through StoveNotifier when it
 * was the last one, or relaunches StoveActivity with the rest of the list so the next notice opens
 * on a fresh screen. In manual mode, closing reports "Success" with code 9.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.StoveUI;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends BaseWebFragment {
    private final String TAG = "PopupNoticeFragment";
    /**
     * Set only in manual mode, and only when the "noticeUrl" extra is present.
     */
    private String mNoticeUrl;
    private String requestId;
    /**
     * Chooses the layout, the web view id and what closing does; it stays false when the activity
     * has no intent.
     */
    private boolean isManual;
    private ImageButton mIbClose, mIbBack, mIbForward, mIbRefresh, mIbHome;
    private Button mBtClose;
    /**
     * Queue of notices still to show, with index 0 being the one on screen; filled only in list
     * mode.
     */
    private ArrayList<NoticeListInfo> noticeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no intent every field keeps its default, so the list path is taken.
        if (getActivity().getIntent() != null) {
            try {
                requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                // A missing "isManual" extra throws here; the catch logs the error and finishes
                // the screen without a view.
                isManual = getActivity().getIntent().getStringExtra("isManual").equalsIgnoreCase("true");
                if (isManual) {
                    if (getActivity().getIntent().getStringExtra("noticeUrl") != null)
                        mNoticeUrl = getActivity().getIntent().getStringExtra("noticeUrl");
                } else {
                    if (getActivity().getIntent().getSerializableExtra("notice_list") != null) {
                        noticeList = getActivity().getIntent().getParcelableArrayListExtra("notice_list");
                    }
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
                return null;
            }
        }
        // The two modes use different layouts, and layoutInit looks up the matching web view id
        // for each.
        String layoutName = "fragment_popupnotice";
        if (isManual) {
            layoutName = "fragment_webview";
        }
        View v = inflater.inflate(S.getLayoutId(getActivity(), layoutName), container, false);
        layoutInit(v);
        return v;
    }

    /**
     * Mirrors the home, back and forward states passed in onto the buttons; it does nothing until
     * layoutInit has bound mWvContent.
     */
    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
        if (mWvContent != null) {
            mIbHome.setEnabled(isHome);
            mIbBack.setEnabled(isBack);
            mIbForward.setEnabled(isForward);
        }
    }

    /**
     * 화면 초기화 함수.
     */
    private void layoutInit(View v) {
        // WEBVIEW 초기화
        mWvContent = v.findViewById(S.getIdsId(getActivity(), isManual ? "webview" : "activity_popupnotice_webview"));
        // 버튼 초기화(상단 X 버튼, 하단 오늘 하루 열지 않기 버튼)
        mIbClose = v.findViewById(S.getIdsId(getContext(), "ib_close"));
        // A layout without a given id yields null here, and that button is simply not wired.
        if (mIbClose != null)
            mIbClose.setOnClickListener(onClickListener);

        mIbBack = v.findViewById(S.getIdsId(getContext(), "ib_back"));
        if (mIbBack != null)
            mIbBack.setOnClickListener(onClickListener);

        mIbForward = v.findViewById(S.getIdsId(getContext(), "ib_forward"));
        if (mIbForward != null)
            mIbForward.setOnClickListener(onClickListener);

        mIbRefresh = v.findViewById(S.getIdsId(getContext(), "ib_refresh"));
        if (mIbRefresh != null)
            mIbRefresh.setOnClickListener(onClickListener);

        mIbHome = v.findViewById(S.getIdsId(getContext(), "ib_home"));
        if (mIbHome != null)
            mIbHome.setOnClickListener(onClickListener);

        mBtClose = (Button) v.findViewById(S.getIdsId(getContext(), "bt_close"));
        if (mBtClose != null)
            mBtClose.setOnClickListener(onClickListener);

        // Manual mode hides the bottom button, so only the X closes it; list mode shows the button
        // and loads the notice at the head of the queue.
        if (isManual) {
            if (mBtClose != null)
                mBtClose.setVisibility(View.GONE);
            loadUrl(mNoticeUrl);
        } else {
            if (mBtClose != null)
                mBtClose.setVisibility(View.VISIBLE);

            loadUrl(noticeList.get(0).getNotice_url());
        }
    }

    /*다시보지 않기 누를때나 X 누를때 다음 팝업 진행*/
    private void nextPopup() {
        String nextPopup = "";
        // Example: with 3 notices, closing removes the first and the relaunched screen receives 2;
        // once only 1 is left, closing ends the sequence with code 8 instead.
        if (noticeList.size() == 1) {
            StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI : 8");
            nextPopup = "Closed UI - 8";
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, nextPopup, 8));
            finish();
        } else {
            noticeList.remove(0);
            Intent intent = new Intent(getActivity(), StoveActivity.class);
            // The next screen gets the shortened list, the same request id and "false" for
            // isManual, so it runs in list mode again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(StoveUI.SUI_NUMBER, StoveUI.SUI_LAUNCHUI);
            intent.putExtra("palmple_requestid", requestId);
            intent.putExtra("isManual", "false");
            intent.putParcelableArrayListExtra("notice_list", noticeList);

            JSONObject jsO;
            jsO = new JSONObject();
            try {
                jsO.put("ui_num", 8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The relaunched screen receives ui_num 8 in its message extra, alongside the launch
            // UI number.
            intent.putExtra("palmple_message", jsO.toString());
            // The activity is started before this one finishes, so the next notice appears as this
            // one closes.
            startActivity(intent);
            finish();
        }
    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The X ends manual mode with code 9 but in list mode only advances, without recording
            // the notice the way close() does.
            if (v == mIbClose) {
                if (isManual) {
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                    finish();
                } else
                    nextPopup();
            } else if (mBtClose == v) {
                close();
            } else if (mIbBack == v) {
                // Back and forward move only when the web view has history in that direction.
                if(mWvContent.canGoBack()) mWvContent.goBack();
            } else if (mIbForward == v) {
                if(mWvContent.canGoForward()) mWvContent.goForward();
            } else if (mIbRefresh == v) {
                mWvContent.reload();
            } else if (mIbHome == v) {
                // Home reloads mFirstUrl, a field held by the base class.
                loadUrl(mFirstUrl);
            }
        }
    };

    /**
     * Called from the bottom button; in list mode it stores the shown notice's sequence number
     * through StoveShare before moving to the next notice.
     */
    public void close() {
        if (isManual) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
            finish();
        } else {
            StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
            nextPopup();
        }
    }
}
