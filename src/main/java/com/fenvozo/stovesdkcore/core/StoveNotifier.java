/*
 * Serves as the outbound channel from the SDK to the game. Each notify method serializes a result
 * model to JSON with StoveGson, or forwards a ready string, and hands it to the one registered
 * StoveObserver; model-based calls then log the model's toString. The observer lives on a lazily
 * created singleton, and addStoveObserver replaces any earlier one, so only the last registered
 * observer receives messages. Every notify method except notifyReceivePush uses the observer
 * without a check, so addStoveObserver must run first or a NullPointerException is thrown. The
 * Context overload of notifyLogin also stores tokens and recent login data before reporting.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <b>Class:</b> StoveNotifier.java<br/>
 * <b>Description:</b> notifyxxx 는 나가는 것이고 addxxx 는 게임에서 들어 오는 것<br/>
 * <BR/>
 * <b>Usage:</b> <code>
 *  StoveNotifier.addStoveObserver(new StoveObserver(){
 *		@Override
 *		public void onReceive(String jsonStr){
 *			
 *		}
 *	});
 *	</code> <br/>
 */

public class StoveNotifier {
	private static final String TAG = "StoveNotifier";
	/**
	 * volatile works with the double-checked lock in getInstance, so another thread never sees a
	 * partly built instance.
	 */
	private static volatile StoveNotifier instance = null;
	/**
	 * Held per instance but reached only through the static singleton, so it acts as process-wide
	 * state.
	 */
	private StoveObserver observer;
	
	private StoveNotifier(){}
	
	/***
	 * Receive 구현을 위한 getInstance 
	 */
	private static StoveNotifier getInstance() {
		// Logged on every call, and most notify methods call getInstance twice or more, so each
		// notification writes this line repeatedly.
		StoveLogger.i(TAG, "getInstance()");
		if (instance == null) {
			synchronized (StoveNotifier.class) {
				if (instance == null) {
					instance = new StoveNotifier();
				}
			}
		}
		return instance;
	}
	
	public interface StoveObserver {
		public void onReceive(String jsonStr);
	}
	
	/**
	 * addStoveObserver set
	 * @param observer
	 */
	public static void addStoveObserver(StoveObserver observer) {
		// Passing null clears the observer, after which the unguarded notify methods throw.
		getInstance().observer = observer;
	}

	/**
	 * notifyBaseModel
	 * @param model
	 */
	public static void notifyBaseModel(BaseResult model) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(model));
		getInstance().showNotfiyLog(model);
	}

	/**
	 * notifyReceivePush
	 * @param push
	 */
	public static void notifyReceivePush(ReceivePushModel push) {
		// With no observer registered, the push is dropped without logging; this is the only
		// notify method guarded this way.
		if(getInstance().observer != null) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(push));
			getInstance().showNotfiyLog(push);
		}
	}
	
	/**
	 * notifyInitialize set
	 * @param initializeResult
	 */
	public static void notifyInitialize(InitializeModel initializeResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(initializeResult));
		getInstance().showNotfiyLog(initializeResult);
	}
	
	/**
	 * notifyLogin set
	 * @param loginResult
	 */
	public static void notifyLogin(LoginModel loginResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(loginResult));
		getInstance().showNotfiyLog(loginResult);
	}
	
	/**
	 * notifyLogout set
	 * @param logoutModel
	 */
	public static void notifyLogout(LogoutModel logoutModel) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(logoutModel));
		getInstance().showNotfiyLog(logoutModel);
	}
	
	/**
	 * notifyUnregister set
	 * @param unregisterResult
	 */
	public static void notifyUnregister(UnregisterModel unregisterResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(unregisterResult));
		getInstance().showNotfiyLog(unregisterResult);
	}
	
	/**
	 * notifyConfigInfo set
	 * @param configInfo
	 */
	public static void notifyConfigInfo(ConfigInfoModel configInfo) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(configInfo));
		getInstance().showNotfiyLog(configInfo);
	}
	
	/**
	 * notifyConfigInfo set
	 * @param configInfo api response
	 */
	public static void notifyConfigInfo(String configInfo) {
		// The raw string reaches the observer first. Parsing afterwards only pulls api_id and
		// return_code for the log, with optInt giving 0 when either is absent, and a malformed
		// string just prints a stack trace after delivery.
		getInstance().observer.onReceive(configInfo);
		if(configInfo != null) {
			try {
				JSONObject jso = new JSONObject(configInfo);
				String log = "api_id:" + jso.optInt("api_id") + "/returnCode:" + jso.optInt("return_code");
				StoveLogger.i(TAG, log);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * notifyGetSubscribe set
	 * @param getSubscribeReuslt
	 */
	public static void notifyGetSubscribe(GetSubscribeModel getSubscribeReuslt) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(getSubscribeReuslt));
		getInstance().showNotfiyLog(getSubscribeReuslt);
	}
	
	/**
	 * notifyCancelSubscribe set
	 * @param cancelSubscribeReuslt
	 */
	public static void notifyCancelSubscribe(CancelSubscribeModel cancelSubscribeReuslt) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(cancelSubscribeReuslt));
		getInstance().showNotfiyLog(cancelSubscribeReuslt);
	}
	
	/**
	 * notifyPurchase set
	 * @param purchaseResult
	 */
	public static void notifyPurchase(PurchaseModel purchaseResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseResult));
		getInstance().showNotfiyLog(purchaseResult);
	}
	
	/**
	 * notifySetCharacter set
	 * @param validCharacterResult
	 */
	public static void notifySetCharacter(ValidCharacterModel validCharacterResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(validCharacterResult));
		getInstance().showNotfiyLog(validCharacterResult);
	}
	
	/**
	 * notifyLaunchUI set
	 * @param launchuiResult
	 */
	public static void notifyLaunchUI(LaunchUIModel launchuiResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(launchuiResult));
		getInstance().showNotfiyLog(launchuiResult);
	}
	
	public static void notifyRegister(RegisterModel registerModel) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(registerModel));
		getInstance().showNotfiyLog(registerModel);
	}
	
	public static void notifyMarketGameList(GetMarketGameListResult getMarketGameListResult) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(getMarketGameListResult));
		getInstance().showNotfiyLog(getMarketGameListResult);
	}
	
	public static void notifyGameAccessToken(GameAccessTokenModel gameAccessTokenModel) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(gameAccessTokenModel));
		getInstance().showNotfiyLog(gameAccessTokenModel);
	}
	
	public static void notifySetPush(SetPushModel setPushModel) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(setPushModel));
		getInstance().showNotfiyLog(setPushModel);
	}
	
	public static void notifyGetPush(GetPushModel getPushModel) {
		getInstance().observer.onReceive(StoveGson.gson.toJson(getPushModel));
		getInstance().showNotfiyLog(getPushModel);
	}
	
	/**
	 * notifyWebGameNotice, notifyHelpMessage and notifyClose skip showNotfiyLog, so they leave no
	 * log line.
	 */
	public static void notifyWebGameNotice(String result) {
		getInstance().observer.onReceive(result);
	}
	
	public static void notifyHelpMessage(JSONObject jso) {
		// jso must be non-null; toString gives its compact JSON text.
		getInstance().observer.onReceive(jso.toString());
	}
	
	public static void notifyClose() {
		// api id 17: close
		BaseResult baseResult= new BaseResult(17, "close", 0, "Success");
		// Sends a fixed BaseResult with api id 17, return code 0 and message "Success"; the caller
		// supplies no values.
		getInstance().observer.onReceive(StoveGson.gson.toJson(baseResult));
	}
	
	/**
	 * A null model logs nothing here; Gson would already have turned it into the text null for the
	 * observer.
	 */
	private void showNotfiyLog(BaseResult baseModel) {
		if(baseModel != null) {
			StoveLogger.i(TAG, baseModel.toString());
		}
	}

	/**
	 * notifyLogin set
	 * @param requestId
	 */
	public static void notifyLogin(Context context, String requestId, int returnCode, String returnMessage) {
		// Present account info is treated as a logged-in user whatever returnCode says; if it is
		// absent, a LoginModel without LoginInfo is sent.
		AccountInfo accountInfo = Stove.getAccountInfo();
		if (accountInfo == null) {
			StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
			notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
		} else  {
			// Login refresh token
			StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
			// Login Info set
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(accountInfo.getAccount_type());
			// account type 1: stove account, 0: guest
			if (accountInfo.getAccount_type() == 1) {
				// Stove accounts (type 1) are added to StoveFile's recent-login list, and guests
				// (type 0) only save their refresh token; any other type saves neither but is
				// still reported.
				StoveFile.addRecentLoginInfo(accountInfo);
			} else if (accountInfo.getAccount_type() == 0) {
				StoveFile.setGuestRefreshToken(accountInfo.getRefresh_token());
			}

			// LoginInfo copies only the id, number, nickname, image url and game access token; the
			// refresh token stays in storage and is not sent to the game.
			loginInfo.setMemberId(accountInfo.getMemberId());
			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
			loginInfo.setGame_access_token(accountInfo.getGame_access_token());

			StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
			// Goes to the LoginModel overload, which serializes and logs; in both branches the dev
			// toast is shown before notifying.
			notifyLogin(new LoginModel(requestId, returnCode, returnMessage, loginInfo));
		}
	}	
}
