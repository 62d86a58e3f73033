package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.RegisterEntity;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Turns the logged-in account (a guest) into a member of another join type by posting the new
 * credentials, with the access token in the header. The answer carries the new session, like a
 * login.
 */
public class RegisterLoader extends LoadTask<RegisterResult> {

    private static final String TAG = "RegisterLoader";

    private Context mContext;
    private int prevJoinType, joinType;
    private String memberId, password;
    private UserInfo userInfo;

    /**
     * Constructor
     *
     * @param context
     * @param prevJoinType
     * @param joinType
     * @param memberId
     * @param password
     * @param userInfo
     * @param listener
     */
    public RegisterLoader(Context context, int prevJoinType, int joinType, String memberId, String password,
                          UserInfo userInfo, OnLoadListener<RegisterResult> listener) {
        super(listener);
        this.mContext = context;
        this.prevJoinType = prevJoinType;
        this.joinType = joinType;
        this.memberId = memberId;
        this.password = password;
        this.userInfo = userInfo;
    }

    @Override
    public RegisterResult onTask() {
        RegisterResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = register();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private RegisterResult register() {
        StoveLogger.d(TAG, "register()");

        RegisterEntity registerEntity = new RegisterEntity();
        registerEntity.setPrev_join_type(prevJoinType);
        registerEntity.setJoin_type(joinType);
        registerEntity.setMember_id(memberId);
        registerEntity.setPassword(password);
        registerEntity.setUser_info(userInfo);
        registerEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        registerEntity.setGame_version(StoveUtils.getAppVersion(mContext));
        registerEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));

        StoveUrlRequest request = new StoveUrlRequest();

        return (RegisterResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER, registerEntity, RegisterResult.class, true);
    }
}
