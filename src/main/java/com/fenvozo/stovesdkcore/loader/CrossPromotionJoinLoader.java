/*
 * Posts a join request for one cross-promotion to the member cross-promotion join API as a
 * LoadTask. The promotion is identified by nickname_no and pm_master_seq. The request carries the
 * device's default language code, and any exception becomes loadFail with code 39001, after which
 * onTask returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CrossPromotionEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Locale;

public class CrossPromotionJoinLoader extends LoadTask<BaseResult> {

    private static final String TAG = "CrossPromotionJoinLoader";

    private Context context;
    private long nickname_no;
    private int pm_master_seq;

    public CrossPromotionJoinLoader(Context context, long nickname_no, int pm_master_seq, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.nickname_no = nickname_no;
        this.pm_master_seq = pm_master_seq;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;

        try {
            result = joinCrossPromotion();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private BaseResult joinCrossPromotion() {
        StoveLogger.d(TAG, "joinCrossPromotion()");

        CrossPromotionEntity crossPromotionEntity = new CrossPromotionEntity();
        crossPromotionEntity.setNickname_no(nickname_no);
        crossPromotionEntity.setPm_master_seq(pm_master_seq);

        StoveUrlRequest request = new StoveUrlRequest();

        // Locale.getDefault().getLanguage() gives the bare language code, for example "ko" on a
        // ko-KR device, not the full tag.
        return (BaseResult) request.requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN, crossPromotionEntity, BaseResult.class, true, Locale.getDefault().getLanguage());
    }
}
