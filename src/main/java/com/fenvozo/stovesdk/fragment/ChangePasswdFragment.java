/*
 * Shows the password change page in a web view and reports how it ended when the user taps close.
 * Once the view exists, the base class is asked to get a web access token for the change-password
 * API URL. The close handler reads the web view's current URL to pick an outcome. Success sends a
 * login notification with code 0 and closes. Failure, or quitting before either result page, logs
 * the user out, sends a failure notification with code -1 and closes. Each notification carries
 * the request id taken from the fragment arguments.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.utils.S;

/**
 * <변경할 비밀번호 화면>
 */
public class ChangePasswdFragment extends BaseWebFragment {
    /**
     * Read from the "palmple_requestid" argument and echoed back in every login notification;
     * stays null when the fragment has no arguments.
     */
    private String mRequestId;

    /**
     * Outcome of the password change, worked out only inside the close handler.
     */
    private enum Step{
        INIT,
        SUCCESS,
        FAIL
    }
    /**
     * Starts at INIT and changes only when close is tapped on a result page; a URL matching
     * neither marker leaves the previous value in place.
     */
    private Step mStep = Step.INIT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRequestId = getArguments().getString("palmple_requestid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_webview"), container, false);

        // Only the close button stays on screen; back, forward, home and refresh are hidden.
        v.findViewById(S.getIdsId(getActivity(), "ib_back")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "ib_forward")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "ib_home")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "ib_refresh")).setVisibility(View.GONE);

        View vClose = v.findViewById(S.getIdsId(getActivity(), "ib_close"));
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page tells whether the password change finished
                String url = mWvContent.getUrl();

                // The success marker is checked first, so a URL containing both markers counts as
                // SUCCESS.
                if(url != null && url.contains("modify_password_complete")){
                    mStep = Step.SUCCESS;
                }
                else if(url != null && url.contains("modify_password_fail")){
                    mStep = Step.FAIL;
                }

                switch (mStep) {
                    case INIT:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getStringId(getActivity(), "common_alert_notice_mustpass"));

                        // Continue has an empty handler, so the dialog just dismisses and the user
                        // stays on the page.
                        builder.setPositiveButton(S.getStringId(getActivity(), "common_alert_notice_mustpass_button_continue"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // Closing before any result is handled like FAIL: logout, failure
                        // notification with code -1, then finish.
                        builder.setNegativeButton(S.getStringId(getActivity(), "common_alert_notice_mustpass_button_close"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Stove.logout(getActivity());
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                                finish();
                            }
                        });
                        builder.show();

                        break;

                    case SUCCESS:
                        // Success uses the overload that takes a context and passes code 0 with
                        // "Success".
                        StoveNotifier.notifyLogin(getContext(),mRequestId, 0, "Success");
                        finish();
                        break;

                    case FAIL:
                        Stove.logout(getActivity());
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

        // The close listener reads mWvContent only when clicked, so assigning it after the
        // listener is set is fine.
        mWvContent = (WebView) v.findViewById(S.getIdsId(getActivity(), "webview"));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned mWvContent, which the loaded page needs.
        requestWebAccessToken(StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD);
    }

    /**
     * Empty on purpose, so navigation changes from the page do not bring back the hidden buttons.
     */
    @Override
    public void invalidateNavigation(boolean isHomeEnable, boolean isGoBackEnable, boolean isGoForwardEnable) {

    }
}
