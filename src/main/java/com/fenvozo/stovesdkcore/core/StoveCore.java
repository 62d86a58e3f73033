/*
 * Routes numbered SDK API calls from the host game to handlers that check the shared Stove state
 * (initialized, member number or login flag, access token validity), run loaders or Volley
 * requests, and report each outcome to StoveNotifier observers, tagged with a request id. Most
 * handlers follow the same shape: reject early with a dev toast and a result code, do the work
 * directly when the access token is valid, or else call refreshAccessToken first and retry only if
 * it returns code 0 with a non-null token. Server replies of 11236 or 90001 also start a refresh
 * and a retry. Screens open either through palmple action broadcasts, restricted to this app's
 * package and caught by the receiver that initialize and resume register, or through SDK
 * activities loaded by class name. Initialize must succeed before the other calls get past their
 * first check. After that, the resume and pause calls pair receiver registration with starting and
 * stopping the heartbeat service.
 */
package com.fenvozo.stovesdkcore.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.skplanet.dodo.IapPlugin;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.gcm.GCMRegister;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.tstore.CommandBuilder;
import com.fenvozo.stovesdkcore.iab.tstore.HistoryResponse;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.AutoLoginLoader;
import com.fenvozo.stovesdkcore.loader.CompleteUpdateLoader;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.PurchaseConfirmLoader;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AnalysisUnCaughtEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetMemberPushResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver and the Google client belong to each instance. The receiver-registered and
 * dialog-showing flags are static, so every StoveCore instance in the process shares them.
 */
public class StoveCore {
    public static final String TAG = "StoveCore";
    /**
     * Static guard that keeps the palmple receiver from being registered twice, or unregistered
     * when it is not registered. The register and unregister helpers are the only code that
     * changes it.
     */
    private static boolean isRegisterReceiver = false;
    /**
     * Static flag set while a need-permission dialog is on screen. It stops a second dialog from
     * opening, and it also makes checkPermission skip the runtime permission request.
     */
    private static boolean isShowNeedPermDlg = false;

    /**
     * Rebuilt on each successful logout or unregister when the account type is 9. The connection
     * callbacks read this field, not a local, so a newer build replaces the client that an older
     * pending callback would use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the crash handler installed after a successful initialize. destroy clears it.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    /**
     * Receiver for palmple action broadcasts, passed in by the host. With the no-argument
     * constructor it stays null, and the register and unregister helpers then do nothing.
     */
    private BroadcastReceiver palmpleReceiver = null;


    public StoveCore() {
    }
    /**
     * The receiver given here is only registered later, by initialize or resume, and only when the
     * static flag says it is not already registered.
     */
    public StoveCore(BroadcastReceiver pReceiver) {
        palmpleReceiver = pReceiver;
    }

    /**
     * Delegates to StoveNotifier's static registry, so an observer added through any instance
     * receives the results of every instance.
     */
    public void addStoveObserver(StoveNotifier.StoveObserver observer) {
        StoveNotifier.addStoveObserver(observer);
    }

    /**
     * Does nothing. Lifecycle work reaches this class through the invoke codes 9991 to 9995
     * instead.
     */
    public void onCreate(Activity activity) {
    }

    /**
     * Answers from local storage only: true when a login refresh token is stored and
     * StoveUtils.isNull does not treat it as null. notifyLogin writes that token on a successful
     * login, and a failed auto login removes it.
     */
    public boolean getAutoLoginStatus(Context context) {
        return !StoveUtils.isNull(StoveShare.getLoginRefreshToken(context));
    }


    /**
     * Shows a blocking dialog that explains the denied permissions; the caller's listener handles
     * the OK button. The static flag makes repeated calls show only one dialog at a time, and the
     * dismiss listener reopens the gate.
     */
    public void showNeedPermissionDialog(final Activity activity, DialogInterface.OnClickListener listener){
        if(isShowNeedPermDlg == false){
            isShowNeedPermDlg = true;
            try{
               // The manifest text is loaded by loadPermissionMetaData on every resume. When it is
               // empty, a localized string resource with the app label filled in is used instead.
               String msg = Stove.getPermDenyMsg();
               if(TextUtils.isEmpty(msg)){
                  msg = activity.getString(S.getStringId(activity, "main_alert_error_not_permission"), StoveUtils.getAppLabel(activity));
               }
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(msg);
               builder.setNegativeButton(android.R.string.ok, listener);
               // Clearing the flag on dismiss rather than on click lets any way of closing the
               // dialog allow the next one.
               builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialogInterface) {
                      isShowNeedPermDlg = false;
                  }
               });
               // Not cancelable, so back presses and outside touches cannot close it; only the OK
               // button can.
               builder.setCancelable(false);
               builder.show();
            }catch(Exception e){
                
            }
        }
    }
    
    /**
     * Variant that decides for itself what happens after OK, based on the permission settings that
     * loadPermissionMetaData read from the manifest.
     */
    public void showNeedPermissionDialog(final Context context){
        if(isShowNeedPermDlg == false){
            isShowNeedPermDlg = true;
            try{
               String msg = Stove.getPermDenyMsg();
               if(TextUtils.isEmpty(msg)){
                  msg = context.getString(S.getStringId(context, "main_alert_error_not_permission"), StoveUtils.getAppLabel(context));
               }
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setMessage(msg);
               builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // Dismisses first and clears the flag before acting, so a dialog raised again
                     // by the follow-up action is not blocked.
                     dialog.dismiss();
                     isShowNeedPermDlg = false;

                     // Only an Activity context gets a follow-up action. With any other context
                     // the OK button just closes the dialog.
                     if(context instanceof Activity){
                         // The "finish" action, which is also the default whenever the manifest
                         // meta-data is anything but "recheck", ends the activity. Otherwise, with
                         // auto check on, StoveActivity opens to ask again. With auto check off,
                         // observers get a failure result for API 11.
                         if("finish".equalsIgnoreCase(Stove.getPermCheckAction())){
                             ((Activity)context).finish();                            
                         }else if(Stove.isStovePermissionAutoCheck()){
                            try {
                                // The activity is loaded by name at runtime. If the class is
                                // missing, the exception is caught below and only printed.
                                Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
                                intent.putExtra("PalmpleUI_Number", 98);
                                // The message extra is the JSON object
                                // {"permission":"android.permission.WRITE_EXTERNAL_STORAGE"} in
                                // string form, naming the one permission that listDeniedPermission
                                // checks.
                                intent.putExtra("palmple_message", new JSONObject().put("permission", Manifest.permission.WRITE_EXTERNAL_STORAGE).toString());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                         }else{
                            // The request id is empty because the dialog is not tied to any invoke
                            // call.
                            BaseResult result = new BaseResult(11, "", -1, "Fail");
                            StoveNotifier.notifyBaseModel(result); 
                         }
                     }
                     
                  }
               });
               builder.setCancelable(false);
               builder.show();
            }catch(Exception e){
                // If building or showing the dialog fails, the flag is reset so that a later call
                // can try again.
                isShowNeedPermDlg = false;
            }
        }
    }
    /**
     * Scans the permissions the app's manifest requests and matches them by exact string equality.
     * The result is false when the list is null, when nothing matches, or when the package lookup
     * throws.
     */
    public static boolean existPermissionInManifest(Context context, String permission) {          
        boolean bPerm = false;
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)){
                        bPerm = true;
                        break;
                    }
                }
            }
        }catch(Exception e){
            
        }           
        return bPerm;
    }          
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, so the list has zero or one entry. An empty list
     * means everything needed is granted.
     */
    public List<String> listDeniedPermission(Activity activity){
        ArrayList<String> listNotPerms = new ArrayList<String>();
        int hasPermExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasPermExternalStorage != PackageManager.PERMISSION_GRANTED){
            listNotPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        
        return listNotPerms;
    }
    /**
     * Returns false only when it has just asked the system for the denied permissions. The answer
     * then arrives in the activity's onRequestPermissionsResult with permAckId as the request
     * code. It returns true when nothing is denied, and also when something is denied but the
     * need-permission dialog is currently showing.
     */
    public boolean checkPermission(Activity activity, int permAckId){
        List<String> listNotPerms = listDeniedPermission(activity);
        if( listNotPerms.size() > 0 && isShowNeedPermDlg == false) {
            ActivityCompat.requestPermissions(activity, listNotPerms.toArray(new String[listNotPerms.size()]), permAckId);
            return false;
        }
        return true;
    }         

    /**
     * Same dispatch as the id-returning overload, but it uses a request id the caller already has,
     * so a result can be tied to an id made elsewhere. Unknown api ids do nothing and send no
     * result.
     */
    public void invoke(Context context, int api_id, JSONObject params, final String requestId){
        StoveLogger.i(TAG, "invoke_"+api_id+"/requestId_"+requestId);
        // Each case hands the shared request id to one handler. Numbering is not in order: 4 is
        // launchUI and 5 is purchase. The 999x and 888x ids cover lifecycle and subscription
        // calls.
        switch(api_id){
            case 0:
                initialize(context, requestId, params);
                break;
            case 1:
                autoLogin(context, requestId);
                break;
            case 2:
                palmpleLogout(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 5:
                purchase(context, requestId, params);
                break;
            case 4:
                launchUI(context, requestId, params);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 7:
                setCharacter(context, requestId, params);
                break;
            case 9991:
                pause(context, requestId);
                break;
            case 9992:
                resume(context, requestId);
                break;
            case 9993:
                destroy(context, requestId);
                break;
            case 9994:
                start(context, requestId);
                break;
            case 9995:
                stop(context, requestId);
                break;
            // Case 11 needs an Activity, because the permission request API takes one. It also
            // reads params, so a null params object cannot be used with this id.
            case 11:
                if(context instanceof Activity){
                    androidPermissionCheck((Activity)context, requestId, params.optInt("stove_permission_request_id"));
                }else{
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
                }
                break;
            case 16:
                geustLogin(context, requestId);
                break;
            case 8:
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, params);
                break;
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 15:
                getMarketItemList(context, requestId);
                break;
            case 21:
                setAdvertiseGamePush(context, requestId, params);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 20:
                shareSNS(context, requestId, params);
                break;
            case 8881:
                cancelSubscribe(context, requestId, params);
                break;
            case 8882:
                historySubscribe(context, requestId, params);
                break;
        }
    }
    /**
     * Passes null params. That fits ids whose handlers never read params: 1, 2, 3, 6, 8, 10, 15,
     * 16, 22 and the lifecycle ids.
     */
    public String invoke(Context context, int api_id){
        return invoke(context, api_id, null);
    }
    /**
     * Makes a fresh id with Packet.nextID and returns it right after dispatch. Results usually
     * arrive later through StoveNotifier. Handlers that fail a precondition, and configInfo,
     * notify before this method returns, so observers can see the id before the caller does.
     */
    public String invoke(Context context, int api_id, JSONObject params){
        final String requestId = Packet.nextID();

        StoveLogger.i(TAG, "invoke_"+api_id+"/requestId_"+requestId);
        // Mirrors the switch in the overload above. A new api id has to be added to both switches
        // to work through either entry point.
        switch(api_id){
            case 0:
                initialize(context, requestId, params);
                break;
            case 1:
                autoLogin(context, requestId);
                break;
            case 2:
                palmpleLogout(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 5:
                purchase(context, requestId, params);
                break;
            case 4:
                launchUI(context, requestId, params);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 7:
                setCharacter(context, requestId, params);
                break;
            case 9991:
                pause(context, requestId);
                break;
            case 9992:
                resume(context, requestId);
                break;
            case 9993:
                destroy(context, requestId);
                break;
            case 9994:
                start(context, requestId);
                break;
            case 9995:
                stop(context, requestId);
                break;
            case 11:
                if(context instanceof Activity){
                    androidPermissionCheck((Activity)context, requestId, params.optInt("stove_permission_request_id"));
                }else{
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
                }
                break;
            case 16:
                geustLogin(context, requestId);
                break;
            case 8:
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, params);
                break;
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 15:
                getMarketItemList(context, requestId);
                break;     
            case 21:
                setAdvertiseGamePush(context, requestId, params);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 20:
                shareSNS(context, requestId, params);
                break;
            case 8881:
                cancelSubscribe(context, requestId, params);
                break;
            case 8882:
                historySubscribe(context, requestId, params);
                break;
        }

        return requestId;
    }
    /**
     * Android permission check procedure
     * @param activity
     * @param requestId
     * @param activityId
     */
    private void androidPermissionCheck(Activity activity, String requestId, int activityId){
       // Reports success only when nothing is denied. When checkPermission has sent a system
       // request, this method sends no result, and the outcome is left to the activity's
       // permission callback.
       if(checkPermission(activity, activityId)){
          StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, 0, "Success"));
       }
    }
    /**
     * Internal Process for GetPush api
     * @param context
     * @param requestId
     */
    private void getPushInfo(final Context context, final String requestId){
        // Checks run in a fixed order (initialized, login flag, token). Each failure reports its
        // own code through notifyGetPush and stops there.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39005, "No Initialized"));
        }
        else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39006, "No Logged in"));
        }
        else if(Stove.isValidAccessToken(context)){
            //get push
            getPushInternalLoad(context, requestId);
        }//refresh token
        else {
            // The token is expired or missing, so it is refreshed first. The load runs only when
            // the refresh returns code 0 and a non-null token; any other outcome becomes the 40000
            // session error.
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        //get push
                        getPushInternalLoad(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }
    /**
     * Runs GetPushLoader and maps its result onto GetPushModel for observers. Codes 11236 and
     * 90001 send it through a refresh and then back into this same method with the same request
     * id.
     */
    private void getPushInternalLoad(final Context context, final String requestId){
        LoadManager.startLoad(new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
            @Override
            public void onLoadSuccess(GetPushResult getPushResult) {
                // A null result from a successful load is treated like a failed session and
                // reported as 40000.
                if(getPushResult != null){
                    int errorCode = getPushResult.getReturn_code();
                    final String message = getPushResult.getReturn_message();
                    //success
                    if(errorCode == 0){
                        StoveToast.showDevToast(context, "GetPushState", errorCode, message);
                        // Only the success model carries the push active flag. Error models leave
                        // it out.
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, message, getPushResult.isIs_active()));
                    }else if(errorCode == 11236 || errorCode == 90001){
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //get push
                                    getPushInternalLoad(context, requestId);
                                }else{
                                    StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    }else{
                        //remote error
                        StoveToast.showDevToast(context, "GetPushState", errorCode, message);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, message));
                    }
                }else{
                    StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                StoveToast.showDevToast(context, "GetPushState", errorCode, message);
                StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, message));
            }
        }));
    }
    /**
     * Internal Process for SetPush api
     * @param context
     * @param requestId
     */
    private void setPushInfo(final Context context, final String requestId, final JSONObject params){
        // Needs a non-empty params object that contains "is_active". An empty object reports
        // "Invalid Param"; a missing key reports "is_active not exist." to observers, while the
        // toast still says "Invalid Param".
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39005, "No Initialized"));
        }
        else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39006, "No Logged in"));
        }
        else if(params.length() > 0){
            if(params.has("is_active")){
                if(Stove.isValidAccessToken(context)){
                    //set push
                    setPushInternalLoad(context, requestId, params);
                }//refresh token
                else {
                    // Same refresh-then-retry as getPushInfo. The original params object is
                    // captured and passed unchanged to the retried load.
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String message, String oauthToken) {
                            if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                //set push
                                setPushInternalLoad(context, requestId, params);
                            }else{
                                StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                }
            }else{
                final String message = "is_active not exist.";
                StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
                StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, message));
            }
        }
        else{
            StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "Invalid Param"));
        }
    }
    private void setPushInternalLoad(final Context context, final String requestId, final JSONObject params){
        // optBoolean reads a JSON boolean or the strings "true" and "false"; any other value reads
        // as false, and false is what gets sent.
        LoadManager.startLoad(new SetPushLoader(context, params.optBoolean("is_active"), new LoadTask.OnLoadListener<SetPushResult>() {
            @Override
            public void onLoadSuccess(SetPushResult setPushResult) {
                if(setPushResult != null){
                    int errorCode = setPushResult.getReturn_code();
                    final String message = setPushResult.getReturn_message();

                    //success
                    if(errorCode == 0){
                        StoveToast.showDevToast(context, "SetPushState", errorCode, message);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, message));
                    }else if(errorCode == 11236  || errorCode == 90001){
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //set push
                                    setPushInternalLoad(context, requestId, params);
                                }else{
                                    StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    }else{
                        //remote error
                        StoveToast.showDevToast(context, "SetPushState", errorCode, message);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, message));
                    }
                }else{
                    StoveToast.showDevToast(context, "SetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                StoveToast.showDevToast(context, "SetPushState", errorCode, message);
                StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, message));
            }
        }));
    }
    
    /**
     * Gates on a non-negative member number instead of the login flag. That flag is only set by a
     * successful setCharacter, so this list can be fetched once the account is known, even before
     * a character is chosen.
     */
    private void getMarketItemList(final Context context, final String requestId){
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMarketItemList", 39005, "No Initialized");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39005, "No Initialized"));
        }
        else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMarketItemList", 39006, "No Logged in");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39006, "No Logged in"));
        }
        else if(Stove.isValidAccessToken(context)){
            //get market item list
            getMarketItemListInternal(context, requestId);
        }//refresh token
        else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        //get market item list
                        getMarketItemListInternal(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }
    /**
     * On success the loader's own result object is stamped with the request id and ob_type 15 and
     * passed on whole, so observers get every field the server sent.
     */
    private void getMarketItemListInternal(final Context context, final String requestId){
        LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
            @Override
            public void onLoadSuccess(GetMarketGameListResult result) {
                if(result != null){
                    int errorCode = result.getReturn_code();
                    //success
                    if(errorCode == 0){
                        result.setRequest_id(requestId);
                        result.setOb_type(15);
                        StoveNotifier.notifyMarketGameList(result);
                    }else if(errorCode == 11236  || errorCode == 90001){
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //get market item list
                                    getMarketItemListInternal(context, requestId);
                                }else{
                                    StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    }else{
                        //remote error
                        StoveToast.showDevToast(context, "getMarketItemList", errorCode, result.getReturn_message());
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, errorCode, result.getReturn_message()));
                    }
                }else{
                    StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39001, "Network Error"));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                StoveToast.showDevToast(context, "getMarketItemList", errorCode, message);
                StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, errorCode, message));
            }
        }));
    }
    
    /**
     * Internal Process for GameAccessToken api
     * @param context
     * @param requestId
     */
    private void getGameAccessToken(final Context context, final String requestId){
        // Like getMarketItemList, it gates on a non-negative member number rather than the login
        // flag, so a game access token can be fetched before setCharacter has run.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "GameAccessToken", 39005, "No Initialized");
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39005, "No Initialized"));
        }
        else if(Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "GameAccessToken", 39006, "No Logged in");
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39006, "No Logged in"));
        }
        else if(Stove.isValidAccessToken(context)){
            getGameAccessTokenInternal(context, requestId);
        }
        else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        //get game access token
                        getGameAccessTokenInternal(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }
    /**
     * Runs GameAccessTokenLoader. On success it passes the returned game access token to
     * observers; codes 11236 and 90001 go through a token refresh and a reload.
     */
    private void getGameAccessTokenInternal(final Context context, final String requestId){
        LoadManager.startLoad(new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
            @Override
            public void onLoadSuccess(GameAccessTokenResult result) {
                if(result != null){
                    int errorCode = result.getReturn_code();
                    final String message = result.getReturn_message();
                    //success
                    if(errorCode == 0){
                        StoveToast.showDevToast(context, "GameAccessToken", errorCode, message);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, errorCode, message, result.getGame_access_token()));
                    }else if(errorCode == 11236 || errorCode == 90001){
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //get game access token
                                    getGameAccessTokenInternal(context, requestId);
                                }else{
                                    StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    }else{
                        //remote error
                        StoveToast.showDevToast(context, "GameAccessToken", errorCode, message);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, errorCode, message));
                    }
                }else{
                    StoveToast.showDevToast(context, "GameAccessToken", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                StoveToast.showDevToast(context, "GameAccessToken", errorCode, message);
                StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, errorCode, message));
            }
        }));
    }
    /**
     * Check if Facebook appId is exist or not
     * @param context
     * @return true : OK 	false : need to setup appId in meta-data of AndroidManifest.xml
     */
    private boolean checkFacebookAppId(Context context) {
        boolean result = false;
        try {
            String appId;
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            appId = bundle.getString("com.facebook.sdk.ApplicationId");

            if (StoveUtils.isNull(appId)) {
                result = false;
            } else {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Called on every resume, so manifest changes take effect without re-initializing. It fills in
     * the deny action, the deny message and the auto-check flag that the permission dialogs read.
     */
    private void loadPermissionMetaData(Context context){
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String action = bundle.getString("permission.deny.action");
            // Only "recheck", in any letter case, selects recheck. Any other value, including a
            // missing key, falls back to "finish".
            if("recheck".equalsIgnoreCase(action)){
                Stove.setPermCheckAction("recheck");
            }else{
                Stove.setPermCheckAction("finish");

            }
            
            String permDenyMsg = bundle.getString("permission.deny.msg");
            // An empty or missing message is stored as "", which makes the dialogs use their
            // localized default text.
            if(!TextUtils.isEmpty(permDenyMsg)){
                Stove.setPermDenyMsg(permDenyMsg);
            }else{
                Stove.setPermDenyMsg("");
            }

            // Missing meta-data counts as true, so auto check stays on unless the manifest turns
            // it off.
            boolean isAutoCheck = bundle.getBoolean("permission.auto.check", true);
            Stove.setStovePermissionAutoCheck(isAutoCheck);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Internal Process for Initialize api
     * @param context
     * @param requestId
     */
    private void initialize(final Context context, final String requestId, final JSONObject params){
        // The Facebook app id check runs first and is fatal. Without it, initialize reports 39010
        // before any other work.
        if(!checkFacebookAppId(context)){
            StoveToast.showDevToast(context, "Initialize", 39010, "Check the facebook appid in meta-data of AndroidManifest.xml");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39010, "Check the facebook appid in meta-data of AndroidManifest.xml"));
            return;
        }
        
        // GCM registration runs before the already-initialized check, so a repeated initialize
        // call still registers again even though it then reports 39007.
        GCMRegister.register(context);
        if(Stove.isInitialize()){
            StoveToast.showDevToast(context, "Initialize", 39007, "Already Initialize.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39007, "Already Initialize."));
            return;
        }
        // Without a network connection it stops here with 39001. The toast and the notification
        // word the message slightly differently.
        if(StoveUtils.isAvailableNetwork(context) == false){
            StoveToast.showDevToast(context, "Initialize", 39001, "Check network connection.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39001, "Please check network connection."));
            return;
        }

        //load online setting
        OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {
            @Override
            public void onComplete(int errorCode, String message) {
                StoveLogger.d(TAG, "OnlineSeeting loadSetting - onComplete : " + errorCode + "/ "+message);
                if(errorCode == 0){
                    //init url link after load configinfo
                    StoveURL.initUrls(context);
                    StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();
                    StoveShare.initPopupNoticeListInfo(context);
                    LoadManager.startLoad(new InitializeLoader(context, new LoadTask.OnLoadListener<InitializeResult>() {
                        @Override
                        public void onLoadSuccess(InitializeResult result) {
                            if (result != null) {

                                // If a stored uncaught-exception record exists, it is parsed and
                                // then removed from storage, so each record is read at most once.
                                if (StoveShare.getUncaughtInfo(context) != null) {
                                    AnalysisUnCaughtEntity entity = StoveGson.gson.fromJson(StoveShare.getUncaughtInfo(context), AnalysisUnCaughtEntity.class);
                                    StoveShare.removeUncaughtInfo(context);
                                }

                                int errorCode = result.getReturn_code();
                                String message = result.getReturn_message();
                                //success
                                if (errorCode == 0) {
                                    // Everything in this block runs only on code 0. The
                                    // initialized flag set here is what every other handler's
                                    // first check depends on, and the crash handler is installed
                                    // in the same step.
                                    Stove.setInitialize(true);
                                    mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(context);
                                    Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

                                    String inAppBillingKey = result.getIn_app_billing_key();
                                    Stove.setMarketType(result.getMarket_type());

                                    // optString returns "" for a missing key, so a call without
                                    // "start_type" is stored as "normal".
                                    String game_start_type = params.optString("start_type");                                    
                                    if(TextUtils.isEmpty(game_start_type)){
                                        game_start_type = "normal";
                                    }
                                    // Company Info Save
                                    if(Locale.getDefault().getLanguage().equals("ko")) {
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), result.getSms_ad_policy_yn(), result.getAccept_overseas_transfer(), game_start_type);
                                    }
                                    else{
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), "N", result.getAccept_overseas_transfer(), game_start_type);
                                    }
                                    Stove.setServerTime(result.getServer_timestamp());
                                    
                                    // The receiver is registered here, so the palmple UI
                                    // broadcasts that login flows send right after initialize have
                                    // a listener even before the first resume.
                                    registerPalmpleReceiver(context);
                                    //Logger
                                    StoveLogger.removeTranID();
                                    // The in-app billing key is trimmed and stored.
                                    // restoreGoogleStore reads it later and does nothing when it
                                    // is absent.
                                    if(!StoveUtils.isNull(inAppBillingKey)){
                                        StoveShare.setInAppBillingKey(context, inAppBillingKey.trim());
                                        
                                    }
                                }
                                // Observers get the server's code and message whether it succeeded
                                // or not, together with the online config info as JSON and the
                                // game id.
                                StoveToast.showDevToast(context, "Initialize", errorCode, message);
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, errorCode, message, StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()), OnlineSetting.getInstance().getGameId()));

                            } else {
                                // A null initialize result is reported with code 40000.
                                StoveToast.showDevToast(context, "Initialize", 40000, "Network Error.");
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, 40000, "Server Error."));
                            }
                        }

                        @Override
                        public void onLoadFail(int errorCode, String message) {
                            StoveLogger.d(TAG, "OnlineSeeting loadSetting - onLoadFail : " + errorCode + "/ "+message);
                            StoveToast.showDevToast(context, "Initialize", errorCode, message);
                            StoveNotifier.notifyInitialize(new InitializeModel(requestId, errorCode, message));
                        }
                    }));
                }else{
                    StoveToast.showDevToast(context, "Initialize", errorCode, message);
                    StoveNotifier.notifyInitialize(new InitializeModel(requestId, errorCode, message));
                }
            }
        });
    }


    /** Internal Process for Login api
     * @param context
     * @param requestId
     */
    private void autoLogin(final Context context, final String requestId){
        // Checks run in priority order: not initialized, guest start mode, already logged in
        // (member number above 0), and a stored refresh token without the SMS auto-login flag.
        // Only when none of these applies does the silent auto login request run.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
        }
        //It's regular, not Guest
        else if(Stove.isGuestStartMode() == true){
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
        }
        else if(Stove.getMemberNo() > 0){
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39008, "Already Logged in"));
        }
        //To complete the terms, it is needed the whole loginFlow
        else if(!StoveUtils.isNull(StoveShare.getLoginRefreshToken(context)) && StoveShare.getSmsAutoLoginFlag(context) == false){
            displayPalmpleUI(context, requestId, "com.palmple.action.START", null);
        }
        else{
            // The auto-login flag is stored before the request is sent, so it stays set whether
            // the request succeeds or fails.
            StoveShare.setAutoLogin(context, true);
            LoadManager.startLoad(new AutoLoginLoader(context, new LoadTask.OnLoadListener<AutoLoginResult>() {

                @Override
                public void onLoadSuccess(AutoLoginResult result) {
                    if (result != null) {

                        int errorCode = result.getReturn_code();
                        String message = result.getReturn_message();

                        //success
                        if (errorCode == 0) {
                            NoticeInfo noticeInfo = result.getNotice_info();
                            UpdateInfo updateInfo = result.getUpdate_info();
                            if (noticeInfo != null) {
                                StoveLogger.d(TAG, "NoticeMessage!!");
                                // Notice code 1 opens the NOTICE screen; any other notice code
                                // opens the BAN screen. Both receive the notice info as JSON.
                                if (noticeInfo.getNotice_code() == 1) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                }
                            } else if(updateInfo != null){
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                // ForceUpdate || SoftUpdate -> cancel button
                                if(updateInfo.getUpdate_code() == 2 || ( updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                } else{
                                    // Code 0 with no account info means the server did not finish
                                    // a login, so the START screen opens to begin the full flow.
                                    AccountInfo accInfo = result.getAccount_info();
                                    if (accInfo == null) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.START", null);
                                    } else {
                                        // The session is stored before any follow-up screen opens,
                                        // so password or terms screens opened next run with a
                                        // valid access token and expiry.
                                        Stove.setAccountInfo(accInfo);
                                        Stove.setAccessToken(context, result.getAccess_token());
                                        Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                        Stove.setExpire_time(context, Stove.getNewExpiresTime());
                                        if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST){
                                            // The heartbeat period is half the token lifetime; for
                                            // example, an expires_in of 3600 gives 1800. The
                                            // heartbeat test flag skips this and keeps the
                                            // existing period.
                                            HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in())/2;
                                        }
                                        //change password
                                        if ("N".equals(accInfo.getPwd_policy_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                                        }//change terms
                                        else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                        } else if ("N".equals(accInfo.getPolicy_agreement_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                        }else{
                                            notifyLogin(context, requestId, errorCode, message, accInfo);
                                        }
                                    }
                                }
                            } else{
                                // Same account handling as the update branch, used when the
                                // response has neither a notice nor an update.
                                AccountInfo accInfo = result.getAccount_info();
                                if (accInfo == null) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.START", null);
                                } else {
                                    Stove.setAccountInfo(accInfo);
                                    Stove.setAccessToken(context, result.getAccess_token());
                                    Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                    Stove.setExpire_time(context, Stove.getNewExpiresTime());
                                    if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST){
                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in())/2;
                                    }
                                    //change password
                                    if ("N".equals(accInfo.getPwd_policy_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                                    }//change terms
                                    else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                    } else if ("N".equals(accInfo.getPolicy_agreement_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                    }else{
                                        notifyLogin(context, requestId, errorCode, message, accInfo);
                                    }
                                }
                            }
                        }
                        //sleep
                        else if (errorCode == 11239) {
                            AccountInfo accInfo = result.getAccount_info();
                            if (accInfo != null) {
                                Stove.setAccountInfo(accInfo);
                            }
                            if(!TextUtils.isEmpty(result.getAccess_token())){
                                Stove.setAccessToken(context, result.getAccess_token());
                            }
                            displayPalmpleUI(context, requestId, "com.palmple.action.SLEEP", "");
                        }
                        else if(errorCode == 10172){
                            Stove.setAccessToken(context, result.getAccess_token());
                            displayPalmpleUI(context, requestId, "com.palmple.action.UNREGISTER_CANCEL", result.getWithdrawal_dt());
                        }
                        //ban
                        else if(errorCode == 10122){
                            displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(result.getNotice_info()));
                        } else {
                            // Any other code removes the stored login refresh token, so the next
                            // autoLogin takes a different path, and reports the failure with no
                            // account info.
                            StoveShare.removeLoginRefreshToken(context);
                            notifyLogin(context, requestId, errorCode, message, null);
                        }
                    } else {
                        // A null result is reported as 40000 through notifyLogin, which always
                        // takes its failure path when account info is null.
                        notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null);
                    }
                }

                @Override
                public void onLoadFail(int errorCode, String message) {
                    notifyLogin(context, requestId, errorCode, message, null);
                }
            }));
        }
    }

    /** Internal Process for geustLogin api
     * @param context
     * @param requestId
     */
    private void geustLogin(final Context context, final String requestId){
        // Guest counterpart of autoLogin. It skips the guest start mode and SMS flag checks, and
        // it uses the guest refresh token stored in a file.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
        }
        else if(Stove.getMemberNo() > 0){
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39008, "Already Logged in"));
        }
        //To complete the terms, it is needed the whole loginFlow
        else if(TextUtils.isEmpty(StoveFile.getGuestRefreshToken())){
            displayPalmpleUI(context, requestId, "com.palmple.action.SMS_AGREE_GUEST", null);
        }
        else{
            // An in-memory refresh token from Stove is preferred; the file-stored guest token is
            // used only when that one is empty.
            String refreshToken = Stove.getRefreshToken();
            if(TextUtils.isEmpty(refreshToken)){
                refreshToken = StoveFile.getGuestRefreshToken();
            }

            StoveShare.setAutoLogin(context, true);
            LoadManager.startLoad(new AutoLoginLoader(context, refreshToken, new LoadTask.OnLoadListener<AutoLoginResult>() {

                @Override
                public void onLoadSuccess(AutoLoginResult result) {
                    if (result != null) {

                        int errorCode = result.getReturn_code();
                        String message = result.getReturn_message();

                        //success
                        if (errorCode == 0) {
                            NoticeInfo noticeInfo = result.getNotice_info();
                            UpdateInfo updateInfo = result.getUpdate_info();
                            if (noticeInfo != null) {
                                StoveLogger.d(TAG, "NoticeMessage!!");
                                if (noticeInfo.getNotice_code() == 1) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                }
                            } else if(updateInfo != null){
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                // ForceUpdate || SoftUpdate -> cancel button
                                if(updateInfo.getUpdate_code() == 2 || ( updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                } else{
                                    AccountInfo accInfo = result.getAccount_info();
                                    if (accInfo == null) {
                                        // In the guest flow, a missing account opens the guest
                                        // terms screen instead of the START screen.
                                        displayPalmpleUI(context, requestId, "com.palmple.action.TERMS_GUEST", null);
                                    } else {
                                        Stove.setAccountInfo(accInfo);
                                        Stove.setAccessToken(context, result.getAccess_token());
                                        Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                        Stove.setExpire_time(context, Stove.getNewExpiresTime());
                                        if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST){
                                            HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in())/2;
                                        }
                                        //change password
                                        if ("N".equals(accInfo.getPwd_policy_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                                        }//change terms
                                        else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                        } else if ("N".equals(accInfo.getPolicy_agreement_yn())) {
                                            displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                        }else{
                                            notifyLogin(context, requestId, errorCode, message, accInfo);
                                        }
                                    }
                                }
                            } else {
                                AccountInfo accInfo = result.getAccount_info();
                                if (accInfo == null) {
                                    displayPalmpleUI(context, requestId, "com.palmple.action.TERMS_GUEST", null);
                                } else {
                                    Stove.setAccountInfo(accInfo);
                                    Stove.setAccessToken(context, result.getAccess_token());
                                    Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                                    Stove.setExpire_time(context, Stove.getNewExpiresTime());
                                    if(!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST){
                                        HeartbeatService.HEART_BEAT_TIME = Integer.valueOf(result.getExpires_in())/2;
                                    }
                                    //change password
                                    if ("N".equals(accInfo.getPwd_policy_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                                    }//change terms
                                    else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                    } else if ("N".equals(accInfo.getPolicy_agreement_yn())) {
                                        displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                                    }else{
                                        notifyLogin(context, requestId, errorCode, message, accInfo);
                                    }
                                }
                            }
                        }
                        //ban
                        else if(errorCode == 10122){
                            displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(result.getNotice_info()));
                        } else {
                            StoveShare.removeLoginRefreshToken(context);
                            notifyLogin(context, requestId, errorCode, message, null);
                        }
                    } else {
                        notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null);
                    }
                }

                @Override
                public void onLoadFail(int errorCode, String message) {
                    notifyLogin(context, requestId, errorCode, message, null);
                }
            }));
        }
    }

    /**
     * Internal Process for StoveLogout api
     * @param context
     * @param requestId
     */
    private void palmpleLogout(final Context context, final String requestId){
        // Checks are initialized, then a non-negative member number, then token validity. The real
        // request is made in logout, after a refresh when the token is stale.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "Logout", 39005, "No Initialized");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39005, "No Initialized"));
        }
        else if(Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "Logout", 39006, "No Logged in");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39006, "No Logged in"));
        }
        else if(Stove.isValidAccessToken(context)){
            //logout
            logout(context, requestId);
        }
        else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        logout(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyLogout(new LogoutModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }
    /**
     * Internal Process for StoveUnregister api
     * @param context
     * @param requestId
     */
    private void palmpleUnregister(final Context context, final String requestId){
        // Same gating as palmpleLogout. The real request is made in unregister.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "Unreigster", 39005, "No Initialized");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39005, "No Initialized"));
        }
        else if(Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "Unreigster", 39006, "No Login.");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39006, "No Login."));
        }
        else if(Stove.isValidAccessToken(context)){
            //unregister
            unregister(context, requestId);
        }
        else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        unregister(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "Unreigster", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    /**
     * Internal Process for log out
     * @param context
     * @param requestId
     */
    private void logout(final Context context, final String requestId){
        // Runs LogoutLoader. On code 0 it clears the Google account when needed, calls
        // Stove.afterLogout and notifies. Codes 11236 and 90001 refresh the token and call logout
        // again.
        LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                if (result != null) {

                    // It means that its invalid state for a user
                    if (Stove.getAccountInfo() == null)
                        return;

                    int errorCode = result.getReturn_code();
                    String message = result.getReturn_message();
                    //success
                    if (errorCode == 0) {
                        // For account type 9 a Google API client with the Plus API and profile
                        // scope is connected, so that onConnected can clear the default account
                        // and disconnect. This happens asynchronously, after the logout result has
                        // already been sent.
                        if (Stove.getAccountType() == 9) {
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Plus.API)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnectionSuspended(int result) {
                                            StoveLogger.d(TAG, "onConnectionSuspended " + result);
                                        }
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            StoveLogger.d(TAG, "onConnected");
                                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                            mGoogleApiClient.disconnect();
                                        }
                                    }).addScope(new Scope("profile"))
                                    .build();
                            mGoogleApiClient.connect();
                        }
                        // Stove.afterLogout runs before observers are told, so they see the state
                        // after logout when they get code 0.
                        Stove.afterLogout(context);

                        StoveNotifier.notifyLogout(new LogoutModel(requestId, errorCode, message));
                    }
                    //refresh token
                    else if (errorCode == 11236  || errorCode == 90001) {
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //logout
                                    logout(context, requestId);
                                }else{
                                    //network error
                                    StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyLogout(new LogoutModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        //server error
                        StoveToast.showDevToast(context, "Logout", errorCode, message);
                        StoveNotifier.notifyLogout(new LogoutModel(requestId, errorCode, message));
                    }
                } else {
                    //error
                    StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyLogout(new LogoutModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                StoveToast.showDevToast(context, "Logout", errorCode, message);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, errorCode, message));
            }
        }));
    }

    /**
     * Internal Process for unregister
     * @param context
     * @param requestId
     */
    private void unregister(final Context context, final String requestId){
        // Runs UnregisterLoader. Its success path matches logout, except that for account type 9
        // it also revokes the Google access before disconnecting.
        LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {
            @Override
            public void onLoadSuccess(UnregisterResult result) {
                if (result != null) {

                    int errorCode = result.getReturn_code();
                    String message = result.getReturn_message();
                    //success
                    if (errorCode == 0) {
                        if (Stove.getAccountType() == 9) {
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Plus.API)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnectionSuspended(int result) {
                                            StoveLogger.d(TAG, "onConnectionSuspended " + result);
                                        }
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            StoveLogger.d(TAG, "onConnected");
                                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                                            mGoogleApiClient.disconnect();
                                        }
                                    }).addScope(new Scope("profile"))
                                    .build();
                            mGoogleApiClient.connect();
                        }

                        Stove.afterLogout(context);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, errorCode, message));
                    }
                    //refresh token
                    else if (errorCode == 11236  || errorCode == 90001) {
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String message, String oauthToken) {
                                if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                    //unregister
                                    unregister(context, requestId);
                                }else{
                                    //network error
                                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        //server error
                        StoveToast.showDevToast(context, "Unregister", errorCode, message);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, errorCode, message));
                    }
                } else {
                    //unknown error
                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                //network error
                StoveToast.showDevToast(context, "Unregister", errorCode, message);
                StoveNotifier.notifyUnregister(new UnregisterModel(requestId, errorCode, message));
            }
        }));
    }

    /**
     *
     * @param requestId
     * @param errorCode
     * @param message
     * @param accInfo
     */
    private void notifyLogin(Context context, String requestId, int errorCode, String message, AccountInfo accInfo){
        //error case
        if(accInfo == null){
            StoveToast.showDevToast(context, "Login", errorCode, message);
            StoveNotifier.notifyLogin(new LoginModel(requestId, errorCode, message));
        }
        //Login success && move to launchui(MyRing)
        else {
            //auto login token save
            StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());

            // Account type 1 updates the recent-login file. Type 0 stores the refresh token in the
            // guest token file that geustLogin reads. Other types update neither file.
            if(accInfo.getAccount_type() == 1) {
                // For recent-login data update
                StoveFile.addRecentLoginInfo(accInfo);
            }
            else if(accInfo.getAccount_type() == 0) {
                StoveFile.setGuestRefreshToken(accInfo.getRefresh_token());
            }
            loginInfo.setMemberId(accInfo.getMemberId());
            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accInfo.getGame_access_token());

            StoveToast.showDevToast(context, "Login", errorCode, message);
            StoveNotifier.notifyLogin(new LoginModel(requestId, errorCode, message, loginInfo));
        }
    }

    /**
     * Only logs. Invoke id 9995 is accepted but has no other effect.
     */
    private void stop(Context context, String requestId){
        StoveLogger.d(TAG, "Stove Stop()");
    }

    /**
     * Only logs. Invoke id 9994 is accepted but has no other effect.
     */
    private void start(Context context, String requestId){
        StoveLogger.d(TAG, "Stove Start()");
    }

    /**
     * Permission meta-data is reloaded even before initialize. The receiver and heartbeat steps
     * need the initialized state, and the heartbeat start also needs the login flag.
     */
    private void resume(Context context, String requestId) {
        StoveLogger.d(TAG, "Stove Resume()");

        loadPermissionMetaData(context);
        
        if(Stove.isInitialize()){
            registerPalmpleReceiver(context);

            StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
            if(Stove.isLogin()) {
                StoveShare.setMainContext(context);
                // The heartbeat service is driven by startService with the running extra set to
                // true. pause sends the same intent with false instead of calling stopService.
                Intent intent = new Intent(context, HeartbeatService.class);
                intent.putExtra("EXTRA:service_running", true);
                context.startService(intent);
            }
        }
    }

    /**
     * Undoes resume. The receiver is unregistered so broadcasts are not delivered while paused,
     * and the heartbeat service is told to stop running when logged in.
     */
    private void pause(Context context, String requestId) {
        StoveLogger.d(TAG, "Stove Pause()");

        if(Stove.isInitialize()) {
            unregisterPalmpleReceiver(context);

            StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
            if (Stove.isLogin()) {
                Intent intent = new Intent(context, HeartbeatService.class);
                intent.putExtra("EXTRA:service_running", false);
                context.startService(intent);
            }
        }
    }

    /**
     * When initialized, it unregisters the receiver, drops the handler field and calls
     * Stove.destroy. When not initialized, it calls Stove.destroy and then ends the whole process.
     */
    private void destroy(Context context, String requestId){
        StoveLogger.d(TAG, "Stove Destroy()");
        if(Stove.isInitialize()) {
            unregisterPalmpleReceiver(context);
            Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            mUncaughtExceptionHandler = null;
            Stove.destroy(context);
        }else{
            Stove.destroy(context);
            // The process is killed and System.exit runs, so nothing after this call executes in
            // the host app.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    //-------------------------------------------------------------------------------
    /**
     * Register Palmple Broadcast Receiver
     * @param context
     */
    
    private void registerPalmpleReceiver(Context context){
        // Registers only when a receiver was supplied and the static flag says it is not
        // registered, so repeated resume and initialize calls register once.
        if(palmpleReceiver != null && isRegisterReceiver == false) {
            IntentFilter pFilter = new IntentFilter();
            pFilter.addAction("com.palmple.action.TERMS");
            pFilter.addAction("com.palmple.action.TERMS_GUEST");
            pFilter.addAction("com.palmple.action.TERMS_JOIN");
            pFilter.addAction("com.palmple.action.START");
            pFilter.addAction("com.palmple.action.CHANGE_PASSWD");
            pFilter.addAction("com.palmple.action.BAN");
            pFilter.addAction("com.palmple.action.NOTICE");
            pFilter.addAction("com.palmple.action.UPDATE");
            pFilter.addAction("com.palmple.action.PURCHASE");
            pFilter.addAction("com.palmple.action.MYRING");
            pFilter.addAction("com.palmple.action.LAUNCHUI");
            pFilter.addAction("com.palmple.action.SETTING");
            // The system configuration-changed action is registered alongside the palmple actions,
            // so the receiver also hears about configuration changes while registered.
            pFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            pFilter.addAction("com.palmple.action.MYRING_FRIEND");
            pFilter.addAction("com.palmple.action.SMS_AGREE");
            pFilter.addAction("com.palmple.action.SMS_AGREE_GUEST");
            pFilter.addAction("com.palmple.action.SLEEP");
            pFilter.addAction("com.palmple.action.UNREGISTER_CANCEL");            
            pFilter.addAction("com.palmple.action.PERMISSION");
            context.registerReceiver(palmpleReceiver, pFilter);

            StoveLogger.d(TAG, "register PalmpleReceiver()");
            isRegisterReceiver = true;
        }
    }

    /**
     * Unregister Palmple Broadcast Receiver
     * @param context
     */
    private void unregisterPalmpleReceiver(Context context){
        // The flag is cleared in finally, so even if unregisterReceiver throws, for example when
        // the receiver was registered on a different context, the next resume can register again.
        if(palmpleReceiver != null && isRegisterReceiver == true) {
            try {
                StoveLogger.d(TAG, "unregister PalmpleReceiver()");
                context.unregisterReceiver(palmpleReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                isRegisterReceiver = false;
            }
        }
    }
    /**
     * Send PalmpleUI display Intent
     * @param action
     * @param msg
     */
    public static void displayPalmpleUI(Context context, String requestId, String action, String msg){
        // Static so other SDK classes can start UI flows. The intent is limited to this app's
        // package, and each extra is added only when it is non-null, so receivers must handle
        // missing extras.
        StoveLogger.d(TAG, "displayPalmpleUI()");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if(requestId != null){
            intent.putExtra("palmple_requestid", requestId);
        }
        if(msg != null){
            intent.putExtra("palmple_message", msg);
        }
        context.sendBroadcast(intent);		
    }
    /**
     * Refresh AccessToken
     * @param context 애플리케이션 컨텍스트
     * @param callback SDK core에서 사용
     */
    public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
        // Static and shared by every handler in this class. On code 0 it stores the new expiry,
        // access token and account info, then calls back with the code, the message and the new
        // token. Callers retry only when the code is 0 and the token is non-null.
        LoadManager.startLoad(new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {
            @Override
            public void onLoadSuccess(RefreshAccessTokenResult result) {
                if (result != null) {
                    int retCode = result.getReturn_code();
                    String retMsg = result.getReturn_message();
                    if (retCode == 0) {
                        Stove.setExpiresIn(Long.valueOf(result.getExpires_in()));
                        Stove.setExpire_time(context, Stove.getNewExpiresTime());

                        // The nickname number set by setCharacter is read before the account info
                        // is replaced, then written back onto the new one. A chosen character, say
                        // 42, therefore survives the refresh.
                        long nicknameNo = 0;
                        if(Stove.getAccountInfo() != null){
                            nicknameNo = Stove.getAccountInfo().getNicknameNo();
                        }
                        Stove.setAccessToken(context, result.getAccess_token());
                        Stove.setAccountInfo(result.getAccount_info());
                        if(Stove.getAccountInfo() != null){
                            Stove.getAccountInfo().setNicknameNo(nicknameNo);
                        }
                        callback.onComplete(retCode, retMsg, result.getAccess_token());
                    } else {
                        // For a non-zero code, the callback still gets whatever token the result
                        // holds, possibly null, which is why callers check both the code and the
                        // token.
                        callback.onComplete(retCode, retMsg, result.getAccess_token());
                    }
                } else {
                    // A null result shows a user-visible toast, not a dev toast, and reports
                    // 39001.
                    StoveToast.showToast(context, S.getStringId(context, "common_ui_label_networkcontents"));
                    callback.onComplete(39001, "Network Error.", null);
                }
            }

            @Override
            public void onLoadFail(int errorCode, String message) {
                // A load failure passes the loader's own code and message through with a null
                // token.
                callback.onComplete(errorCode, message, null);
            }
        }));
    }
    /**
     * Purchase Item Restore from setCharacter
     * @param context
     */
    public static void restorePurchase(Context context) {
        // Called after a successful setCharacter. With nothing pending it returns at once. For
        // market type "SKT_T_STORE" the pending list is cleared under the key "all"; any other
        // market type goes through restoreGoogleStore.
        StoveLogger.d(TAG, "Stove Restore Billing Start");
        ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
        
        if(restoreInfoEntities == null || restoreInfoEntities.size() == 0) {
            StoveLogger.d(TAG, "Restore Billing Info Null");
            return;
        }

        //clear
        if(Stove.getMarketType().equals("SKT_T_STORE")) {
            final String all = "all";
            StoveShare.removePurchaseRestoreInfo(context, all);
        }
        else {
            restoreGoogleStore(context, restoreInfoEntities);
        }
    }

    /**
     * @param context
     */
    private static void restoreGoogleStore(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities){
        // Needs the billing key that initialize stored. Without it, pending restores are left
        // untouched.
        String inAppBillingKey = StoveShare.getInAppBillingKey(context);

        //Handle error case
        if(StoveUtils.isNull(inAppBillingKey)){
            return;
        }
        StoveLogger.d(TAG, "mInAppBillingKey != null");

        // Sets up IabHelper and queries the inventory; each owned purchase whose payload matches a
        // pending order is confirmed with the server. The helper is disposed after a failed query
        // and after the matching loop.
        final IabHelper mHelper = new IabHelper(context, inAppBillingKey);

        // enable debug logging
        mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup returns without disposing the helper and leaves the pending list
                // unchanged.
                if (!result.isSuccess()) {
                    return;
                }

                if (mHelper == null) return;

                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure() || inventory == null) {

                            mHelper.dispose();
                            return;
                        } 
                        int size = inventory.getAllPurchases().size();

                        for(int i=0; i<size; i++){
                            Purchase purchase = inventory.getAllPurchases().get(i);
                            String devPayload = purchase.getDeveloperPayload();
                            // Purchases without a developer payload cannot be matched to an order
                            // and are skipped.
                            if(devPayload == null) {
                                StoveLogger.d(TAG, "DevPayload Null");
                                continue;
                            }
                            // When the payload contains a colon, the second colon-separated part
                            // is used as the order id. For example, "123:ORD9" matches the pending
                            // order "ORD9".
                            if(devPayload.contains(":")){
                                devPayload = devPayload.split(":")[1];
                            }
                            // Only the first pending entry with an equal order id is confirmed, so
                            // each purchase starts at most one PurchaseConfirmLoader, with a null
                            // listener.
                            for(OrderRestoreInfoEntity restoreInfo : restoreInfoEntities){
                                if(restoreInfo.getOrderId().equals(devPayload)){
                                    LoadManager.startLoad(new PurchaseConfirmLoader(context, purchase.getOriginalJson(), purchase.getOrderId(), devPayload, purchase.getSignature(), restoreInfo.getMemberNo(),
                                            restoreInfo.getSubscribe_yn(), null));
                                    break;
                                }
                            }
                        }
                        // The helper is disposed once the loop has started every confirm load; the
                        // confirms themselves run asynchronously through LoadManager.
                        mHelper.dispose();
                    }
                });                       
            }
        });
    }

    /**
     * @param context
     */
    private static void restoreTStore(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfo){
        // Sends one purchase history request per pending entry through IapPlugin, in "release"
        // mode when the launching zone is "live" and "development" otherwise. For a
        // duplicated-purchase reply with history data, a complete-update load is run with the
        // complete status.
        for(final OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfo){
            IapPlugin mPlugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");
            CommandBuilder cBuilder = new CommandBuilder();

            String command = cBuilder.requestPurchaseHistory(OnlineSetting.getInstance().getMarketGameId(), orderRestoreInfoEntity.getMarketItemId());
            // Entries for which CommandBuilder produces no command are skipped and their restore
            // info is left as it is.
            if (StoveUtils.isNull(command)) {
                continue;
            }
            Bundle req = mPlugin.sendCommandRequest(command, new IapPlugin.IapListener() {
                @Override
                public void onResponse(final Bundle rsp) {
                    String rsp_code = null;
                    String rsp_msg = null;
                    String rsp_data = null;

                    if(rsp != null) {
                        rsp_code = rsp.getString(IapPlugin.RSP_CODE);
                        rsp_msg = rsp.getString(IapPlugin.RSP_MSG);
                        rsp_data = rsp.getString(IapPlugin.RSP_DATA);
                    }
                    if (IapPlugin.RESULT_OK.equals(rsp_code)) {
                        HistoryResponse historyResponse = StoveGson.gson.fromJson(rsp_data, HistoryResponse.class);

                        if (historyResponse != null) {
                            CompleteUpdateLoader completeUpdateLoader = new CompleteUpdateLoader(context, orderRestoreInfoEntity.getOrderId(), StoveConfig.STOVE_ITEM_COMPLETE_UPDATE_COMPLETE_FAIL, "CompleteUpdate Fail", null);
                        }
                        else {
                            StoveLogger.d(TAG, "historyResponse Null");
                        }
                    }
                    else if (IapPlugin.ERROR_DUPLICATED.equals(rsp_code)) {
                        HistoryResponse historyResponse = StoveGson.gson.fromJson(rsp_data, HistoryResponse.class);

                        if (historyResponse != null) {
                            CompleteUpdateLoader completeUpdateLoader = new CompleteUpdateLoader(context, orderRestoreInfoEntity.getOrderId(), StoveConfig.STOVE_ITEM_COMPLETE_UPDATE_COMPLETE, "CompleteUpdate Success", null);
                            LoadManager.startLoad(completeUpdateLoader);
                        }
                        else {
                            StoveLogger.d(TAG, "historyResponse Null");
                        }
                    }
                    else {
                        StoveLogger.e(TAG, "rsp_msg : " + rsp_msg);

                    }
                }
            });
            // A null bundle or a missing or empty "req.id" stops the loop, so the remaining
            // entries get no request in this pass.
            if (req == null) {
                break;
            }
            final String reqId = req.getString("req.id");
            if ((reqId == null) || (reqId.length() == 0)) {
                break;
            }
        }
        
    }
    // --------------------------------------------------------------------------------------------------------
    /**
     * Set Character
     * @param context
     * @param requestId
     * @param params
     */
    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        // Needs initialization, non-empty params and a valid token; a stale token is refreshed and
        // the whole method runs again. On success this is where the login flag, the heartbeat and
        // purchase restoration begin.
        StoveLogger.d(TAG, "setCharacter()");
        final String api = "SetCharacter";

        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, api, 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39005, "No Initialized"));
        }
        else if(params.length() > 0){
            //access token is valid && login
            if(Stove.isValidAccessToken(context)){
                try{
                    // getLong accepts a JSON number or a numeric string. A missing or non-numeric
                    // "character_no" throws JSONException, which is reported as 39002 "Invalid
                    // Params.".
                    final long characterNo = params.getLong("character_no");
                    // Zero is accepted; only a negative character number is rejected before any
                    // request is sent.
                    if(characterNo < 0){
                        final String message = "39002nicknameNo is mismatch";
                        StoveToast.showDevToast(context, api, 39002, message);
                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, message));
                        return;
                    }
                    LoadManager.startLoad(new ValidCharacterLoader(context, characterNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                        @Override
                        public void onLoadSuccess(ValidCharacterResult result) {
                            if(result != null){
                                StoveShare.setMainContext(context);
                                //success
                                 if(result.getReturn_code() == 0){
                                     //login state flag is true
                                     Stove.setLogin(true);
                                     //set nickname no
                                     Stove.getAccountInfo().setNicknameNo(characterNo);
                                     // Setting the SMS auto-login flag lets the next autoLogin use
                                     // the silent path instead of the START screen.
                                     StoveShare.setSmsAutoLoginFlag(context, true);

                                     // HB service start
                                     Intent intent = new Intent(context, HeartbeatService.class);
                                     context.startService(intent);

                                     // restore pending purchases
                                     restorePurchase(context);

                                     StoveToast.showDevToast(context, api, result.getReturn_code(), result.getReturn_message());
                                     StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message()
                                             , result.getCharacter_no(), result.getCharacter_name()));
                                     // For market type "SKT_T_STORE", each subscription item in
                                     // the market list gets a history check. Any status other than
                                     // "PH00" leads to a cancel request for that item id. Failures
                                     // along this path are not reported.
                                     if(Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
                                         LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                                             @Override
                                             public void onLoadSuccess(GetMarketGameListResult result) {
                                                 if(result != null && result.getReturn_code() == 0){
                                                     for(ItemInfoModel itemInfo : result.getContext().getItem_info()){
                                                         if("Y".equals(itemInfo.getSubscribe_yn())){
                                                             final String itemID = itemInfo.getItem_id();
                                                             OneStoreUtils.historyRequest(null, context, itemInfo.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                                                 @Override
                                                                 public void onResponse(boolean success, Response.Product product) {
                                                                     if(success && !"PH00".equals(product.status.code)){
                                                                         //자동갱신 cancel 해지.
                                                                         new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                                                     @Override
                                                                                     public void onResponse(boolean isSuccess) {
                                                                                     }
                                                                                 });
                                                                             }
                                                                         });
                                                                     }
                                                                 }
                                                             });
                                                         }
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onLoadFail(int errorCode, String message) {

                                             }
                                         }));
                                     }
                                     // The cross-promotion result is stored as text only on code
                                     // 0; failures leave any earlier stored value as it was and
                                     // are not reported.
                                     LoadManager.startLoad(new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
                                         @Override
                                         public void onLoadSuccess(CrossPromotionResult crossPromotionResult) {
                                             if (crossPromotionResult != null) {
                                                 int retCode = crossPromotionResult.getReturn_code();
                                                 if (retCode == 0) {
                                                     StoveShare.setCrossPromotionResult(context, crossPromotionResult.toString());
                                                 }
                                             }
                                         }

                                         @Override
                                         public void onLoadFail(int errorCode, String message) {

                                         }
                                     }));
                                 }//refresh token
                                 else if(result.getReturn_code() == 11236  || result.getReturn_code() == 90001){
                                     refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                         @Override
                                         public void onComplete(int errorCode, String message, String oauthToken) {
                                             if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                                 setCharacter(context, requestId, params);
                                             }else{
                                                 StoveToast.showDevToast(context, api, 40000, "Session Error. Check Platform Server.");
                                                 StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                             }
                                         }
                                     });
                                 }
                                 //failed
                                 else{
                                     StoveToast.showDevToast(context, api, result.getReturn_code(), result.getReturn_message());
                                     StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message()));
                                 }
                            }
                            //error
                            else{
                                StoveToast.showDevToast(context, api, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }

                        @Override
                        public void onLoadFail(int errorCode, String message) {
                            StoveToast.showDevToast(context, api, errorCode, message);
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, errorCode, message));
                        }
                    }));

                }catch(JSONException e){
                    StoveLogger.e(TAG, e.toString());
                    final String message = "Invalid Params.";
                    StoveToast.showDevToast(context, api, 39002, message);
                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, message));
                }
            }
            else{
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int errorCode, String message, String oauthToken) {
                        if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                            setCharacter(context, requestId, params);
                        }else{
                            StoveToast.showDevToast(context, api, 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                        }
                    }
                });
            }
        }
        else{
            final String message = "Invalid Params.";
            StoveToast.showDevToast(context, api, 39002, message);
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, message));
        }
    }

    /**
     * Reads "item_id", looks up its market item id with ItemInfoLoader, then asks OneStoreUtils
     * for the purchase history. Only a successful history with status "PH00" is reported as 0
     * "Success"; anything else is -1 "Fail".
     */
    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39006, "No Login State."));
        } else if (params.length() > 0) {
            //access token is valid && login
            if (Stove.isValidAccessToken(context)) {

                // optString gives "" when "item_id" is missing, and that empty id is still sent to
                // ItemInfoLoader.
                final String itemID = params.optString("item_id");
                LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
                    @Override
                    public void onLoadSuccess(ItemInfoResult result) {
                        if(result != null){
                            int errorCode = result.getReturn_code();
                            if ( errorCode == 0 ) {
                                final String marketItemID = result.getContext().getMarketItemID();
                                OneStoreUtils.historyRequest(null, context, marketItemID, new OneStoreUtils.OnHistoryListener() {
                                    @Override
                                    public void onResponse(boolean isSuccess, Response.Product product) {
                                        int error = -1;
                                        String message = "Fail";
                                        if(isSuccess && "PH00".equals(product.status.code)) {
                                            error = 0;
                                            message = "Success";
                                        }
                                        StoveToast.showDevToast(context, "Cancel Subscription",  error, message);
                                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, error, message));
                                    }
                                });

                            } else {
                                StoveToast.showDevToast(context, "Get Subscribe", errorCode, result.getReturn_message());
                                StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, errorCode, result.getReturn_message()));
                            }
                        } else {
                            StoveToast.showDevToast(context, "Get Subscribe", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 40000, "Session Error. Check Platform Server."));
                        }
                    }

                    // Every loader failure is collapsed into -1 "Fail"; the loader's own code and
                    // message are dropped.
                    @Override
                    public void onLoadFail(int errorCode, String message) {
                        int error = -1;
                        String msg = "Fail";
                        StoveToast.showDevToast(context, "Cancel Subscription", error, msg);
                        StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, error, msg));
                    }
                }));


            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int errorCode, String message, String oauthToken) {
                        if (errorCode == 0 && StoveUtils.isNull(oauthToken) == false) {
                            historySubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 40000, "check platform server."));
                        }
                    }
                });
            }
        } else {
            final String message = "Invalid Params.";
            StoveToast.showDevToast(context, "Get Subscribe", 39002, message);
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39002, message));
        }
    }

    /**
     * Sends a cancel request for "item_id" straight through OneStoreUtils, with no server lookup
     * first, and reports 0 "Success" or -1 "Fail" from its boolean result.
     */
    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39006, "No Login State."));
        } else if (params.length() > 0) {
            //access token is valid && login
            if (Stove.isValidAccessToken(context)) {

                final String itemID = params.optString("item_id");
                OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                    @Override
                    public void onResponse(boolean isSuccess) {
                        int error = -1;
                        String message = "Fail";
                        if(isSuccess) {
                            error = 0;
                            message = "Success";
                        }
                        StoveToast.showDevToast(context, "Cancel Subscription",  error, message);
                        StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, error, message));
                    }
                });
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int errorCode, String message, String oauthToken) {
                        if (errorCode == 0 && StoveUtils.isNull(oauthToken) == false) {
                            cancelSubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 40000, "check platform server."));
                        }
                    }
                });
            }
        } else {
            final String message = "Invalid Params.";
            StoveToast.showDevToast(context, "Cancel Subscribe", 39002, message);
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39002, message));
        }
    }

    
    
    /**
     * Does no billing itself. Once initialized, logged in and holding a valid token, it broadcasts
     * the PURCHASE action with the params JSON, and the UI behind the receiver carries out and
     * reports the purchase.
     */
    private void purchase(final Context context, final String requestId, final JSONObject params){
        StoveLogger.d(TAG, "purchase()");
        final String api = "Purchase";

        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, api, 39005, "No Initialized");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39005, "No Initialized"));
        }
        else if(!Stove.isLogin()){
            StoveToast.showDevToast(context, api, 39006, "No Login State.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39006, "No Login State."));
        }
        //parsing success case
        else if(params.length() > 0){
            //access token is valid && login
            if(Stove.isValidAccessToken(context)){
                displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
            }
            else{
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int errorCode, String message, String oauthToken) {
                        if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                            // After a refresh, purchase runs again from the top, so the login and
                            // params checks are repeated.
                            purchase(context, requestId, params);
                        }else{
                            StoveToast.showDevToast(context, "purchase", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "check platform server."));
                        }
                    }
                });
            }
        }
        else {
            final String message = "Invalid Params.";
            StoveToast.showDevToast(context, api, 39002, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, message));
        }
    }
    //--------------------------------------------------------------------------------------------------------
    /**
     * 1. Marketing Popup Notitce - Auto : Alaways display when launching SDK
     * 2. Marketing Popup Notitce - Manual : display when call launchUI api
     * 3. Exception Case : Move to MyRing
     */


    /**
     * @param context
     * @param requestId
     * @param params
     */
    private void launchUI(final Context context, final String requestId, final JSONObject params) {
        // Logs "ui_num" first, so params must not be null here. Numbers 200 to 204 open social or
        // community screens and return early; other numbers go on to loadPopupNotice after a token
        // check.
        StoveLogger.d(TAG, "launchUI()_"+params.optInt("ui_num"));
        final String api = "LaunchUI";

        if(!Stove.isInitialize()){
            try {
                StoveToast.showDevToast(context, api, 39005, "No Initialized");
                // getInt throws when "ui_num" is missing or not numeric; that case is reported as
                // 32002 instead of the init error.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized", params.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, api, 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
        } else if(!(params.optInt("ui_num") == 17) && !Stove.isLogin()) {
            try {
                StoveToast.showDevToast(context, api, 39006, "No Login State.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39006, "No Login State.", params.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, api, 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
        } else if(params != null && params.length() > 0){
            try{
                int uiNum = params.getInt("ui_num");
                switch (uiNum) {
                    // Screenshot upload. With social type COMMUNITY and an "image", the params get
                    // a media array, for example [{"type":"IMAGE","path":"/a.png"}], and feed keys
                    // are copied to community keys before the write page opens. COMMUNITY without
                    // an image reports 39002. Any other type, or none, opens the upload activity
                    // with the params.
                    case 202:
                        params.put("requestId", requestId);
                        StoveLogger.i("StoveCore", "LAUNCHUI_VALUE_STOVE_SCREENSHOT : " + params.toString());
                        if(OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                            if("COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                                if(params.has("image")){
                                    String screenPath = params.getString("image");

                                    JSONArray mediaArray = new JSONArray();
                                    JSONObject mediaObj = new JSONObject();
                                    mediaObj.put("type", "IMAGE");
                                    mediaObj.put("path", screenPath);

                                    mediaArray.put(mediaObj);
                                    params.put("media", mediaArray);

                                    if(params.has("tagGroupKey")){
                                        String tagGroupKey = params.getString("tagGroupKey");
                                        params.put("board_key", tagGroupKey);
                                    }
                                    if(params.has("extensionTag")){
                                        params.put("extension", params.getJSONObject("extensionTag"));
                                    }
                                    openCommunityMedia(context, requestId, params);

                                }else{
                                    StoveToast.showDevToast(context, api, 39002, "Invalid Params.");
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                                }
                                return;
                            }
                        }
                        // The activity class is loaded by name. If loading or starting it throws,
                        // the catch below logs the error and execution continues to the popup
                        // notice path.
                        Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.feed.media.UploadAudioActivity"));
                        intent.putExtra("data", params.toString());
                        context.startActivity(intent);
                        return;
                    // Media write. COMMUNITY opens the write URL directly. FEED copies community
                    // keys to feed keys and opens the upload activity with the first IMAGE entry
                    // that has a path as "image". Any other type, or no type key, also uses the
                    // community write URL.
                    case 204:
                        params.put("requestId", requestId);
                        if(OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                            if ("COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                                openCommunityMedia(context, requestId, params);
                                return;
                            } else if ("FEED".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))){
                                if(params.has("board_key")){
                                    String boardKey = params.getString("board_key");
                                    params.put("tagGroupKey", boardKey);
                                }
                                if(params.has("extension")){
                                    params.put("extensionTag", params.getJSONObject("extension"));
                                }
                                if(params.has("media")){
                                    // Only the first matching IMAGE entry is used. The flag
                                    // records whether one was found so a clear 39002 can be
                                    // reported when none is.
                                    boolean execQosApp = false;
                                    JSONArray mediaArray = params.getJSONArray("media");
                                    for (int i = 0; i < mediaArray.length(); i++) {
                                        JSONObject mediaObj = mediaArray.getJSONObject(i);
                                        if(mediaObj.has("type") && mediaObj.has("path") && mediaObj.getString("type").equalsIgnoreCase("IMAGE")){
                                            String media_path = mediaObj.getString("path");

                                            params.put("image", media_path);
                                            intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.feed.media.UploadAudioActivity"));
                                            intent.putExtra("data", params.toString());
                                            context.startActivity(intent);
                                            execQosApp = true;
                                            break;
                                        }
                                    }
                                    if(execQosApp == false){
                                        StoveToast.showDevToast(context, api, 39002, "Invalid Params. (need type, path)");
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params. (need type, path)"));
                                    }
                                }else{
                                    StoveToast.showDevToast(context, api, 39002, "Invalid Params. (need media)");
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params. (need media)"));
                                }
                            } else {
                                openCommunityMedia(context, requestId, params);
                            }
                            return;
                        }
                        openCommunityMedia(context, requestId, params);
                        return;
                    
                    // Community home. COMMUNITY, an unknown type or a missing type key resolves a
                    // URL through openCommunity. FEED copies "board_key" and "extension" to feed
                    // keys and opens the feed window with no URL lookup.
                    case 200:
                        params.put("requestId", requestId);
                        if(OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                            if ("COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                                openCommunity(context, requestId, params);
                                return;
                            } else if ("FEED".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                                if (params.has("board_key")) {
                                    String boardKey = params.getString("board_key");
                                    params.put("tagGroupKey", boardKey);
                                }
                                if(params.has("extension")){
                                    params.put("extensionTag", params.getJSONObject("extension"));
                                }
                                startCommunity(context, params);
                                return;
                            }
                            openCommunity(context, requestId, params);
                            return;
                        } else {
                            openCommunity(context, requestId, params);
                            return;
                        }
                    // Both numbers share one path. COMMUNITY copies feed keys to community keys
                    // and resolves a URL through openCommunity; any other type, or none, opens the
                    // feed main window with the params as they are.
                    case 201:
                    case 203:
                        params.put("requestId", requestId);
                        if(OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")&& "COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                            if (params.has("tagGroupKey")) {
                                    String tagGroupKey = params.getString("tagGroupKey");
                                    params.put("board_key", tagGroupKey);
                            }
                            if(params.has("extensionTag")){
                                params.put("extension", params.getJSONObject("extensionTag"));
                            }
                            openCommunity(context, requestId, params);
                            return;
                        }
                        FeedBridge.getInstance().openFeedMainWindow(context, params.toString(), new FeedViewCloseListener() {
                            @Override public void onClose(View view){}
                            @Override public void onBack(View view){}
                        });
                        return;


                    // Numbers without a social case leave the switch and go through the token
                    // check to loadPopupNotice.
                    default:
                        break;
                }

            }catch (Exception e){
                StoveLogger.e(TAG, "", e);
            }

            // A valid token goes straight to loadPopupNotice; otherwise a refresh runs first, and
            // failure is reported as 40000.
            if(Stove.isValidAccessToken(context)){
                loadPopupNotice(context, requestId, params);
            }
            else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int errorCode, String message, String oauthToken) {
                        if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                            loadPopupNotice(context, requestId, params);
                        }else{
                            StoveToast.showDevToast(context, api, 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 40000, "Session Error. Check Platform Server."));
                        }
                    }
                });
            }
        }
        else{
            StoveToast.showDevToast(context, api, 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
        }
    }

    /**
     *
     * @param context
     * @param requestId
     * @param params
     */
    private void loadPopupNotice(final Context context, final String requestId, final JSONObject params){
        // ui_num 8 loads the automatic marketing notices and 9 the manual ones, both on AsyncTasks
        // that report in onPostExecute. 16 broadcasts the PERMISSION action. Every other number
        // broadcasts LAUNCHUI with the params JSON.
        try{
            int uiNum = params.getInt("ui_num");
            //Marketing Popup Notice - Auto
            if (uiNum == 8) {
                PopupNoticeLoader popupNoticeLoader = new PopupNoticeLoader(context, requestId);
                // The auto URL takes no parameter; the loader appends the device language inside
                // doInBackground.
                popupNoticeLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO);
            } //Marketing Popup Notice - Manual
            else if(uiNum == 9){
                // The value is appended as is to the manual popup notice URL; an empty or absent
                // value gets 39002.
                String value = params.optString("popupnotice_param");
                if(StoveUtils.isNull(value)){
                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params.", params.getInt("ui_num")));
                }else{
                    PopupNoticeManualLoader popupNoticeManualLoader = new PopupNoticeManualLoader(context, requestId);
                    popupNoticeManualLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + value);
                }
            } //Permission UI
            else if(uiNum == 16){
                displayPalmpleUI(context, requestId, "com.palmple.action.PERMISSION", params.toString());
            }else{
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", params.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //--------------------------------------------------------------------------------------------------------
    /**
     * @param context
     * @param requestId
     */
    private void configInfo(Context context, String requestId) {
        // Runs synchronously. After initialize it builds a JSON reply with code 0, the request id,
        // api id 6 and the online config info, and notifies before invoke returns the request id.
        StoveLogger.d(TAG, "configInfo()");
        final String api = "ConfigInfo";

        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, api, 39005, "No Initialized");
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39005, "No Initialized"));
        }else{

            JSONObject jsO = new JSONObject();
            try {
                jsO.put("return_code", 0);
                jsO.put("return_message", "Success");
                jsO.put("request_id", requestId);
                jsO.put("api_id", 6);
                jsO.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));
            } catch (JSONException e) {
                // A JSON build failure reports 39999 and returns without a toast.
                StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39999, "parsing error."));
                return;
            }
            StoveNotifier.notifyConfigInfo(jsO.toString());
            StoveToast.showDevToast(context, api, 0, "Success");
        }
    }
    
    /**
     * Checks init, login, and a non-empty "sns_type" and "share_type". On those checks failing it
     * notifies; otherwise it opens StoveActivity and sends no result itself.
     */
    private void shareSNS(Context context, String requestId, JSONObject params) {
        if(!Stove.isInitialize()) {
            BaseResult returnModel = new BaseResult(20, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        } else if(!Stove.isLogin()){
            BaseResult returnModel = new BaseResult(20, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        String snsType = params.optString("sns_type");
        String shareType = params.optString("share_type");
        if(TextUtils.isEmpty(snsType) || TextUtils.isEmpty(shareType)) {
            BaseResult returnModel = new BaseResult(20, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }
        // The Facebook SDK is initialized on demand, only for Facebook shares and only when it has
        // not been initialized yet.
        if("facebook".equals(snsType)) {
            if(!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }
        }

        try {
            Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
            // Facebook image sets UI number 202, Facebook url sets 201 and google sets 200. Any
            // other combination starts the activity with no UI number extra.
            if("facebook".equals(snsType) && "image".equals(shareType)) {
                intent.putExtra("PalmpleUI_Number", 202);
            }
            if("facebook".equals(snsType) && "url".equals(shareType)) {
                intent.putExtra("PalmpleUI_Number", 201);
            }
            if("google".equals(snsType)){
                intent.putExtra("PalmpleUI_Number", 200);
            }
            // Every content field is copied, and optString turns each missing field into "".
            intent.putExtra("content_title", params.optString("content_title"));
            intent.putExtra("content_description", params.optString("content_description"));
            intent.putExtra("content_url", params.optString("content_url"));
            intent.putExtra("image_path", params.optString("image_path"));
            intent.putExtra("image_url", params.optString("image_url"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 
     * @param context
     * @param requestId
     * @param params
     */
    private void setAdvertiseGamePush(final Context context, final String requestId, final JSONObject params) {
        // optInt returns 0 for a missing "type", so only an explicit -1 counts as an invalid type.
        // An empty "value" is also rejected. For example, {"type":1,"value":"Y"} passes and is
        // sent.
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39005, "No Initialized"));
        } else if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39006, "No Logged in"));
        }else {
            final int type = params.optInt("type");
            final String value = params.optString("value");
            if (type == -1 || TextUtils.isEmpty(value)) {
                StoveToast.showDevToast(context, "SetMemberPushInfo", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39002, "Invalid Param"));
            } else {

                // The validated type and value are captured, so a retry after refresh re-sends
                // exactly the same pair.
                if (Stove.isValidAccessToken(context)) {
                    // Start Request
                    requestSetMemberPushInfo(context, requestId, type, value);
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String message, String oauthToken) {
                            if (errorCode == 0 && StoveUtils.isNull(oauthToken) == false) {
                                // RE-Start Request
                                requestSetMemberPushInfo(context, requestId, type, value);
                            } else {
                                StoveToast.showDevToast(context, "SetMemberPushInfo", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Gated like setAdvertiseGamePush. Results from the request itself and from its refresh use
     * ob_type 22.
     */
    private void getAdvertiseGamePush(final Context context, final String requestId){
        if(!Stove.isInitialize()){
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39005, "No Initialized"));
        } else if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39006, "No Logged in"));
        }
        else if(Stove.isValidAccessToken(context)){
            // Start Request
            requestGetMemberPushInfo(context, requestId);
        }else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String message, String oauthToken) {
                    if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                        // RE-Start Request
                        requestGetMemberPushInfo(context, requestId);
                    }else{
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    /**
     * Sends an authenticated GET through StoveUtils.newStoveRequest on the shared Volley queue.
     * Code 0 parses the whole response into GetMemberPushResult stamped with ob_type 22; 11236 or
     * 90001 refresh and resend; any other code passes through with its message, which defaults to
     * "Network Error" when empty.
     */
    private void requestGetMemberPushInfo(final Context context, final String requestId) {
        JsonObjectRequest jsRequest = StoveUtils.newStoveRequest(context, com.android.volley.Request.Method.GET, StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, new JSONObject(), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int errorCode = response.optInt("return_code");
                String errorMsg = response.optString("return_message");

                //success
                if (errorCode == 0) {
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 0, errorMsg);
                    // The whole response JSON is converted, so every field the server returns
                    // reaches observers, not only the code and message.
                    GetMemberPushResult newResult = StoveGson.gson.fromJson(response.toString(), GetMemberPushResult.class);
                    newResult.setOb_type(22);
                    newResult.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(newResult);
                }//refresh
                else if (errorCode == 11236 || errorCode == 90001) {
                    StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String message, String oauthToken) {
                            if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                //resend
                                requestGetMemberPushInfo(context, requestId);
                            }else{
                                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                    //error
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "Network Error";
                    }
                    StoveLogger.e(TAG, errorMsg);
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, errorMsg);
                    StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, errorCode, errorMsg));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport-level Volley error is reported as 39001 with no server code.
                StoveLogger.e(TAG, "SET MEMBER PUSH INFO NETWORK ERROR", error);
                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, "Network Error");
                StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39001, "Network Error"));
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(jsRequest);
    }

    /**
     * Sends a PUT whose body is {"type":type,"value":value}. The response is handled like the GET,
     * but success and failure results are stamped with ob_type 21.
     */
    private void requestSetMemberPushInfo(final Context context, final String requestId, final int type, final String value) {

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("type", type);
            jsonParam.put("value", value);
        } catch (Exception e) {
        }
        JsonObjectRequest jsRequest = StoveUtils.newStoveRequest(context, com.android.volley.Request.Method.PUT, StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, jsonParam, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int errorCode = response.optInt("return_code");
                String errorMsg = response.optString("return_message");

                //success
                if (errorCode == 0) {
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 0, errorMsg);
                    // The set reply is parsed with the same GetMemberPushResult model as the get
                    // reply.
                    GetMemberPushResult newResult = StoveGson.gson.fromJson(response.toString(), GetMemberPushResult.class);
                    newResult.setOb_type(21);      
                    newResult.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(newResult);
                }//refresh
                else if (errorCode == 11236 || errorCode == 90001) {
                    StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String message, String oauthToken) {
                            if(errorCode == 0 && StoveUtils.isNull(oauthToken) == false){
                                //resend
                                requestSetMemberPushInfo(context, requestId, type, value);
                            }else{
                                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                    //error
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "Network Error";
                    }
                    BaseResult resultModel = new BaseResult(21, requestId, errorCode, errorMsg);
                    StoveLogger.e(TAG, errorMsg);
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, errorMsg);
                    StoveNotifier.notifyBaseModel(resultModel);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseResult resultModel = new BaseResult(21, requestId, 39001, "Network Error");
                StoveLogger.e(TAG, "SET MEMBER PUSH INFO NETWORK ERROR", error);
                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, "Network Error");
                StoveNotifier.notifyBaseModel(resultModel);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(jsRequest);
    }

    /**
     * A non-empty "community_type_key" makes a GET to the community URL built from the game id and
     * that key. Code 0 takes the URL from the response "value"; any other code falls back to the
     * COMMUNITY_HOME_URL config value, and reports -1 when that is absent too. Without the key,
     * the home URL is used directly.
     */
    private void openCommunity(final Context context, final String requestId, final JSONObject params) {
        try {
            if(params.optString("community_type_key")!= null && !params.optString("community_type_key").isEmpty()){
                String communityTypeKey = params.optString("community_type_key");
                // The format string sets where the game id and the type key go in the URL.
                final String url = String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), communityTypeKey);

                JsonObjectRequest jsRequest = StoveUtils.newStoveRequest(context, com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        final int errorCode = response.optInt("return_code");
                        String errorMsg = response.optString("return_message");
                        
                        if (errorCode == 0) {
                            try {
                                params.put("requestId", requestId);
                                // The URL is stored under the key "commnunity_url", spelled as it
                                // stands; startCommunity passes the params unchanged to the feed
                                // window.
                                params.put("commnunity_url", response.optString("value"));
                                startCommunity(context, params);
                            } catch (Exception e) {
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                            }
                        }
                        //COMMUNITY_HOME_URL
                        else if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
                            try {
                                params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                                startCommunity(context, params);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                            }
                        }
                        else{
                            final int error = -1;
                            String msg = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                            // A server message replaces the default guidance text, so the caller
                            // sees why the lookup failed.
                            if(!TextUtils.isEmpty(errorMsg)) {
                                msg = errorMsg;
                            }

                            StoveToast.showDevToast(context, "LaunchUI", error, msg);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, error, msg, 200));
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures of the lookup are reported as 39001 with UI number 200
                        // and do not fall back to the home URL.
                        final int error = 39001;
                        String msg = "Network Error";

                        StoveToast.showDevToast(context, "LaunchUI", error, msg);
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, error, msg, 200));
                    }
                });
                RequestManager.getInstance(context).addToRequestQueue(jsRequest);
            }else{
                if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
                    params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                    startCommunity(context, params);
                }else{
                    final int error = -1;
                    String msg = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";

                    StoveToast.showDevToast(context, "LaunchUI", error, msg);
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, error, msg, 200));

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }
    /**
     * Uses the COMMUNITY_WRITE_URL config value as the community URL. When it is missing or empty
     * it reports -1 with UI number 204.
     */
    private void openCommunityMedia(final Context context, final String requestId, final JSONObject params){
        try{
            if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL").isEmpty()) {
                params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL"));
                startCommunity(context, params);
            }else{
                final int error = -1;
                String msg = "Need COMMUNITY_WRITE_URL  !";

                StoveToast.showDevToast(context, "LaunchUI", error, msg);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, error, msg, 204));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }
    /**
     * Opens the feed main window with the params as a JSON string; the close and back callbacks do
     * nothing, so closing the window sends no result.
     */
    private void startCommunity(final Context context, final JSONObject jsonObject) {
        FeedBridge.getInstance().openFeedMainWindow(context, jsonObject.toString(), new FeedViewCloseListener() {
            @Override public void onClose(View view){}
            @Override public void onBack(View view){}
        });
    }

    //--------------------------------------------------------------------------------------------------------
    /**
     * FetchPopupNoticeList
     * Asyn because of getting data from network
     */
    private class PopupNoticeLoader extends AsyncTask<String, Void, PopupNoticeListInfo> {
        private String requestId;
        private Context context;

        public PopupNoticeLoader(Context context, String requestId){
            this.requestId = requestId;
            this.context = context;
        }

        @Override
        protected PopupNoticeListInfo doInBackground(String... url) {
            //Marketing PopupNotice List 
            PopupNoticeListInfo popupListInfo = new PopupNoticeListInfo();
            StoveUrlRequest request = new StoveUrlRequest();
            try {
                // The device language is sent with the GET, so the server can return notices in
                // that language.
                StoveHttpResponse resultJson = request.sendGet(context, url[0], true, Locale.getDefault().getLanguage());
                popupListInfo = StoveGson.gson.fromJson(resultJson.getReturnMessage(), PopupNoticeListInfo.class);

                if (popupListInfo != null && popupListInfo.getNotice_list().size() > 0) {
                    //validation check
                    for (int i = 0; i < popupListInfo.getNotice_list().size(); i++) {

                        //checkPopupNoticeList : first entered today's noticeSeq, return true
                        if(StoveShare.checkPopupNoticeList(context, popupListInfo.getNotice_list().get(i).getNotice_seq()) == false){
                            popupListInfo.getNotice_list().remove(i);
                            i--;
                        }
                    }
                    // The filtered list is returned here even if filtering left it empty.
                    // Otherwise the method returns whatever it last assigned: the parsed object,
                    // or the default object when an exception hit before parsing.
                    return popupListInfo;
                }

            } catch(IllegalStateException e){
                StoveLogger.e(TAG, e.toString());
            } catch (IOException e) {
                StoveLogger.e(TAG, e.toString());
            }catch(Throwable e){

            }

            return popupListInfo;
        }

        @Override
        protected void onPostExecute(PopupNoticeListInfo result) {
            // Code 0 with no notices left and code -1 are both reported as success for UI 8 with
            // no screen shown; any other result is reported as 39001.
            if (result != null && result.getReturn_code() == 0) {

                // If there are no items remained, just notify by notifyLaunchUI() 
                if (result.getNotice_list() == null || result.getNotice_list().size() <= 0) {
                    StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                    return;
                }
                
                //sort noticeList(noticeOrder)
                int[] noticeOrder = new int[result.getNotice_list().size()];
                for (int i = 0; i < result.getNotice_list().size(); i++) {
                    noticeOrder[i] = result.getNotice_list().get(i).getNotice_ord();
                }
                Arrays.sort(noticeOrder);
                ArrayList<NoticeListInfo> listInfo = new ArrayList<NoticeListInfo>();
                for (int j = 0; j < noticeOrder.length; j++) {
                    for (int k = 0; k < result.getNotice_list().size(); k++) {
                        if (noticeOrder[j] == result.getNotice_list().get(k).getNotice_ord()) {
                            // Each sorted order comes from the list itself, so every pass finds a
                            // match; the list size then equals j each time, and the insert works
                            // as an append.
                            listInfo.add(j, result.getNotice_list().get(k));
                            break;
                        }
                    }
                }

                // The sorted notices go to the receiver as a parcelable list, with "isManual" sent
                // as the string "false" and not as a boolean.
                Intent intent = new Intent("com.palmple.action.LAUNCHUI");
                intent.setPackage(context.getPackageName());
                intent.putExtra("palmple_requestid", requestId);
                intent.putParcelableArrayListExtra("notice_list", listInfo);
                intent.putExtra("isManual", "false");
                context.sendBroadcast(intent);
            }
            else if (result != null && result.getReturn_code() == -1) {
                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
            }
            else {
                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error.", 8));
            }
        }
    }

    /**
     * Asyn because of getting data from network
     */
    private class PopupNoticeManualLoader extends AsyncTask<String, Void, PopupNoticeListManualInfo>{
        private Context context;
        private String requestId;

        public PopupNoticeManualLoader(Context context, String requestId) {
            this.context = context;
            this.requestId = requestId;
        }
        
        @Override
        protected PopupNoticeListManualInfo doInBackground(String... url) {
            StoveUrlRequest request = new StoveUrlRequest();
            PopupNoticeListManualInfo manualInfo = new PopupNoticeListManualInfo();
            try {
                // The full URL, including the caller's parameter, was built in loadPopupNotice;
                // only the language is added here.
                StoveHttpResponse resultJson = request.sendGet(context, url[0], true, Locale.getDefault().getLanguage());
                manualInfo = StoveGson.gson.fromJson(resultJson.getReturnMessage(), PopupNoticeListManualInfo.class);
            } catch(IllegalStateException e){
                StoveLogger.e(TAG, e.toString());
            } catch (IOException e) {
                StoveLogger.e(TAG, e.toString());
            }catch(Throwable e){

            }
            return manualInfo;
        }
        
        @Override
        protected void onPostExecute(PopupNoticeListManualInfo result) {
            // Code 0 broadcasts the returned URL to the receiver; code -1 reports success for UI 9
            // with no screen; anything else, including a null parse, reports 39001.
            if (result != null && result.getReturn_code() == 0 ) {
                Intent intent = new Intent("com.palmple.action.LAUNCHUI");
                intent.setPackage(context.getPackageName());
                intent.putExtra("palmple_requestid", requestId);
                intent.putExtra("noticeUrl", result.getReturn_url());
                intent.putExtra("isManual", "true");
                context.sendBroadcast(intent);
            }
            else if (result != null && result.getReturn_code() == -1) {
                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
            }
            else {
                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error.", 9));
            }
        }
    }

}
