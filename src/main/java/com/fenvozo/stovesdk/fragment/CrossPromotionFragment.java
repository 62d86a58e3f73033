/*
 * Shows a full-screen promotion made of two panels stacked in one stage that is twice the screen
 * height: a promotion panel with an image or web page and action buttons, and an other-games panel
 * with a horizontal thumbnail slider. Sliding between the panels animates the stage's margins. The
 * data comes from a cached JSON string in StoveShare, or, when that is empty, from a
 * CrossPromotionLoader whose successful result is cached and then passed to handlePromotion and
 * handleOtherGames. Both close paths report a LaunchUIModel through StoveNotifier and finish the
 * host activity. onCreateView must run before layoutInit because it stores the inflater and the
 * header map, and a configuration change rebuilds the whole layout.
 */
package com.fenvozo.stovesdk.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.fenvozo.stovesdk.control.slider.CrossPromotionAdapter;
import com.fenvozo.stovesdk.control.slider.HorizontalListView;
import com.fenvozo.stovesdk.control.slider.LoaderInfo;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CrossPromotionJoinLoader;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CrossPromotionFragment extends StoveCoreFragment {
	private final String TAG = "CrossPromotionFragment";
	
	/**
	 * Identifier sent back in every LaunchUIModel this fragment reports; it stays null when the
	 * no-argument constructor is used.
	 */
	private String				requestId				= null;
	private Context				mContext				= null;
	private LayoutInflater		inflater				= null;
	private LinearLayout		stage					= null;
	private Button				btnExit					= null;
	private Button				btnCrossPromotion		= null;
	private ImageButton			btnClose				= null;
	private Button				btnOtherGames			= null;
	private Button				btnPrevious				= null;
	private WebView				browser					= null;
	private ImageView			staticView				= null;

	private HorizontalListView imageSlider;
	private List<LoaderInfo>	loadData				= null;
	private CrossPromotionAdapter<LoaderInfo>	sliderAdapter			= null;

	private CrossPromotionResult crossPromotionResult = null;
	
	/**
	 * Extra HTTP headers for the promotion WebView request, filled in onCreateView; they may be
	 * partly or fully missing if reading the token or account info throws.
	 */
	private HashMap<String, String> headerMap = new HashMap<String, String>();
	
	/**
	 * True while the other-games panel is the one shown; handleOtherGames reads it to put that
	 * panel back in view after the layout is rebuilt.
	 */
	private boolean isShowOtherGames = false;
	
	public CrossPromotionFragment() {
		
	}
	
	public CrossPromotionFragment(String requestId) {
		this.requestId = requestId;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept because every S resource lookup below needs a Context, including during rebuilds.
		mContext = activity;
	}
	
	/**
	 * Inflates the fragment layout into parentView, sizes the stage and adds both panels, then
	 * fills them from the cache at once or later from the loader callback; with no cache the
	 * buttons and slider stay unwired until the load succeeds.
	 */
	private void layoutInit(FrameLayout parentView) {
		View contentView = inflater.inflate(S.getLayoutId(mContext, "fragment_cross_promotion"), null, false);
		parentView.addView(contentView);
		
		btnClose = (ImageButton) contentView.findViewById(S.getIdsId(mContext, "btnClose"));
		btnClose.setOnClickListener(onClickListener);
		
		stage = (LinearLayout)contentView.findViewById(S.getIdsId(mContext, "stage"));
		
		int viewWidth = 0;
		int viewHeight = 0;
		DisplayMetrics	matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
		if(isNowLandscape() == true)
		{
            viewWidth = matrix.widthPixels;
            viewHeight = matrix.heightPixels;
		}
		else
		{
            viewWidth = matrix.widthPixels;
            viewHeight = matrix.heightPixels;
		}
		// The stage holds two stacked panels; only the upper half is visible at a time
		RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(viewWidth, viewHeight * 2);
		rparam.topMargin = 0;
		// With height 2h and bottom margin -h, the lower half of the stage lies outside its
		// parent; on a 1920-pixel-high screen the stage is 3840 high with bottomMargin -1920, so
		// at topMargin 0 only the promotion panel shows.
		rparam.bottomMargin = viewHeight * -1;
		stage.setLayoutParams(rparam);
		stage.requestLayout();
		
		View promotionView = inflater.inflate(S.getLayoutId(mContext, "layout_cross_promotion"), null, false);
		View otherGamesView = inflater.inflate(S.getLayoutId(mContext, "layout_other_games"), null, false);
		
		// Each panel gets exactly one screen's size, so the vertical stage places the other-games
		// panel starting at y = viewHeight, which is the offset the slide animations move by.
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		stage.addView(promotionView, lparam);
		LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		stage.addView(otherGamesView, lparam1);
		
		// A non-empty cached JSON string skips the network; this fragment writes that cache only
		// after a load that returns code 0.
		String jsonResult = StoveShare.getCrossPromotionResult(getActivity());
		if(jsonResult == null || jsonResult.length() == 0) {
			// The callback fills the panel views created above; a non-zero return code or a failed
			// load leaves both panels unfilled.
			CrossPromotionLoader crossPromotionLoader = new CrossPromotionLoader(getActivity(), new LoadTask.OnLoadListener<CrossPromotionResult>() {
				@Override
				public void onLoadSuccess(CrossPromotionResult object) {
					if(object != null) {
						int return_code = object.getReturn_code();
						if(return_code == 0) {
							// The cached string is read back with Gson in the else branch, so the
							// result's toString must produce JSON that CrossPromotionResult can
							// parse.
							StoveShare.setCrossPromotionResult(getActivity(), object.toString());
							crossPromotionResult = object;
							
							handlePromotion(promotionView);
							handleOtherGames(otherGamesView);
						}
					}
				}
				@Override
				public void onLoadFail(int return_code, String return_msg) {
				};
			});
			LoadManager.startLoad(crossPromotionLoader);
		} else {
			crossPromotionResult = StoveGson.gson.fromJson(jsonResult, CrossPromotionResult.class);
			
			handlePromotion(promotionView);
			handleOtherGames(otherGamesView);
		}
	}
	
	/**
	 * Fills the promotion panel: an image URL ending in jpg, png or jpeg is drawn with Glide into
	 * the ImageView, and any other URL loads into the WebView with the header map. It also wires
	 * the action, exit and other-games buttons.
	 */
	private void handlePromotion(View contentView) {
		if(crossPromotionResult == null) return;
		
		CrossPromotionResult.PromotionInfo prmInfo = crossPromotionResult.getPromotion_info();
		// The lowercased copy is used only for the extension test, so "BANNER.PNG" counts as an
		// image while the original URL is still the one loaded.
		String loadUrl = prmInfo.getImg_url().toLowerCase();
		if(loadUrl.endsWith("jpg") || loadUrl.endsWith("png") || loadUrl.endsWith("jpeg")) {
			staticView = (ImageView) contentView.findViewById(S.getIdsId(mContext, "staticView"));
			Glide.with(getActivity()).load(prmInfo.getImg_url()).into(staticView);
			staticView.setVisibility(View.VISIBLE);
		} else {
			browser = (WebView) contentView.findViewById(S.getIdsId(mContext, "browser"));
			setWebView(browser);
			browser.loadUrl(prmInfo.getImg_url(), headerMap);
			browser.setVisibility(View.VISIBLE);
		}
		
		btnCrossPromotion = (Button)contentView.findViewById(S.getIdsId(mContext, "btnCrossPromotion"));
		btnCrossPromotion.setOnClickListener(onClickListener);
		// A missing button text falls back to a string resource.
		if(prmInfo.getButton_txt() != null) {
			btnCrossPromotion.setText(prmInfo.getButton_txt());
		} else {
			btnCrossPromotion.setText(S.getStringId(mContext, "label_view_community"));
		}
		
		btnExit = (Button)contentView.findViewById(S.getIdsId(mContext, "btnExit"));
		btnExit.setOnClickListener(onClickListener);
		
		btnOtherGames = (Button)contentView.findViewById(S.getIdsId(mContext, "btnOtherGames"));
		btnOtherGames.setOnClickListener(onClickListener);
		
		// With no other-games list there is nothing to slide to, so the button is hidden.
		if(crossPromotionResult.getGamemore_info() == null || crossPromotionResult.getGamemore_info().size() == 0) {
			btnOtherGames.setVisibility(View.GONE);
		} else {
			btnOtherGames.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One listener serves every button and tells them apart by comparing view identity with the
	 * fields, so the fields must refer to the current layout's views.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			if(v == btnExit) {
				close();
			} else if(v == btnCrossPromotion) {
				if(crossPromotionResult == null) return;
				
				CrossPromotionResult.PromotionInfo prmInfo = crossPromotionResult.getPromotion_info();
				String[] urlSet = new String[]{prmInfo.getLink_url(), prmInfo.getPlaystore_url(), prmInfo.getOnestore_url(), prmInfo.getNstore_url(), prmInfo.getAmazon_url()};
				// Use the first non-empty URL in the list
				int index = 0;
				String navigateUrl = urlSet[index];
				// Example: if link_url is empty and playstore_url is set, index moves to 1 and
				// that URL is used; if all five are null or empty the loop stops at index 4 and
				// nothing is opened.
				while(navigateUrl == null || navigateUrl.length() == 0) {
					if(urlSet.length > index+1) {
						navigateUrl = urlSet[++index];
					} else {
						break;
					}
				}
				
				if(navigateUrl != null && (navigateUrl.startsWith("palmpleweb") || navigateUrl.startsWith("stoveweb"))) {
					navigateUrl = navigateUrl.replace("palmpleweb", "http");
					navigateUrl = navigateUrl.replace("stoveweb", "http");
				}
				
				final String navigateTo = navigateUrl;
				// When pm_master_seq is -1 no join request is sent: the link opens directly and
				// the screen closes even if no URL was found or opening it threw.
				if(prmInfo.getPm_master_seq() == -1) {
					if(navigateTo != null && navigateTo.length() > 0) {
						try {
							StoveUtils.openNewWebPage(getActivity(), navigateTo);
						} catch (Exception e) {
							StoveLogger.d(TAG, "Not treated url : " + navigateTo);
						}
					}
					
					close();
				} else {
					// Otherwise a join request is sent first with the account's nickname number.
					// Only a zero return code refreshes the cached promotion data, opens the link
					// and closes. A non-zero code or a failure shows a developer toast and leaves
					// the screen open.
					CrossPromotionJoinLoader crossPromotionJoinLoader = new CrossPromotionJoinLoader(getActivity(), Stove.getAccountInfo().getNicknameNo(), prmInfo.getPm_master_seq(), new LoadTask.OnLoadListener<BaseResult>() {
						@Override
						public void onLoadSuccess(BaseResult object) {
							int return_code = object.getReturn_code();
							if(return_code == 0) {
								// This refresh is started but not awaited; close() below runs at
								// once, and a later success only updates the cache and the field.
								CrossPromotionLoader crossPromotionLoader = new CrossPromotionLoader(getActivity(), new LoadTask.OnLoadListener<CrossPromotionResult>() {
									@Override
									public void onLoadSuccess(CrossPromotionResult object) {
										if(object != null) {
											int return_code = object.getReturn_code();
											if(return_code == 0) {
												StoveShare.setCrossPromotionResult(getActivity(), object.toString());
												crossPromotionResult = object;
											}
										}
									}
									@Override
									public void onLoadFail(int return_code, String return_msg) {
									};
								});
								LoadManager.startLoad(crossPromotionLoader);
								
								if(navigateTo != null && navigateTo.length() > 0) {
									StoveUtils.openNewWebPage(getActivity(), navigateTo);
								}
								close();
							} else {
								String return_msg = object.getReturn_message();
								StoveToast.showDevToast(getActivity(), "JoinCrossPromotion", return_code, return_msg);
							}
						}
						@Override
						public void onLoadFail(int return_code, String return_msg) {
							StoveToast.showDevToast(getActivity(), "JoinCrossPromotion", return_code, return_msg);
						}
					});
					LoadManager.startLoad(crossPromotionJoinLoader);
				}
			} else if(v == btnOtherGames) {
				showOtherGames();
			} else if(v == btnPrevious) {
				showPromotion();
			} else if(v == btnClose) {
				// Unlike close(), the close button reports result code -1.
				StoveToast.showDevToast(getActivity(), "LaunchUI", -1, "Closed UI - 7");
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Closed UI - 7", 7));
				getActivity().finish();
			}
		}
	};
	
	/**
	 * Builds one LoaderInfo per other-games entry from that entry's toString parsed as a JSON
	 * object, with the thumbnail as its target URL, and attaches the list to the slider. loadData
	 * is cleared and refilled in place, and the adapter is created only once, with that same list.
	 */
	private void handleOtherGames(View contentView) {
		if(crossPromotionResult == null) return;
		
		JsonParser parser = new JsonParser();
		List<CrossPromotionResult.OtherGamesInfo> otherGames = crossPromotionResult.getGamemore_info();
		if(otherGames == null) return;
		
		if(loadData == null) {
			loadData = new ArrayList<LoaderInfo>();
		}
		loadData.clear();
		
		for(CrossPromotionResult.OtherGamesInfo otherGame : otherGames) {
			LoaderInfo info = new LoaderInfo(parser.parse(otherGame.toString()).getAsJsonObject());
			info.setTargetUrl(otherGame.getThumbnail_img());
			loadData.add(info);
		}
		
		if(sliderAdapter == null) {
			sliderAdapter = new CrossPromotionAdapter<LoaderInfo>(getActivity(), S.getLayoutId(mContext, "item_cross_promotion"), loadData);
		}
		
		imageSlider = (HorizontalListView) (contentView.findViewById(S.getIdsId(mContext, "imageslidelist")));
		imageSlider.setAdapter(sliderAdapter);
		// 20 dp converted to pixels, for example 60 px at a density of 3.0.
		imageSlider.setDividerWidth(getPixels(20));
		imageSlider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				LoaderInfo info = loadData.get(pos);
				

				// The link is looked up in the adapter's extras under the entry's load key plus
				// "#gotoUrl"; if it is null, the click does nothing and the screen stays open.
				String navigateUrl = (String)sliderAdapter.getExtra(info.getLoadKey() + "#gotoUrl");

				if(navigateUrl != null && (navigateUrl.startsWith("palmpleweb") || navigateUrl.startsWith("stoveweb"))) {
					navigateUrl = navigateUrl.replace("palmpleweb", "http");
					navigateUrl = navigateUrl.replace("stoveweb", "http");
				}
				if(navigateUrl != null && !navigateUrl.startsWith("http://") && !navigateUrl.startsWith("https://")) {
					navigateUrl = "http://"+navigateUrl;
				}
				
				if(navigateUrl != null && navigateUrl.length() > 0) {
					try {
						StoveUtils.openNewWebPage(getActivity(), navigateUrl);
					} catch (Exception e) {
						StoveLogger.d(TAG, "Not treated url : " + navigateUrl);
					}
					
					close();
				}
			}
		});
		
		btnPrevious = (Button)contentView.findViewById(S.getIdsId(mContext, "btnPrevious"));
		btnPrevious.setOnClickListener(onClickListener);
		
		// After a rebuild that happens while the other-games panel is showing, the stage jumps up
		// one panel without animation. For a height of 3840, topMargin becomes -1920 and
		// bottomMargin becomes round(1920 - 1920) * -1 = 0.
		if(isShowOtherGames) {
			RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams)stage.getLayoutParams();
	        float panelHeight = (float)rparam.height/2;
	        rparam.topMargin = Math.round(-1 * panelHeight);
	        rparam.bottomMargin = Math.round(panelHeight+rparam.topMargin) * -1;
	        stage.setLayoutParams(rparam);
	        
			btnOtherGames.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Converts dp to pixels with the current display density and rounds to the nearest whole
	 * pixel.
	 */
	private int getPixels(float value) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
		return Math.round(px);
	}

	/**
	 * Slides the promotion panel back by animating topMargin from -panelHeight to 0 over 600 ms
	 * with an overshoot. bottomMargin follows as -(panelHeight + topMargin), so it goes from 0 at
	 * the start to -panelHeight at the end and the stage keeps the parent's height.
	 */
	private void showPromotion() {
		isShowOtherGames = false;
		
        final RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams)stage.getLayoutParams();
        final float panelHeight = (float)rparam.height/2;

        ValueAnimator va = ValueAnimator.ofFloat(-1, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator ani) {
                rparam.topMargin = Math.round(panelHeight*(Float)ani.getAnimatedValue());
                rparam.bottomMargin = Math.round(panelHeight+rparam.topMargin) * -1;
                stage.setLayoutParams(rparam);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The other-games button is unwired during the slide so a tap cannot start the
				// opposite animation partway; onAnimationEnd wires it again.
				btnOtherGames.setOnClickListener(null);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				btnOtherGames.setOnClickListener(onClickListener);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
        va.setDuration(600);
        va.setInterpolator(new OvershootInterpolator());
        va.start();
	}
	
	/**
	 * Mirror of showPromotion: the animated value runs from 0 to -1, so topMargin ends at
	 * -panelHeight and the other-games panel fills the screen.
	 */
	private void showOtherGames() {
		isShowOtherGames = true;
		
        final RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams)stage.getLayoutParams();
        final float panelHeight = (float)rparam.height/2;

        ValueAnimator va = ValueAnimator.ofFloat(0, -1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator ani) {
                rparam.topMargin = Math.round(panelHeight*(Float)ani.getAnimatedValue());
                rparam.bottomMargin = Math.round(panelHeight+rparam.topMargin) * -1;
				stage.setLayoutParams(rparam);
            }
        });

        va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The previous button stays unwired until this slide ends, for the same reason as
				// in showPromotion.
				btnPrevious.setOnClickListener(null);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				btnPrevious.setOnClickListener(onClickListener);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
        va.setDuration(600);
        va.setInterpolator(new OvershootInterpolator());
        va.start();
	}
	
	/**
	 * Keeps the inflater for layoutInit and later rebuilds, fills the WebView headers, and builds
	 * the content in a new FrameLayout. That FrameLayout is what getView returns when a
	 * configuration change rebuilds the layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "CrossPromotionFragment onCreate()");
		this.inflater = inflater;
		
		// Any exception while reading the token or the account info is swallowed, so the promotion
		// page can still load without some headers.
		try {
			headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
			headerMap.put("characterno", String.valueOf(Stove.getAccountInfo().getNicknameNo()));
		} catch(Exception e) {
		}
		
		FrameLayout inflateView = new FrameLayout(getActivity());
		layoutInit(inflateView);
		return inflateView;
	}
	
	/**
	 * Normal exit path: it reports result code 0 with UI type 7, then finishes the host activity.
	 */
	public void close() {
		StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI - 7");
		StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 7", 7));
		getActivity().finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new ExitWebViewClient());
        webView.setWebChromeClient(new ExitWebChormeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
	}
	
	@Override
	public void onDestroy() {
		// The WebView is destroyed explicitly and the field is cleared, so a later callback finds
		// no browser to use.
		if(browser != null) {
			browser.destroyDrawingCache();
			browser.destroy();
			browser = null;
		}
		
		// Hides a progress bar that onPageStarted may have opened, so it does not outlive the
		// fragment.
		StoveProgress.destroyProgressBar();
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView is the FrameLayout returned by onCreateView, so the cast holds.
		populateViewForOrientation((FrameLayout)getView());
	}
	
	private void populateViewForOrientation(FrameLayout viewGroup) {
		// Old views are removed without a layout pass; layoutInit then re-inflates both panels and
		// reassigns the button fields, so the shared click listener matches the new views.
		viewGroup.removeAllViewsInLayout();
		// The promotion WebView of the old layout is released before the new layout makes its own.
		if(browser != null) {
			browser.destroy();
			browser = null;
		}
		layoutInit(viewGroup);
	}
	
	/**
	 * Shows the page's JavaScript alert message in a native dialog with a single button.
	 */
	private class ExitWebChormeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setPositiveButton(S.getStringId(getActivity(), "common_ui_button_officiallinkoff"), null);
			alert.setMessage(message);
			alert.show();
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	private class ExitWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isReturn;

			String urlInfo = url.substring(0, url.indexOf(":"));
			if (urlInfo.equals("palmpleweb")) {
				String target = url.replace("palmpleweb", "http");
				StoveUtils.openNewWebPage(getActivity(), target);
				isReturn = true;
			} else if (urlInfo.equals("palmplewebs")) {
				String target = url.replace("palmplewebs", "https");
				StoveUtils.openNewWebPage(getActivity(), target);
				isReturn = true;
			} else if (urlInfo.equals("stoveweb")) {
				String target = url.replace("stoveweb", "http");
				StoveUtils.openNewWebPage(getActivity(), target);
				isReturn = true;
			} else if (urlInfo.equals("stovewebs")) {
				String target = url.replace("stovewebs", "https");
				StoveUtils.openNewWebPage(getActivity(), target);
				isReturn = true;
			} else if (urlInfo.equals("market")) {
				StoveUtils.openNewWebPage(getActivity(), url);
				isReturn = true;
			} else if (urlInfo.equals("tel")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					// With no dialer app the error is only logged; the URL still counts as
					// handled, so the WebView does not try to load it.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					StoveLogger.e(TAG, e.toString());
				}
				isReturn = true;
			} else {
				isReturn = super.shouldOverrideUrlLoading(view, url);
			}
			return isReturn;
		}
        
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar is shown for each page load and hidden in onPageFinished, or in
            // onDestroy if the fragment goes first.
            StoveProgress.createProgressBar(getActivity(), false);
        }
        
		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();
        }
	}

}
