/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.state.TabState (the maker's messenger
 * SDK): the tab the messenger's main window opens on, carried as a number in intents.
 */
package com.fenvozo.messenger.state;

public enum TabState {
    Friend(0);

    private final int number;

    TabState(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /** The tab with this number; an unknown number opens the first tab. */
    public static TabState get(int number) {
        for (TabState tab : values()) {
            if (tab.number == number) {
                return tab;
            }
        }
        return Friend;
    }
}
