/*
 * Shows a server web page in a WebView with its own toolbar of back, forward, refresh, home and
 * close buttons. onCreateView inflates the layout, and layoutInit binds the five buttons to one
 * click listener, assigns the inherited web view field and calls setWebView, which chooses the
 * start page from the UI number. invalidateNavigation enables or disables home, back and forward
 * to match the page state. isInternal decides whether close pops back or finishes the activity.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class WebViewFragment extends BaseWebFragment {

	private ImageButton mIbBack, mIbForward, mIbHome, mIbRefresh, mIbClose;

    /**
     * Chooses what the close button does: true presses back on the activity, false finishes it.
     */
    private boolean isInternal = false;

    public WebViewFragment(int uiNum) {
		super(uiNum);
	}

    public WebViewFragment(int uiNum, boolean isInternal) {
        super(uiNum);
        this.isInternal = isInternal;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "WebViewFragment onCreate()");

		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_webview"), container, false);
		layoutInit(v);
		return v;
	}

	private void layoutInit( View v ) {
		mIbBack = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_back"));
		mIbBack.setOnClickListener(onClickListener);

		mIbForward = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_forward"));
		mIbForward.setOnClickListener(onClickListener);

		mIbRefresh = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_refresh"));
		mIbRefresh.setOnClickListener(onClickListener);

		mIbHome = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_home"));
		mIbHome.setOnClickListener(onClickListener);

		mIbClose = (ImageButton) v.findViewById(S.getIdsId(getContext(), "ib_close"));
		mIbClose.setOnClickListener(onClickListener);

		// The web view is assigned before setWebView, the last step, loads the start page.
		mWvContent = (WebView) v.findViewById(S.getIdsId(getActivity(), "webview"));

		setWebView();
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mIbBack) {
				if (mWvContent.canGoBack()) {
					mWvContent.goBack();
				}
			} else if (v == mIbForward) {
				if (mWvContent.canGoForward()) {
					mWvContent.goForward();
				}
			} else if (v == mIbClose) {
                if( isInternal ) {
                    getActivity().onBackPressed();
                } else {
				    getActivity().finish();
                }
			} else if (v == mIbRefresh) {
				// With no history in either direction the first URL is loaded again; with history,
				// a current URL equal to mFirstUrl, ignoring case, is loaded fresh, and any other
				// page is reloaded in place.
				if (!mWvContent.canGoBack() && !mWvContent.canGoForward()) {
					loadUrl(mFirstUrl);
				} else {
					if (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl())) {
						loadUrl(mFirstUrl);
					} else {
						mWvContent.reload();
					}
				}
			} else if (v == mIbHome) {
				loadUrl(mFirstUrl);
			}
		}
	};

	/**
	 * Maps UI numbers to start pages: 1 event, 6 coupon, 2 FAQ, 3 game news, 5 inquiry, 12 free
	 * charge, 13 invite. Any other number loads nothing.
	 */
	private void setWebView() {
		// Pick the start page from the fragment's UI number
		if (mUIID == 1) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
		} else if (mUIID == 6) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
		} else if (mUIID == 2) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
		} else if (mUIID == 3) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
		} else if (mUIID == 5) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY);
		} else if( mUIID == 12 ) {
			loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE);
        } else if( mUIID == 13 ) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE);
        }
	}

	@Override
	public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
		if (mWvContent != null) {
			mIbHome.setEnabled(isHome);
			mIbBack.setEnabled(isBack);
			mIbForward.setEnabled(isForward);
		}
	}
}
