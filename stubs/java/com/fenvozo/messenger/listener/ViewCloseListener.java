/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.listener.ViewCloseListener (the maker's
 * messenger SDK, served by no registry): told when a messenger window closes or goes back.
 */
package com.fenvozo.messenger.listener;

import android.view.View;

public interface ViewCloseListener {

    void onClose(View view);

    void onBack(View view);
}
