/*
 * Stand-in for the messenger SDK's com.fenvozo.messenger.listener.WorkResultListener (the maker's
 * messenger SDK): the result of one messenger operation, on the main thread.
 */
package com.fenvozo.messenger.listener;

public interface WorkResultListener<T> {

    void onResult(T result);

    void onFail(int errorCode, String errorMsg);
}
