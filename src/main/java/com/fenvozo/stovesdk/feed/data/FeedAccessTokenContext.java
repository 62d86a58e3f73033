package com.fenvozo.stovesdk.feed.data;

/**
 * The feed (online) access token: the tokens and their lifetime in seconds, plus the expiry date
 * the SDK works out from it (QosFeedUtils.afterSeconds) before storing it.
 */
public class FeedAccessTokenContext {

    private String access_token;
    private String refresh_token;
    private long expire_in;
    private String expireToDateString;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public String getExpireToDateString() {
        return expireToDateString;
    }

    public void setExpireToDateString(String expireToDateString) {
        this.expireToDateString = expireToDateString;
    }
}
