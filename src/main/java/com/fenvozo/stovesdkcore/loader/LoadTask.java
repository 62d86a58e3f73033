package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

/**
 * One server request. onTask() runs on a worker thread; its result comes back on the main thread
 * through the OnLoadListener. A loadFail() called inside onTask() replaces the success callback,
 * so each request gets exactly one answer. The listener may be null. Started by
 * LoadManager.startLoad, which may be called from any thread.
 */
public abstract class LoadTask<T> extends AsyncTask<Void, Void, T> {

    public interface OnLoadListener<T> {
        void onLoadSuccess(T result);

        void onLoadFail(int errorCode, String message);
    }

    private OnLoadListener<T> listener;

    private boolean isFail = false;
    private int failCode;
    private String failMessage;

    public LoadTask(OnLoadListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread. Returns the result handed to onLoadSuccess, unless loadFail was
     * called.
     */
    public abstract T onTask();

    /**
     * Called inside onTask: the listener then gets onLoadFail(code, msg) instead of
     * onLoadSuccess.
     */
    protected void loadFail(int code, String msg) {
        isFail = true;
        failCode = code;
        failMessage = msg;
    }

    @Override
    protected T doInBackground(Void... params) {
        return onTask();
    }

    @Override
    protected void onPostExecute(T result) {
        LoadManager.finishLoad(this);

        if (listener == null) {
            return;
        }

        if (isFail) {
            listener.onLoadFail(failCode, failMessage);
        } else {
            listener.onLoadSuccess(result);
        }
    }

    @Override
    protected void onCancelled(T result) {
        // A cancelled task answers nothing.
        LoadManager.finishLoad(this);
    }
}
