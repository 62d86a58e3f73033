/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.state.OpenRoomType (the maker's messenger
 * SDK): a room opened from a member's home screen.
 */
package com.fenvozo.messenger.state;

public enum OpenRoomType {
    HomeMode
}
