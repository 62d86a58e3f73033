/*
 * Sends an account sign-up request as a LoadTask. The constructor only stores the join type,
 * credentials, user info, fbAccountList and agreed terms. onTask builds a JoinEntity from these
 * plus the app version, market game id, device info, stored push id and stored referrer, then
 * posts it to the join API. An exception while building or sending is reported through loadFail
 * with code 39001, and onTask returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinEntity;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class JoinLoader extends LoadTask<JoinResult> {

    private static final String TAG = "JoinLoader";

    private Context mContext;
    private int joinType;
    private String memberId, password;
    private UserInfo userInfo;
    private List<FbAccountInfo> fbAccountList;
    private List<TermAgreeModel> termsList;

    /**
     * Constructor
     *
     * @param context
     * @param joinType
     * @param memberId
     * @param password
     * @param userInfo
     * @param fbAccountList
     * @param termsList
     * @param listener
     */
    public JoinLoader(Context context, int joinType, String memberId, String password,
                      UserInfo userInfo, List<FbAccountInfo> fbAccountList, List<TermAgreeModel> termsList, OnLoadListener<JoinResult> listener) {
        super(listener);
        this.mContext = context;
        this.joinType = joinType;
        this.memberId = memberId;
        this.password = password;
        this.userInfo = userInfo;
        this.fbAccountList = fbAccountList;
        this.termsList = termsList;
    }

    @Override
    public JoinResult onTask() {
        JoinResult result = null;

        try {
            result = join();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private JoinResult join() {
        StoveLogger.d(TAG, "join()");

        JoinEntity joinEntity = new JoinEntity();
        joinEntity.setJoin_type(joinType);
        joinEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        joinEntity.setGame_version(StoveUtils.getAppVersion(mContext));
        joinEntity.setMember_id(memberId);
        joinEntity.setPassword(password);
        joinEntity.setUser_info(userInfo);
        joinEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        joinEntity.setTerms_list(termsList);
        joinEntity.setFb_account_list(fbAccountList);

        // A missing push registration ID is sent as "" rather than null.
        String m_GcmRegID = StoveShare.getGCMRegID(mContext);
        if (!StoveUtils.isNull(m_GcmRegID)) {
            joinEntity.setPush_id(m_GcmRegID);
        } else {
            joinEntity.setPush_id("");
        }

        // The referrer read from StoveShare is passed on as read, with no null check.
        joinEntity.setReferrer(StoveShare.getReferrerInfo(mContext));

        StoveUrlRequest request = new StoveUrlRequest();

        return (JoinResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_JOIN, joinEntity, JoinResult.class, false);
    }
}
