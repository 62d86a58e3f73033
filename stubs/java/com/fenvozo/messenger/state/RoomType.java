/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.state.RoomType (the maker's messenger
 * SDK): a chat room with one member.
 */
package com.fenvozo.messenger.state;

public enum RoomType {
    Single
}
