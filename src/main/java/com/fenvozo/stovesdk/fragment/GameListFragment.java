/*
 * Lists a member's games. layoutInit draws the header and body, then requestGameList asks the
 * member server for the details of the ids given at construction. A success answer replaces
 * gameList and refreshes the adapter. An expired-token answer renews the token and repeats the
 * request. Any other answer, or a network error, shows whatever gameList already holds, together
 * with a developer toast or a network toast. The adapter builds one row per JSON object in
 * gameList, item clicks read the same list by position, and pending requests tagged with TAG are
 * cancelled when the view is destroyed.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The games a member plays. The game ids come from the messenger roster; their names, icons and
 * links come from the member server (GET gamelist/{ids joined by ","}). Tapping a game with a
 * link opens it.
 */
public class GameListFragment extends StoveCoreFragment {
	private final String TAG = "GameListFragment";

	private Context mContext;

	/**
	 * Selects the title: the own-games title, or one formatted with displayName.
	 */
	private boolean isMyGameList;
	private String displayName;
	/**
	 * May be null or empty; in that case no request is made and the empty text is shown.
	 */
	private ArrayList<String> gameIdList;
	private String middleCode;
	/**
	 * Sent with middleCode as the funnel code each time the view is created.
	 */
	private String stepCode;

	/**
	 * Filled only by a success answer, which clears it first so repeated answers do not add rows
	 * twice. Both the adapter and the item click index it by position.
	 */
	private ArrayList<JSONObject> gameList = new ArrayList<JSONObject>();

	// for layout
	private LinearLayout rlBackground;
	private RelativeLayout llFrameTop, llFrameBody;
	private View vBack;
	private View vClose;
	private ListView lvGames;
	private TextView tvEmpty;
	/**
	 * The adapter has no data of its own and reads gameList directly.
	 */
	private GameListAdapter adapter;

	/**
	 * @param isMyGameList true for the signed-in user's own games, false for displayName's
	 * @param displayName the member whose games are listed
	 * @param gameIdList the member's game ids
	 * @param middleCode Analysis에서 사용할 중분류 코드입니다.
	 * @param stepCode Analysis step sent when the list is shown
	 */
	public GameListFragment(boolean isMyGameList, String displayName, ArrayList<String> gameIdList, String middleCode, String stepCode) {
		this.isMyGameList = isMyGameList;
		this.displayName = displayName;
		this.gameIdList = gameIdList;
		this.middleCode = middleCode;
		this.stepCode = stepCode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "GameList onCreateView()");
		View v = inflater.inflate(S.getLayoutId(mContext, "fragment_game_list"), container, false);
		layoutInit(v);

		// This is sent when the view is created, before the game list request has answered, so
		// Success marks the opening of the screen rather than the result of the list.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, stepCode), AnalysisWrapper.ResultCode.Success);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelling by TAG means a pending answer is not delivered, so its callbacks do not touch
		// views that are being taken down.
		RequestManager.getInstance(mContext).getRequestQueue().cancelAll(TAG);
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		super.onDestroyView();
	}

	private void layoutInit(View v) {
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, "game_list_background"));

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "game_list_frame_top"));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, "game_list_frame_body"));
		llFrameBody.addView(drawFrameBody());

		// vBack and vClose exist only after drawFrameTop has run above.
		vBack.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);
		// The request comes last, after tvEmpty and the adapter exist, because showGameList uses
		// both and runs immediately when there are no ids.
		requestGameList();
	}

	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);
		vBack = MyRingSocialFragment.addBackButton(mContext, slTop);

		// A wider title than MyRingSocialFragment.addTitle makes.
		TextView tvTitle = new TextView(mContext);
		if (isMyGameList) {
			tvTitle.setText(S.getString(mContext, "gamelist_ui_label_mytitle"));
		} else {
			tvTitle.setText(S.getString(mContext, "gamelist_ui_label_title", displayName));
		}
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		// The title spans 120 to 540 in the 660-wide bar.
		slTop.addView(tvTitle, 120, 13, 420, 40);
		slTop.setScale_TextSize(tvTitle, 32);

		vClose = MyRingSocialFragment.addCloseButton(mContext, slTop);
		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 585);

		tvEmpty = new TextView(mContext);
		tvEmpty.setText(S.getString(mContext, "gamelist_ui_label_empty"));
		tvEmpty.setTextColor(Color.parseColor("#8e8e8e"));
		tvEmpty.setGravity(Gravity.CENTER);
		// Hidden until showGameList first runs, so it does not flash while the request is in
		// progress.
		tvEmpty.setVisibility(View.GONE);
		slBody.addView(tvEmpty, 30, 250, 600, 60);
		slBody.setScale_TextSize(tvEmpty, 26);

		adapter = new GameListAdapter();
		lvGames = new ListView(mContext);
		lvGames.setAdapter(adapter);
		lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes gameList directly, as the list has no header views; tapping a
				// game without a link_url does nothing.
				String linkUrl = gameList.get(position).optString("link_url");
				if (!StoveUtils.isNull(linkUrl)) {
					StoveUtils.openNewWebPage(getActivity(), linkUrl);
				}
			}
		});
		// The list spans 10 to 575 and lies over the empty text at 250, which is shown only when
		// the list has no rows.
		slBody.addView(lvGames, 30, 10, 600, 565);

		return slBody;
	}

	/**
	 * Runs on every outcome of the request, so the empty text always matches gameList.
	 */
	private void showGameList() {
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void requestGameList() {
		// With no ids there is nothing to ask for, so the empty text is shown at once.
		if (gameIdList == null || gameIdList.isEmpty()) {
			showGameList();
			return;
		}

		// The ids are joined with commas; for example, ids 101 and 205 become "101,205" in the
		// URL.
		String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GAMELIST, TextUtils.join(",", gameIdList));

		// The progress bar is destroyed first thing in both callbacks.
		StoveProgress.createProgressBar(mContext, false);
		JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				// Defaults to -1 when return_code is missing, which falls through to the last
				// branch.
				int returnCode = response.optInt("return_code", -1);

				if (returnCode == 0) {
					gameList.clear();
					JSONArray games = response.optJSONArray("game_list");
					if (games != null) {
						for (int i = 0; i < games.length(); i++) {
							JSONObject game = games.optJSONObject(i);
							// Entries that are not JSON objects are skipped, so positions in
							// gameList can differ from those in game_list.
							if (game != null) {
								gameList.add(game);
							}
						}
					}
					showGameList();
				} else if (returnCode == 90001 || returnCode == 11236) {
					// Codes 90001 and 11236 are treated as an expired token: after the token is
					// renewed, the whole request is made again, progress bar included.
					MyRingSocialFragment.refreshAccessToken(mContext, "GameList", new Runnable() {
						@Override
						public void run() {
							requestGameList();
						}
					});
				} else {
					// Other codes leave gameList unchanged. On the first load it is still empty,
					// so the empty text shows.
					showGameList();
					StoveToast.showDevToast(mContext, "GameList", returnCode, response.optString("return_message"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "requestGameList : " + error);
				// On a network error the list also stays as it was.
				showGameList();
				StoveToast.showToast(mContext, S.getString(mContext, "gamelist_ui_label_networkerror"));
			}
		});
		// The tag is what onDestroyView cancels by.
		request.setTag(TAG);
		RequestManager.getInstance(mContext).addToRequestQueue(request);
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				getActivity().onBackPressed();
			} else if (v == vClose) {
				finish();
			}
		}
	};

	/**
	 * One row per game: icon and name.
	 */
	private class GameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gameList.size();
		}

		@Override
		public Object getItem(int position) {
			return gameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, since no numeric id from the game objects is used
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject game = gameList.get(position);

			// A new 600x90 row is built on each call; its width of 600 matches the list's width in
			// the body frame.
			ScalableLayout slRow = new ScalableLayout(mContext, 600, 90);

			ImageView ivIcon = new ImageView(mContext);
			ivIcon.setScaleType(ScaleType.FIT_XY);
			slRow.addView(ivIcon, 10, 10, 70, 70);
			String iconUrl = game.optString("icon_url");
			if (!StoveUtils.isNull(iconUrl)) {
				// The loader shows nothing while loading (resource 0) and home_pic_blank if the
				// image fails to load.
				RequestManager.getInstance(mContext).getImageLoader().get(iconUrl,
						ImageLoader.getImageListener(ivIcon, 0, S.getDrawableId(mContext, "home_pic_blank")));
			} else {
				ivIcon.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			}

			TextView tvName = new TextView(mContext);
			// Falls back to game_id when game_name is missing, and to an empty string when both
			// are missing.
			tvName.setText(game.optString("game_name", game.optString("game_id")));
			tvName.setTextColor(Color.parseColor("#2e2e2e"));
			tvName.setSingleLine(true);
			tvName.setEllipsize(TruncateAt.END);
			tvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			slRow.addView(tvName, 100, 10, 480, 70);
			slRow.setScale_TextSize(tvName, 28);

			return slRow;
		}
	}
}
