/*
 * Performs a login as a LoadTask. The constructor keeps the login type, member id, password and
 * linked account list, and onTask turns them into a LoginEntity posted to the login API. App
 * version, market game id, device info and the stored push id are read when the task runs, not
 * when it is created. Failures of any kind are reported through loadFail with code 39001, and
 * onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginEntity;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class LoginLoader extends LoadTask<LoginResult> {

    private static final String TAG = "LoginLoader";

    private Context mContext;
    private int loginType;
    private String memberId, password;
    private List<FbAccountInfo> fbAccountList;

    /**
     * Constructor
     *
     * @param context
     * @param loginType
     * @param memberId
     * @param password
     * @param fbAccountList
     * @param listener
     */
    public LoginLoader(Context context, int loginType, String memberId, String password,
                       List<FbAccountInfo> fbAccountList, LoadTask.OnLoadListener<LoginResult> listener) {
        super(listener);
        this.mContext = context;
        this.loginType = loginType;
        this.memberId = memberId;
        this.password = password;
        this.fbAccountList = fbAccountList;
    }

    @Override
    public LoginResult onTask() {
        LoginResult result = null;

        try {
            result = login(loginType, memberId, password);
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private LoginResult login(int LoginType, String memberId, String password) {
        StoveLogger.d(TAG, "login()");

        // A fresh entity is built on each run, so running the task again rereads the push id and
        // device info.
        LoginEntity loginEntity = new LoginEntity();
        loginEntity.setGame_version(StoveUtils.getAppVersion(mContext));

        loginEntity.setMember_id(memberId);
        loginEntity.setPassword(password);
        loginEntity.setLogin_type(loginType);
        loginEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        loginEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        loginEntity.setFb_account_list(fbAccountList);
        // A missing push registration ID is sent as "" rather than null.
        String m_GcmRegID = StoveShare.getGCMRegID(mContext);
        if (!StoveUtils.isNull(m_GcmRegID)) {
            loginEntity.setPush_id(m_GcmRegID);
        } else {
            loginEntity.setPush_id("");
        }

        StoveUrlRequest request = new StoveUrlRequest();

        // Unlike the cross-promotion loaders, no language code is passed with this request.
        return (LoginResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGIN, loginEntity, LoginResult.class, false);
    }

}
