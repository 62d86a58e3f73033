/*
 * Shows a notice and, on the button press, ends the current session flow. The notice comes either
 * from the constructor or from JSON in the "palmple_message" intent extra, parsed with Gson into
 * NoticeInfo. layoutInit binds the title, content and button from the layout and fills them
 * through setNotice. viewNotice clears the login flag and opens the notice URL when there is one.
 * It then sends a logout or a login notification, depending on isHeartbeat, and finishes.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * STOVE Notice ui Fragment
 */

public class NoticeFragment extends StoveCoreFragment {

	private final String TAG = "NoticeFragment";

	private TextView tvNoticeTitle, tvNoticeContent;
	private Button btNotice;

	private String requestId;
	private NoticeInfo noticeInfo;

	// empty
	public NoticeFragment() {
	}

	/**
	 * The notice a screen hands on; the activity's intent is then not read.
	 */
	public NoticeFragment(String requestId, NoticeInfo noticeInfo) {
		this.requestId = requestId;
		this.noticeInfo = noticeInfo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_notice"), container, false);

		// The intent is read only when no NoticeInfo came from the constructor; in that case the
		// intent's request id also replaces the stored one.
		if (noticeInfo == null && getActivity().getIntent() != null) {
			try {
				this.requestId = getActivity().getIntent().getStringExtra("palmple_requestid");

				String msg = getActivity().getIntent().getStringExtra("palmple_message");

				// setNotice needs noticeInfo to be non-null by the time layoutInit runs.
				if (msg != null) {
					noticeInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);
				}

			} catch (Exception e) {
				StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
				// On a parse failure the screen is closed and the inflated view is returned
				// without being bound.
				finish();
				return v;
			}

		}

		layoutInit(v);
		return v;
	}

	/**
	 * Layout 초기화
	 *
	 * @param v
	 */
	private void layoutInit(View v) {
		tvNoticeTitle = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_notice_title"));
		tvNoticeContent = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_notice_content"));

		btNotice = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_notice_notice"));
		btNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNotice();
			}
		});

		setNotice();

	}

	/**
	 * Each text view keeps its layout default when StoveUtils.isNull reports the value missing.
	 * The button caption changes to the official-link text only when a URL is present.
	 */
	private void setNotice() {

		if (!StoveUtils.isNull(noticeInfo.getNotice_title())) {
			tvNoticeTitle.setText(noticeInfo.getNotice_title());
		}

		if (!StoveUtils.isNull(noticeInfo.getNotice_message())) {
			tvNoticeContent.setText(noticeInfo.getNotice_message());
		}

		if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
			btNotice.setText(S.getString(getActivity(), "common_ui_button_officiallinkon"));
		}

	}

	/**
	 * link 가 있을시에, 링크문장 클릭.
	 */
	private void viewNotice() {
		// The login flag is cleared before anything else, whether or not a URL is opened.
		Stove.setLogin(false);
		if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
			try {
				Uri uri = Uri.parse(noticeInfo.getNotice_url());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// Sets FLAG_ACTIVITY_NEW_TASK on the browser intent; only
				// ActivityNotFoundException is caught, and it is reported in a developer toast.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				StoveLogger.e(TAG, e.toString());
				StoveToast.showDevToast(getActivity(), "Notice", -1, "Invalid Url : " + noticeInfo.getNotice_url());
			}
		}

		// A heartbeat notice logs out and reports a logout with code 0. Any other notice reports a
		// login result with code 39004. Both then finish.
		if (noticeInfo.isHeartbeat()) {
			Stove.logoutWithHeartBeat(getActivity());
			StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Check Notice"));
		} else {
			StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
		}

		finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		ViewGroup vg = (ViewGroup) getView();
		populateViewForOrientation(inflater, vg);
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		// Inflating with a root attaches the layout and returns that root, so layoutInit looks up
		// the notice views under the fragment's own view group.
		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_notice"), viewGroup);
		layoutInit(v);
	}

}
