/*
 * Builds the endpoint URLs the SDK calls at runtime and stores each one in a public static field
 * that other classes read. initUrls picks an API host and a web host from the launching zone in
 * OnlineSetting. It then joins each host with a scheme from getHttpUrl, a versioned path prefix
 * and an endpoint path. Many URLs also bake in values read once at init: market game id, game id,
 * currency, nation, screen orientation and the default locale's language. Every non-final field
 * stays null until initUrls has run.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;

public class StoveURL
{
	/**
	 * The endpoint fields below are assigned in initUrls. Any %s in them is left unfilled here, so
	 * the reader must substitute it before making a request.
	 */
	public static String STOVE_SERVER_API_ANALYSIS;
	public static String STOVE_SERVER_API_GAME_INFO;

	/**
	 * Auth endpoints mix the v2 and v3 prefixes: login, autologin and join use v3, and the rest
	 * use v2.
	 */
	public static String STOVE_SERVER_API_AUTH_INITIALIZE;
	public static String STOVE_SERVER_API_AUTH_LOGIN;
	public static String STOVE_SERVER_API_AUTH_JOIN;
	public static String STOVE_SERVER_API_AUTH_VALID_ACCOUNT;
	public static String STOVE_SERVER_API_AUTH_LOGOUT;
	public static String STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN;
	public static String STOVE_SERVER_API_AUTH_AUTO_LOGIN;
	public static String STOVE_SERVER_API_AUTH_HEARTBEAT;
	public static String STOVE_SERVER_API_AUTH_VAILD_CHARACTER;
	public static String STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN;
	public static String STOVE_SERVER_API_AUTH_FIND_PASSWORD;
	public static String STOVE_SERVER_API_AUTH_VERIFY_EMAIL;
	public static String STOVE_SERVER_API_AUTH_ACCESS_TOKEN;
	public static String STOVE_SERVER_URL_AUTH_WAKEUP;
	public static String STOVE_SERVER_API_AUTH_CHANGE_PASSWD;

	/**
	 * The item and market-game-list URLs already carry a query string, so any extra parameters
	 * must be joined with '&' rather than a second '?'.
	 */
	public static String STOVE_SERVER_API_BILLING_ITEM;
	public static String STOVE_SERVER_API_BILLING_ORDER;
	public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER;
	public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;
	public static String STOVE_SERVER_API_BILLING_MARKET_GAME_LIST;
	public static String STOVE_SERVER_URL_ORDER_SUBSCRIBE;

	/**
	 * These pages are served from the web host rather than the API host, and several end in a
	 * screen orientation captured at init.
	 */
	public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO;
	public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL;
	public static String STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE;
	public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY;
	public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL;
	public static String STOVE_SERVER_URL_SDKWEB_MANAGEMENT;
	public static String STOVE_SERVER_URL_SDKWEB_SMS_AGREE;
	public static String STOVE_SERVER_URL_SDKWEB_EVENT;
	public static String STOVE_SERVER_URL_SDKWEB_FAQ;
	public static String STOVE_SERVER_URL_SDKWEB_INQUIRY;
	public static String STOVE_SERVER_URL_SDKWEB_GAMENEWS;
	public static String STOVE_SERVER_URL_SDKWEB_EXITPOPUP;
	public static String STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL;
	public static String STOVE_SERVER_URL_SDKWEB_COUPON;
	public static String STOVE_SERVER_URL_SDKWEB_FREECHARGE;
	public static String STOVE_SERVER_URL_SDKWEB_POLICY_USABLE;
	public static String STOVE_SERVER_URL_SDKWEB_INVITE;

	public static String STOVE_SERVER_URL_MEMBER_USERDETAIL;
	public static String STOVE_SERVER_URL_MEMBER_SET_USERINFO;
	public static String STOVE_SERVER_URL_MEMBER_REGISTER;
	public static String STOVE_SERVER_URL_MEMBER_UNREGISTER;
	/**
	 * Unlike the other endpoints, this holds a complete URL with its own host and scheme, chosen
	 * per zone rather than built with getHttpUrl.
	 */
	public static String ONLINE_MEMBER_UNREGIST_URL;
	public static String STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE;
	public static String STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE;
	public static String STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL;
	public static String STOVE_SERVER_URL_MEMBER_SEND_SMS;
	public static String STOVE_SERVER_URL_MEMBER_VERIFY_SMS;
	public static String STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE;
	public static String STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD;
	public static String STOVE_SERVER_URL_MEMBER_SET_PASSWORD;
	public static String STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE;
	public static String STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID;
	public static String STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
	public static String STOVE_SERVER_URL_MEMBER_AGREEMENT;
	public static String STOVE_SERVER_URL_MEMBER_SET_AGREEMENT;

	/**
	 * The terms and push-info endpoints use the v3 member prefix, while the member endpoints above
	 * use v2.
	 */
	public static String STOVE_SERVER_URL_MEMBER_GET_TERMS;
	public static String STOVE_SERVER_URL_MEMBER_SET_TERMS;
	public static String STOVE_SERVER_URL_MEMBER_PUSHINFO;

	public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION;
	public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN;

	public static String STOVE_SERVER_URL_MEMBER_GAMELIST;

	public static String SOCIAL_LOGGER_URL;

	public static String GAME_LIST_URL;

	/**
	 * Each version prefix starts and ends with a slash, so host + prefix + endpoint joins with
	 * single slashes, e.g. "/auth/v2/" + "logout".
	 */
	static public final String STOVE_SERVER_MEMBER_VERSION = "/member/v2/";
	static public final String STOVE_SERVER_AUTH_VERSION = "/auth/v2/";
	static public final String STOVE_SERVER_AUTH_VERSION3 = "/auth/v3/";
	static public final String STOVE_SERVER_MEMBER_VERSION3 = "/member/v3/";
	static public final String STOVE_SERVER_BILLING_VERSION = "/billing/v2/";
	/**
	 * Live-zone hosts, also used for any launching zone initUrls does not recognise.
	 */
	static public final String STOVE_API_DEFAULT_SERVER_URL = "apis.gameplatform.example";
	static public final String STOVE_SDKWEB_DEFAULT_SERVER_URL = "sdkweb.gameplatform.example";
	/**
	 * Hosts actually in use, set by initUrls from the zone. They carry no scheme; getHttpUrl adds
	 * one.
	 */
	static public String STOVE_API_SERVER_URL;
	static public String STOVE_SDKWEB_SERVER_URL;

	/* 해외안내 url 공통 */
	public static final String STOVE_SERVER_URL_OVERSEA_KO = "http://static.gameplatform-cdn.example/sdk-web/live/static/html/transfer/01_service_origin_ko.html";
	/**
	 * Both notice pages are fixed constants and do not depend on the launching zone.
	 */
	public static final String STOVE_SERVER_URL_OVERSEA_EN = "http://static.gameplatform-cdn.example/sdk-web/live/static/html/transfer/01_service_origin_en.html";

	private static String getHttpUrl(boolean bUseHTTP, String targetUrl)
	{
		String httpUrl;

		if (bUseHTTP)
		{
			httpUrl = "http://" + targetUrl;
		}
		else
		{
			httpUrl = "https://" + targetUrl;
		}
		return httpUrl;
	}

	/**
	 * Must run before any endpoint field is read, and after OnlineSetting and Stove hold the
	 * game's settings, because their values are copied into the strings now. The context is used
	 * only to look up currency and nation. Calling it again rebuilds every endpoint field from the
	 * current settings.
	 */
	public static void initUrls(Context context)
	{
		// getLaunchingZone() must not return null, or toLowerCase throws NullPointerException
		// before any field is set.
		String launchingZone = OnlineSetting.getInstance().getLaunchingZone().toLowerCase();

		// Matching ignores case, so "DEV" and "dev" select the same hosts.
		if (launchingZone.equalsIgnoreCase("dev"))
		{
			ONLINE_MEMBER_UNREGIST_URL = "https://member.devportal.example/withdraw/info";
			STOVE_API_SERVER_URL = "dev-apis.gameplatform.example";
			STOVE_SDKWEB_SERVER_URL = "dev-sdkweb.gameplatform.example";
		}
		else if (launchingZone.equalsIgnoreCase("qa"))
		{
			ONLINE_MEMBER_UNREGIST_URL = "https://member.qaportal.example/withdraw/info";
			STOVE_API_SERVER_URL = "qa-apis.gameplatform.example";
			STOVE_SDKWEB_SERVER_URL = "qa-sdkweb.gameplatform.example";
		}
		else if (launchingZone.equalsIgnoreCase("sandbox"))
		{
			// Sandbox and pilot share one unregister page but use different API and web hosts.
			ONLINE_MEMBER_UNREGIST_URL = "https://member.stageportal.example/withdraw/info";
			STOVE_API_SERVER_URL = "sandbox-apis.gameplatform.example";
			STOVE_SDKWEB_SERVER_URL = "sandbox-sdkweb.gameplatform.example";
		}
		else if (launchingZone.equalsIgnoreCase("pilot"))
		{
			ONLINE_MEMBER_UNREGIST_URL = "https://member.stageportal.example/withdraw/info";
			STOVE_API_SERVER_URL = "pilot-apis.gameplatform.example";
			STOVE_SDKWEB_SERVER_URL = "pilot-sdkweb.gameplatform.example";
		}
		else
		{
			// Any other value, including an empty string, selects the live hosts.
			ONLINE_MEMBER_UNREGIST_URL = "https://member.liveportal.example/withdraw/info";
			STOVE_API_SERVER_URL = STOVE_API_DEFAULT_SERVER_URL;
			STOVE_SDKWEB_SERVER_URL = STOVE_SDKWEB_DEFAULT_SERVER_URL;
		}

		// Most endpoints use https on the API host. This log path is appended directly, with no
		// version prefix.
		STOVE_SERVER_API_ANALYSIS = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ "/logger/putLog";
		// Built with the plain http scheme on the web host; the caller fills the %s.
		STOVE_SERVER_API_GAME_INFO = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL)
				+ "/api/game/info/%s";

		STOVE_SERVER_API_AUTH_INITIALIZE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "init";
		STOVE_SERVER_API_AUTH_LOGIN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION3 + "login";
		STOVE_SERVER_API_AUTH_AUTO_LOGIN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION3 + "autologin";
		STOVE_SERVER_API_AUTH_JOIN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION3 + "member";
		STOVE_SERVER_API_AUTH_VALID_ACCOUNT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "valid_account";
		STOVE_SERVER_API_AUTH_LOGOUT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "logout";
		STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "refresh_accesstoken";
		STOVE_SERVER_API_AUTH_HEARTBEAT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "heartbeat";
		STOVE_SERVER_API_AUTH_VAILD_CHARACTER = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "valid_character";
		STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "game_access_token";
		STOVE_SERVER_API_AUTH_FIND_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "member/password";
		// The %s sits inside the path, between "member/" and "/email".
		STOVE_SERVER_API_AUTH_VERIFY_EMAIL = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "member/%s/email";
		STOVE_SERVER_URL_AUTH_WAKEUP = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "wakeup";
		STOVE_SERVER_API_AUTH_CHANGE_PASSWD = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "password";
		STOVE_SERVER_API_AUTH_ACCESS_TOKEN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_AUTH_VERSION + "web_access_token";

		STOVE_SERVER_API_BILLING_ITEM = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_BILLING_VERSION
				+ "item/item_id/%s?market_game_id="
				+ OnlineSetting.getInstance().getMarketGameId() + "&currency=" + StoveUtils.getCurrency(context);
		STOVE_SERVER_API_BILLING_ORDER = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_BILLING_VERSION + "order";
		STOVE_SERVER_API_BILLING_CONFIRM_ORDER = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_BILLING_VERSION + "order/confirm/iap";
		STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_BILLING_VERSION + "order/confirm/gift";

		/* 결제 게임별 종속 주소 */
		if(Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY"))
		{
			// Taken only when Stove.getMarketType() equals "GOOGLE_PLAY" ignoring case. Currency
			// and nation then come from the device through the context.
			STOVE_SERVER_API_BILLING_MARKET_GAME_LIST =
					getHttpUrl(false, STOVE_API_SERVER_URL)
							+ STOVE_SERVER_BILLING_VERSION+"item/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId()+"/item_type/CASH_ITEM?currency="+StoveUtils.getCurrency(context) + "&nation=" + StoveUtils.getNation(context);
		}else{
			// Every other market type gets the fixed currency KRW and nation KR, whatever the
			// device reports.
			STOVE_SERVER_API_BILLING_MARKET_GAME_LIST =
					getHttpUrl(false, STOVE_API_SERVER_URL)
							+ STOVE_SERVER_BILLING_VERSION+"item/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId()+"/item_type/CASH_ITEM?currency=KRW" + "&nation=KR";
		}

		STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/api/notice/popup/list/market_game_id/"
				+ OnlineSetting.getInstance().getMarketGameId();
		// Ends in "/ui_location/", so the caller appends a location value to complete the path.
		STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/api/notice/popup/manual/game_id/"
				+ OnlineSetting.getInstance().getGameId()
				+ "/ui_location/";
		// These policy pages take their id through %s rather than baking in the game id from
		// settings; the SMS page is keyed by a company id instead.
		STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/terms/game_id/%s/termsOfService";
		STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/terms/game_id/%s/publicDataCollectionPolicy";
		STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/terms/game_id/%s/privacyPolicy";
		STOVE_SERVER_URL_SDKWEB_MANAGEMENT = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/terms/game_id/%s/policyManagement";
		STOVE_SERVER_URL_SDKWEB_SMS_AGREE = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/terms/company_id/%s/smsAdPolicy";
		// Orientation is read once here, and the URL keeps that value until initUrls runs again.
		STOVE_SERVER_URL_SDKWEB_EVENT = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/event/list/market_game_id/" + OnlineSetting.getInstance().getMarketGameId()
				+ "/screen/" + StoveUtils.getOrientation();
		STOVE_SERVER_URL_SDKWEB_FAQ = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/external/help/game_id/"
				+ OnlineSetting.getInstance().getGameId();
		STOVE_SERVER_URL_SDKWEB_INQUIRY = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/inquiry/game_id/"
				+ OnlineSetting.getInstance().getGameId();
		STOVE_SERVER_URL_SDKWEB_EXITPOPUP = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/exitpopup/view/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId()
				+ "/screen/"+StoveUtils.getOrientation();
		STOVE_SERVER_URL_SDKWEB_COUPON = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/coupon/input/game_id/" + OnlineSetting.getInstance().getGameId();
		STOVE_SERVER_URL_SDKWEB_GAMENEWS = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/notice/game_id/" + OnlineSetting.getInstance().getGameId();
		STOVE_SERVER_URL_SDKWEB_FREECHARGE = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/freecharge/view/game_id/" + OnlineSetting.getInstance().getGameId()
				+ "/screen/" + StoveUtils.getOrientation();
		// Adds its own "/v2" path segment on the web host, separate from the API version prefixes.
		STOVE_SERVER_URL_SDKWEB_POLICY_USABLE = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/v2/terms/policy_management_usable/game_id/" + OnlineSetting.getInstance().getGameId();
		// The game id is passed here as a query parameter, not as a path segment as in the URLs
		// above.
		STOVE_SERVER_URL_SDKWEB_INVITE = getHttpUrl(false, STOVE_SDKWEB_SERVER_URL)
				+ "/invite/page.html?gameId=" + OnlineSetting.getInstance().getGameId();

		// The member number fills %s in the path; the market game id is already in the query.
		STOVE_SERVER_URL_MEMBER_USERDETAIL = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "user_detail/member_no/%s?market_game_id="
				+ OnlineSetting.getInstance().getMarketGameId();
		STOVE_SERVER_URL_MEMBER_SET_USERINFO = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "user_info";
		STOVE_SERVER_URL_MEMBER_REGISTER = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "register";
		STOVE_SERVER_URL_MEMBER_UNREGISTER = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "unregister";
		// The get and set push-state URLs differ in their leading path word. The set form ends in
		// "/active/", so the caller appends the desired state.
		STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "status/service/push/member_no/%s/"
				+ "market_game_id/"+ OnlineSetting.getInstance().getMarketGameId();
		STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "setting/service/push/member_no/%s/"
				+ "market_game_id/"+ OnlineSetting.getInstance().getMarketGameId()
				+ "/active/";
		// Ends with "member_no/", so the caller appends the member number; the profile upload and
		// fb_account_id endpoints below follow the same pattern.
		STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"setting/certified_email/member_no/";
		// The two %s are filled in order: member number, then phone number. The language is the
		// default locale's language code at init, e.g. "en".
		STOVE_SERVER_URL_MEMBER_SEND_SMS = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"send_cert_msg/member_no/%s/phone_no/%s/language/"
				+ Locale.getDefault().getLanguage();
		// Placeholders in order: certificate number, then phone number.
		STOVE_SERVER_URL_MEMBER_VERIFY_SMS = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "check_cert_no/cert_no/%s/phone_no/%s";
		STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"profile_image/upload/member_no/";
		STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"check_password";
		STOVE_SERVER_URL_MEMBER_SET_PASSWORD = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"password";
		STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"profile_image/main";
		STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"fb_account_id/";
		STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"unregister/cancel";
		STOVE_SERVER_URL_MEMBER_AGREEMENT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"get_member_agreement";
		STOVE_SERVER_URL_MEMBER_SET_AGREEMENT = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+"set_member_agreement";
		STOVE_SERVER_URL_MEMBER_GET_TERMS = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION3
				+"get_terms";
		STOVE_SERVER_URL_MEMBER_SET_TERMS = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION3
				+"set_terms";

		STOVE_SERVER_URL_MEMBER_PUSHINFO = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION3
				+"pushInfo";

		// The promotion endpoints sit under "/event/promotion", with no member version prefix.
		STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ "/event/promotion/getExitInfo";
		STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ "/event/promotion/join";

		// Subscription info shares the billing v2 prefix with the order endpoints.
		STOVE_SERVER_URL_ORDER_SUBSCRIBE = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_BILLING_VERSION
				+"order/subscribe/info";

		// Bulk logging endpoint on the API host, separate from the analysis log URL.
		SOCIAL_LOGGER_URL = getHttpUrl(false, STOVE_API_SERVER_URL)+"/logging/sdk/bulk";
		// Built with plain http on the web host, like the game-info and community URLs.
		GAME_LIST_URL = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL)+ "/api/game/list/all_game_list";
		STOVE_SERVER_URL_MEMBER_GAMELIST = getHttpUrl(false, STOVE_API_SERVER_URL)
				+ STOVE_SERVER_MEMBER_VERSION
				+ "gamelist/%s";

		// Two placeholders, filled by the caller in order: first a game id, then a key.
		STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL = getHttpUrl(true, STOVE_SDKWEB_SERVER_URL)
				+ "/resource/game_id/%s/key/%s";

		// Called last, after every field above is assigned, so FeedBridge's own URL setup runs
		// once these are in place.
		FeedBridge.getInstance().initURL();
	}
}
