/*
 * Bridges a Unity game to StoveSdk: the activity forwards its lifecycle callbacks to the SDK as
 * numbered API calls, and the static methods are the entry points that Unity code calls with an
 * API ID and an optional JSON string. Each call gets a request ID at once from Packet.nextID and
 * then runs on the UI thread of UnityPlayer.currentActivity, so the game receives the result later
 * through StoveNotifier under that ID. onCreate must run first because it sets up the SDK and the
 * plugin observers. onResume may also start the SDK permission check, whose answer comes back
 * through onRequestPermissionsResult under REQ_PERMISSION.
 */
package com.fenvozo.stovesdk.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StoveSDK를 Unity에서 사용할 수 있도록 PlayerActivity의 인터페이스를 제공해주는 UnityPlayerActivity.
 * 
 * @see com.fenvozo.stovesdk.api.StoveSdk
 */
public class StoveSDKPluginActivity extends UnityPlayerActivity {
	
	/**
	 * Request code passed to checkPermission in onResume and matched in
	 * onRequestPermissionsResult; results for any other request code are ignored there.
	 */
	private static final int REQ_PERMISSION = 9999;
	
	private static String VERSION = "1.6.7";
	
	private static final String TAG = "StoveSDKPluginActivity";
	
	/** onCreate overrided Method **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StoveLogger.d( TAG, "[onCreate] start >>>>>> Version [" + VERSION + "]");
		// The Unity player activity is created first, then the SDK receives this activity, and the
		// plugin observers are set up only after that.
		super.onCreate(savedInstanceState);
		
		/** StoveSDK의 onCreate 초기화. */
		StoveSdk stoveSdk = StoveSdk.getInstance();
		stoveSdk.onCreate(this);
		
		StoveSDKPluginObservers.initialize();
		
		StoveLogger.d( TAG, "[onCreate] end   >>>>>>");
	}
	
	/** Activity onDestroy overrided method **/
	@Override
	protected void onDestroy() {
		StoveLogger.d( TAG, "[onDestroy] start >>>>>>");
		
		Activity activity = UnityPlayer.currentActivity;
		StoveSdk stoveSdk = StoveSdk.getInstance();
		// Sends code 9993 with no parameters through the current Unity activity while this
		// activity still exists; super.onDestroy runs only afterwards.
		stoveSdk.invoke( activity, 9993);
		
		super.onDestroy();
		
		StoveLogger.d( TAG, "[onDestroy] end   >>>>>>");
	}
	
	/**
	 * Builds a CRLF-separated list whose first entry uses VERSION and whose remaining entries are
	 * fixed strings.
	 */
	public static String getVersions()
	{
		String versions = "";
		
		versions += "StoveSDKPluginActivity Ver." + VERSION ;
		versions += "\r\nStoveSDKOrigin Ver.1.7.1";
		versions += "\r\nStoveSDKCore Ver.1.2.2";
		versions += "\r\nFacebook Ver.4.6.0";
		
		return versions;
	}

	/** 파라미터가 없는 API 호출용. */
	public static String invoke( int iAPIID ) {
		StoveLogger.d( TAG, "[invoke:1] start >>>>>> iAPIID [" + iAPIID + "]");
		// A null parameter follows the same path as an empty string in the two-argument form, so
		// the SDK receives an empty JSON object.
		String strRequestID = StoveSDKPluginActivity.invoke( iAPIID, null );
		StoveLogger.d( TAG, "[invoke:1] end   >>>>>> iAPIID [" + iAPIID + "] RequestID [" + strRequestID + "]");
		
		return strRequestID;
	}
	
	/** API를 호출함.
	 * @return 요청 ID
	 * @see StoveSdk#invoke
	 */
	public static String invoke( final int iAPIID, final String strParam ) {
		StoveLogger.d( TAG, "[invoke:2] start >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "]");
		
		// The ID is made and returned on the caller's thread before the SDK call runs, so the
		// caller can match the later notification to this request even if parsing fails.
		final String strRequestID = Packet.nextID();
		
		final Activity activity = UnityPlayer.currentActivity;
    	// The work is queued on the UI thread, so this method usually returns before the SDK has
    	// been invoked.
    	activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				JSONObject objApiParam = null;
				// Null or empty input skips parsing; for example "{\"a\":1}" becomes a one-key
				// object, while "abc" throws and is answered with code 39002 under the same
				// request ID.
				if (strParam != null && 0 != strParam.length()) {
					try {
						objApiParam = new JSONObject(strParam);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parameter string that is not JSON is answered as invalid; the API is not called.
						StoveNotifier.notifyBaseModel(new BaseResult(iAPIID, strRequestID, 39002, "Invalid Params."));
						return;
					}
				}
				
				// Guarantees the SDK always receives a non-null parameter object.
				if ( null == objApiParam) {
					objApiParam = new JSONObject();
				}
				
				StoveLogger.d( TAG, "[invoke 2] call invoke AppID [" + iAPIID + "] param [" + strParam + "] Request ID [" + strRequestID + "]");
				StoveSdk.getInstance().invoke( activity, iAPIID, objApiParam, strRequestID);
			}
		});
		
		StoveLogger.d( TAG, "[invoke:2] end   >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "] RequestID [" + strRequestID + "]");
		return strRequestID;
	}
	
	/**
	 * 자동로그인 설정 여부를 얻음.
	 * @return 자동로그인 설정 여부
	 */
	public static boolean getAutoLoginStatus() {
		return StoveSdk.getInstance().getAutoLoginStatus(UnityPlayer.currentActivity);
	}
	
	public static String getAccessToken() {
		return Stove.getAccessToken(UnityPlayer.currentActivity);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** onPause 이벤트를 SDK에 전달함. */
	@Override
	protected void onPause () {
		invoke( 9991 );
		super.onPause();
	}
	
	/** onResume 이벤트를 SDK에 전달함. */
	@Override
	protected void onResume() {
		invoke( 9992 );
		// 권한 자동 체크가 설정된 경우 onResume() 마다 권한 확인이 실행 됩니다.
		if(Stove.isStovePermissionAutoCheck()){
			StoveSdk stovesSdk = StoveSdk.getInstance();
			stovesSdk.checkPermission(this, REQ_PERMISSION);
		}
		super.onResume();
	}
	
	/** onStart 이벤트를 SDK에 전달함. */
	@Override
	protected void onStart() {
		invoke( 9994 );
		super.onStart();
	}
	
	/** onStop 이벤트를 SDK에 전달함. */
	@Override
	protected void onStop() {
		invoke( 9995 );
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String [] permissions, int [] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch ( requestCode ) {
		case REQ_PERMISSION:
		    boolean isAllPass = true;
			// The loop stops at the first denied result, so the SDK dialog is shown once and no
			// success is sent; an empty results array leaves isAllPass true.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					StoveSdk stoveSdk = StoveSdk.getInstance();
					stoveSdk.showNeedPermissionDialog(this);
					isAllPass = false;
					break;
				}
			}
			// The success result carries API ID 11 and an empty request ID, because this request
			// did not come from invoke.
			if( isAllPass && !Stove.isStovePermissionAutoCheck()){
				// 권한 자동 체크가 아닌 경우 결과를 Notify 처리
				StoveNotifier.notifyBaseModel( new BaseResult( 11, "", 0, "Success"));
			}

		}
	}
}
