/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.model.BaseRosterModel (the maker's
 * messenger SDK): one member as the signed-in user's roster sees it. It goes through Gson (the
 * project passes it between screens as JSON).
 */
package com.fenvozo.messenger.model;

import java.util.ArrayList;
import java.util.List;

public class BaseRosterModel {

    private long memberNo;
    private String displayName;
    /** "both": friends; "none": blocked; "remove": taken off the roster; null: never on it. */
    private String subscription;
    /** Ids of the games the member plays. */
    private ArrayList<String> gameList;

    public BaseRosterModel(long memberNo, String displayName, String subscription, List<String> gameList) {
        this.memberNo = memberNo;
        this.displayName = displayName;
        this.subscription = subscription;
        this.gameList = gameList != null ? new ArrayList<String>(gameList) : new ArrayList<String>();
    }

    public long getMemberNo() {
        return memberNo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public int getGameCount() {
        return gameList != null ? gameList.size() : 0;
    }

    public ArrayList<String> getGameList() {
        return gameList;
    }

    /** True when this member is a friend of the user myMemberNo (and not that user). */
    public boolean isFriend(String myMemberNo) {
        return "both".equals(subscription) && !String.valueOf(memberNo).equals(myMemberNo);
    }
}
