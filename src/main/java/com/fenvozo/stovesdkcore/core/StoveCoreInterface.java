package com.fenvozo.stovesdkcore.core;

/**
 * Callbacks of StoveCore's internal jobs.
 */
public interface StoveCoreInterface {

    /**
     * Answer of StoveCore.refreshAccessToken. errorCode 0 with a non-empty oauthToken means the
     * new access token is stored; a load failure passes a null token.
     */
    interface OnRefreshAccessTokenCallback {
        void onComplete(int errorCode, String message, String oauthToken);
    }
}
