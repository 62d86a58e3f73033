package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.messenger.MessengerSDK;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.OpenRoomType;
import com.fenvozo.messenger.state.RoomType;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;

import java.util.List;

/**
 * The core's adapter to the messenger SDK: the friends ring screens reach the user's roster and
 * the messenger windows only through here. Results come through the messenger's listeners on the
 * main thread.
 */
public class MessengerBridge {

    private static MessengerBridge instance = null;

    public static synchronized MessengerBridge getInstance() {
        if (instance == null) {
            instance = new MessengerBridge();
        }
        return instance;
    }

    /** Number of friends that came from that link (Facebook id, or the contacts). */
    public void getSocialCount(Context context, SocialType socialType, String id, WorkResultListener<Integer> listener) {
        MessengerSDK.getInstance().getSocialCount(context, socialType, id, listener);
    }

    /** The members that the link (Facebook id, or the user's phone number for the contacts) finds. */
    public void getSocialFriendList(Context context, SocialType socialType, String id, WorkResultListener<List<BaseRosterModel>> listener) {
        MessengerSDK.getInstance().getSocialFriendList(context, socialType, id, listener);
    }

    /** Number of friends of the member. */
    public void searchFriendCount(Context context, String memberNo, WorkResultListener<Integer> listener) {
        MessengerSDK.getInstance().searchFriendCount(context, memberNo, listener);
    }

    /** Tells the messenger the file name of the user's new profile image. */
    public void updateUserPlatformInfo(Context context, WorkResultListener<Boolean> listener, String profileImageFileName) {
        MessengerSDK.getInstance().updateUserPlatformInfo(context, listener, profileImageFileName);
    }

    public void openMessengerMainWindow(Context context, boolean returnSelection, TabState tabState, ViewCloseListener listener) {
        MessengerSDK.getInstance().openMessengerMainWindow(context, returnSelection, tabState, listener);
    }

    public void openMessengerRoomWindow(Context context, long memberNo, RoomType roomType, OpenRoomType openRoomType, ViewCloseListener listener) {
        MessengerSDK.getInstance().openMessengerRoomWindow(context, memberNo, roomType, openRoomType, listener);
    }

    /** The member when on the user's roster, else null. */
    public BaseRosterModel getRosterModel(long memberNo) {
        return MessengerSDK.getInstance().getRosterModel(memberNo);
    }

    public void removeSocialFriend(Context context, long memberNo, WorkResultListener<Boolean> listener) {
        MessengerSDK.getInstance().removeSocialFriend(context, memberNo, listener);
    }

    public void addSocialFriend(Context context, SocialType socialType, long memberNo, WorkResultListener<String> listener) {
        MessengerSDK.getInstance().addSocialFriend(context, socialType, memberNo, listener);
    }

    public void searchMember(Context context, long memberNo, WorkResultListener<BaseRosterModel> listener) {
        MessengerSDK.getInstance().searchMember(context, memberNo, listener);
    }
}
