/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.state.SocialType (the maker's messenger
 * SDK): where a friend came from.
 */
package com.fenvozo.messenger.state;

public enum SocialType {
    CONTACT,
    FACEBOOK,
    MESSENGER
}
