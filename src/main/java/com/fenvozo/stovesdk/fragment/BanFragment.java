/*
 * Shows a restriction screen built from a NoticeInfo, which comes either from the constructor or
 * from the fragment arguments; an argument message is parsed as JSON only when it contains
 * notice_message. The notice message is split on '|', and its second and third fields fill the
 * reason and duration views. The OK button chooses how the screen ends. A heartbeat notice goes
 * through requestLogout. Any other notice logs the user out unless guest-start mode is on,
 * broadcasts a restricted login result and finishes. A rotation re-inflates the layout and rebinds
 * the views through the same layoutInit.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * 제재 팝업 <br>
 */
public class BanFragment extends StoveCoreFragment {

    private final String TAG = "BanFragment";

    private String requestId;
    private NoticeInfo banInfo;

    private TextView tvBanMessage;
    private TextView tvBanReason;
    private TextView tvBanDuration;
    private Button btBanOK;

    public BanFragment() {
        super();
    }

    /**
     * Used when the caller already holds the parsed notice. Arguments read in onCreateView still
     * take precedence when they are present.
     */
    public BanFragment(String requestId, NoticeInfo banInfo) {
        super();
        this.requestId = requestId;
        this.banInfo = banInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(S.getLayoutId(getActivity(), "fragment_ban"), container, false);
        FacebookSdk.sdkInitialize(getContext());
        try {
            if (getArguments() != null) {
                // Overwrites requestId whenever arguments exist; if the key is absent it becomes
                // null.
                requestId = getArguments().getString("palmple_requestid");
                String msg = getArguments().getString("palmple_message");
                // The substring check skips parsing for messages that lack a notice_message field.
                // A parse failure is caught below and leaves banInfo unchanged.
                if (msg != null && msg.contains("notice_message")) {
                    banInfo = StoveGson.gson.fromJson(msg,
                            NoticeInfo.class);
                }
            }
        } catch (Exception e) {
            StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
        }

        // Without ban info (no arguments, or a message that is missing or does not parse) there is
        // nothing to show: the screen finishes.
        if (banInfo == null) {
            finish();
            return view;
        }

        layoutInit(view);
        return view;
    }

    private void layoutInit(View view) {
        tvBanMessage = (TextView) view.findViewById(S.getIdsId(getActivity(), "tv_ban_member_content"));
        tvBanReason = (TextView) view.findViewById(S.getIdsId(getActivity(), "tv_ban_member_reason"));
        tvBanDuration = (TextView) view.findViewById(S.getIdsId(getActivity(), "tv_ban_member_duration"));

        btBanOK = (Button) view.findViewById(S.getIdsId(getActivity(), "bt_ban_member_ok"));
        btBanOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Heartbeat notices return right after requestLogout, so no toast, login
                // notification or finish happens in that case.
                if (banInfo.isHeartbeat()) {
                    requestLogout(getActivity(), requestId, null);
                    return;
                }

                if (!Stove.isGuestStartMode()) {
                    // 로그인 제재상태시 페이스북로그아웃
                    final LoginManager login = LoginManager.getInstance();
                    if (login != null) {
                        login.logOut();
                    }

                    Stove.logout(getActivity());
                }

                // 제재 토스트를 보여주고 로그인 결과를 통지한다.
                StoveToast.showDevToast(getActivity(), "Login", 39009, "Restricted User");
                // The toast and the login listeners receive the same code and text, and finish
                // runs only after both.
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39009, "Restricted User", null));

                finish();
            }
        });

        setBanMember();
    }

    /**
     * 제재 사유와 기간을 화면에 표시
     */
    private void setBanMember() {

        if (StoveUtils.isNull(banInfo.getNotice_message()) == false) {

            // For example "title|abuse|7 days" gives reason "abuse" and duration "7 days". Missing
            // fields become empty strings, and the first field is never shown.
            String[] message = banInfo.getNotice_message().split("\\|");

            String reason = message.length > 1 ? message[1] : "";
            String duration = message.length > 2 ? message[2] : "";

            // The content label is a format string filled with the app's label.
            tvBanMessage.setText(String.format(S.getString(getActivity(), "common_ui_label_punishcontents"), StoveUtils.getAppLabel(getActivity())));
            tvBanReason.setText(reason);
            tvBanDuration.setText(duration);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old views are removed first so that the layout for the new orientation is inflated
        // into the same container. layoutInit then binds the fields and the click listener to the
        // new views.
        viewGroup.removeAllViewsInLayout();
        final View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_ban"), viewGroup);
        layoutInit(v);
    }
}
