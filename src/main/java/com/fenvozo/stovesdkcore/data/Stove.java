/*
 * Holds the SDK's process-wide session state in one lazily created instance that is reached only
 * through static methods. It keeps initialization, login and update-cancel flags, the account, a
 * server clock offset, a token lifetime, company and consent settings, Facebook profile data and
 * permission-check options. The access token and its expiry time are not kept in memory: they are
 * read from and written to StoveShare. The three logout methods replace the instance but copy over
 * the market type, company fields, consent flags and game start type, and mark it initialized.
 * Every logout method and destroy also stops HeartbeatService.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

public class Stove {

    private boolean isInitialize;
    private boolean isUpdateCancel;
    private boolean isLogin;

    private AccountInfo accountInfo;

    /**
     * Device-to-server clock offset in milliseconds. It is static, so it is not cleared when a
     * logout or destroy replaces the instance.
     */
    private static long serverIntervalTime = 0;
    /**
     * Token lifetime in milliseconds, read by getNewExpiresTime. It is an instance field, so
     * replacing the instance on logout resets it to 0.
     */
    private long expiresIn = 0;

    private boolean isChangeUser = false;


    private static Stove userInstance = null;

    /**
     * Default market; setMarketType can change it, and the logout methods carry the current value
     * into the new instance.
     */
    private String marketType = "GOOGLE_PLAY";
    private String company_image;
    private String company_name;
    private String company_id;

    /** facebook user info add*/
    private String fb_id;
    private String fb_name;
    private String fb_profileimg_url;


    /**
     * Both consent flags start as "N" and survive logout together with the company fields.
     */
    private String sms_ad_policy_yn = "N";
    private String foreign_yn = "N";

    /**guest 대응 - 게임시작의 type*/
    private String game_start_type = "";


    /** Stove Permission check*/
    private String permCheckAction;
    private String permDenyMsg = null;
    /**
     * Defaults to true. It is not copied on logout, so a logout or destroy returns it to true.
     */
    private boolean isStovePermissionAuto = true;

    public static boolean isStovePermissionAutoCheck() {
        return getInstance().isStovePermissionAuto;
    }

    public static void setStovePermissionAutoCheck(boolean isAutoCheck) {
        getInstance().isStovePermissionAuto = isAutoCheck;
    }

    public static void setPermCheckAction(String permCheckAction) {
        getInstance().permCheckAction = permCheckAction;
    }

    public static String getPermCheckAction() {
        return getInstance().permCheckAction;
    }

    public static void setPermDenyMsg(String msg) {
        getInstance().permDenyMsg = msg;
    }

    public static String getPermDenyMsg() {
        return getInstance().permDenyMsg;
    }


    /** Stove Change User Mode*/

    public static void setChangeUser(boolean isChange) {
        getInstance().isChangeUser = isChange;
    }

    public static boolean getChangeUserMode() {
        return getInstance().isChangeUser;
    }


    public static void setExpiresIn(long expiresIn) {
        getInstance().expiresIn = expiresIn;
    }

    /**
     * Adds the stored lifetime to the device clock, e.g. a lifetime of 3,600,000 gives now plus
     * one hour. With the default 0 it returns the current time.
     */
    public static long getNewExpiresTime() {
        return System.currentTimeMillis() + getInstance().expiresIn;
    }

    public static void setServerTime(String serverTime) {
        // The offset is server minus device time, e.g. a server value of 1,000,500 read at device
        // time 1,000,000 stores 500.
        try {
            serverIntervalTime = Long.parseLong(serverTime) - System.currentTimeMillis();
        } catch (Exception e) {
            // A null or non-numeric string makes parseLong throw, so the offset falls back to 0
            // and getServerTime returns plain device time.
            serverIntervalTime = 0;
        }
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + serverIntervalTime;
    }

    /**
     * Creates the instance on first use and again after logout, logoutWithHeartBeat, afterLogout
     * or destroy set it to null. That is how those methods reset every field that they do not copy
     * back.
     */
    private static Stove getInstance() {
        if (null == userInstance) {
            synchronized (Stove.class) {
                if (null == userInstance) {
                    userInstance = new Stove();
                }
            }
        }

        return userInstance;
    }

    public static AccountInfo getAccountInfo() {
        return getInstance().accountInfo;
    }


    public static void setAccountInfo(AccountInfo accInfo) {
        getInstance().accountInfo = accInfo;
    }


    public static String getAccessToken(Context context) {
        return StoveShare.getAccessToken(context);
    }

    public static void setAccessToken(Context context, String accessToken) {
        StoveShare.setAccessToken(context, accessToken);
    }


    public static boolean isInitialize() {
        return getInstance().isInitialize;
    }

    public static void setInitialize(boolean isInitialize) {
        getInstance().isInitialize = isInitialize;
    }

    public static boolean isLogin() {
        return getInstance().isLogin;
    }

    public static void setLogin(boolean isLogin) {
        getInstance().isLogin = isLogin;
    }

    /**
     * Reads the account with no null check, so setAccountInfo must have been given an account
     * first. The same holds for getNickName, getMemberId and getProfileImgUrl.
     */
    public static int getAccountType() {
        return getInstance().accountInfo.getAccount_type();
    }

    public static long getMemberNo() {
        // Returns -1 when no account is set, instead of dereferencing null.
        return getInstance().accountInfo == null ? -1 : getInstance().accountInfo.getMember_no();
    }

    public static String getNickName() {
        return getInstance().accountInfo.getAccount_nickname();
    }

    public static String getMemberId() {
        return getInstance().accountInfo.getMemberId();
    }

    public static String getProfileImgUrl() {
        return getInstance().accountInfo.getProfile_img_url();
    }

    public static String getRefreshToken() {
        // Returns an empty string when no account is set.
        return getInstance().accountInfo != null ? getInstance().accountInfo.getRefresh_token() : "";
    }


    public static long getExpire_time(Context context) {
        return StoveShare.getAccessTokenExpireTime(context);
    }

    public static void setExpire_time(Context context, long expire_time) {
        StoveShare.setAccessTokenExpireTime(context, expire_time);
    }


    /**
     * The account type is read before the instance is replaced, because the replacement drops the
     * account. It also requires an account to be set. For type 2 the Facebook SDK is initialized
     * if needed, and LoginManager is then signed out.
     */
    public static void afterLogout(Context context) {
        if (Stove.getAccountType() == 2) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }
            LoginManager mLoginManager = LoginManager.getInstance();
            if (null != mLoginManager) {
                mLoginManager.logOut();
            }
        }
        context.stopService(new Intent(context, HeartbeatService.class));

        // Values copied out here are written into the new instance below. Only these fields and
        // isInitialize survive the reset.
        String marketType = Stove.getInstance().marketType;
        String company_name = Stove.getInstance().company_name;
        String company_image = Stove.getInstance().company_image;
        String company_id = Stove.getInstance().company_id;

        String sms_ad_policy_yn = Stove.getInstance().sms_ad_policy_yn;
        String foreign_yn = Stove.getInstance().foreign_yn;

        /**guest 대응*/
        String gameStartType = Stove.getInstance().game_start_type;

        // Dropping the instance clears the account, the login and change-user flags, the Facebook
        // fields, the permission settings and expiresIn. isInitialize is then set to true, so the
        // SDK still reports itself as initialized.
        userInstance = null;
        Stove.getInstance().isInitialize = true;

        Stove.getInstance().marketType = marketType;
        Stove.getInstance().company_image = company_image;
        Stove.getInstance().company_id = company_id;
        Stove.getInstance().company_name = company_name;

        Stove.getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        Stove.getInstance().foreign_yn = foreign_yn;

        /**guest 대응*/
        Stove.getInstance().game_start_type = gameStartType;


         // Also deletes the refresh token that StoveShare keeps for login.
         StoveShare.removeLoginRefreshToken(context);
    }


    /**
     * Behaves like afterLogout but does not sign out of Facebook.
     */
    public static void logout(Context context) {
        context.stopService(new Intent(context, HeartbeatService.class));

        String marketType = Stove.getInstance().marketType;
        String company_name = Stove.getInstance().company_name;
        String company_image = Stove.getInstance().company_image;
        String company_id = Stove.getInstance().company_id;

        String sms_ad_policy_yn = Stove.getInstance().sms_ad_policy_yn;
        String foreign_yn = Stove.getInstance().foreign_yn;

        /**guest 대응*/
        String gameStartType = Stove.getInstance().game_start_type;

        userInstance = null;
        Stove.getInstance().isInitialize = true;

        Stove.getInstance().marketType = marketType;
        Stove.getInstance().company_image = company_image;
        Stove.getInstance().company_id = company_id;
        Stove.getInstance().company_name = company_name;

        Stove.getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        Stove.getInstance().foreign_yn = foreign_yn;

        /**guest 대응*/
        Stove.getInstance().game_start_type = gameStartType;


        StoveShare.removeLoginRefreshToken(context);
    }


    /**
     * Unlike the logout methods, nothing is carried over: the next access creates an instance with
     * isInitialize false and the default market and consent values. Data stored in StoveShare is
     * left untouched.
     */
    public static void destroy(Context context) {
        userInstance = null;
        context.stopService(new Intent(context, HeartbeatService.class));
    }

    /**
     * The token counts as valid only when StoveShare returns one and its stored expiry is strictly
     * later than the device clock. An expiry equal to the current time gives false.
     */
    public static boolean isValidAccessToken(Context context) {
        String accessToken = StoveShare.getAccessToken(context);
        if (null != accessToken) {
            long expired = StoveShare.getAccessTokenExpireTime(context);
            if (expired > System.currentTimeMillis()) {
                return true;
            }
        }

        return false;
    }

    public static void setFacebookInfo(String uid, String uname) {
        getInstance().fb_id = uid;
        getInstance().fb_name = uname;
        // Builds the large profile picture URL of the Facebook Graph API from the given user id.
        getInstance().fb_profileimg_url = "https://graph.facebook.com/" + uid + "/picture?type=large";
    }

    public static String getFacebookProfileImgURL() {
        return getInstance().fb_profileimg_url;
    }

    public static String getFacebookName() {
        return getInstance().fb_name;
    }

    public static String getFacebookId() {
        return getInstance().fb_id;
    }

    public static void setUpdateCancel(boolean isUpdateCancel) {
        getInstance().isUpdateCancel = isUpdateCancel;
    }

    public static boolean getUpdateCancelState() {
        return getInstance().isUpdateCancel;
    }

    /**
     * Resets the instance the same way as logout, but leaves the refresh token in StoveShare. It
     * stops HeartbeatService after the reset rather than before.
     */
    public static void logoutWithHeartBeat(Context context) {
        String marketType = Stove.getInstance().marketType;
        String company_name = Stove.getInstance().company_name;
        String company_image = Stove.getInstance().company_image;
        String company_id = Stove.getInstance().company_id;

        String sms_ad_policy_yn = Stove.getInstance().sms_ad_policy_yn;
        String foreign_yn = Stove.getInstance().foreign_yn;

        /**guest 대응*/
        String gameStartType = Stove.getInstance().game_start_type;


        Stove.userInstance = null;
        // Marks the new instance initialized so that callers checking isInitialize do not need to
        // initialize again after this logout.
        Stove.getInstance().isInitialize = true;


        Stove.getInstance().marketType = marketType;
        Stove.getInstance().company_image = company_image;
        Stove.getInstance().company_id = company_id;
        Stove.getInstance().company_name = company_name;

        Stove.getInstance().sms_ad_policy_yn = sms_ad_policy_yn;
        Stove.getInstance().foreign_yn = foreign_yn;

        /**guest 대응*/
        Stove.getInstance().game_start_type = gameStartType;

        context.stopService(new Intent(context, HeartbeatService.class));
    }


    public static String getMarketType() {
        return getInstance().marketType;
    }

    public static void setMarketType(String marketType) {
        getInstance().marketType = marketType;
    }

    /**
     * Sets together all six values that the logout methods keep across a reset.
     */
    public static void setCompanyInfo(String image, String name, String company_id, String sms_policy_yn, String foreign_yn, String startType) {
        getInstance().company_image = image;
        getInstance().company_name = name;
        getInstance().company_id = company_id;
        getInstance().sms_ad_policy_yn = sms_policy_yn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = startType;
    }

    /**
     * Changes only the overseas-transfer flag and leaves the other company values alone.
     */
    public static void setForeignYn(String acceptOverseasTransfer) {
        getInstance().foreign_yn = acceptOverseasTransfer;
    }

    public static String getCompanyImageUrl() {
        return getInstance().company_image;
    }

    public static String getCompanyName() {
        return getInstance().company_name;
    }

    public static String getCompanyId() {
        return getInstance().company_id;
    }

    public static String getSmsPolicyYn() {
        return getInstance().sms_ad_policy_yn;
    }

    public static String getForeignYn() {
        return getInstance().foreign_yn;
    }


    /** guest 대응*/
    public static String getGameStartType() {
        return getInstance().game_start_type;
    }

    /**
     * The check ignores case, so "Guest" and "GUEST" both count as guest start mode.
     */
    public static boolean isGuestStartMode() {
        String type = getInstance().game_start_type;
        // A null or empty start type is treated as "normal". This also keeps toLowerCase from
        // running on null.
        if (TextUtils.isEmpty(type)) type = "normal";
        type = type.toLowerCase();

        return type.equals("guest");
    }

}
