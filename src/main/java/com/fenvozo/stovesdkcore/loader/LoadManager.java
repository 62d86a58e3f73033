package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

/**
 * Starts LoadTasks and keeps the ones still running, so that a screen going away can cancel them
 * before their answers reach it.
 */
public class LoadManager {

    private static final String TAG = "LoadManager";

    private static final ArrayList<LoadTask<?>> taskList = new ArrayList<LoadTask<?>>();

    /**
     * Starts the task on the worker pool; its answer comes on the main thread.
     */
    public static void startLoad(LoadTask<?> task) {
        StoveLogger.d(TAG, "startLoad() : " + task.getClass().getSimpleName());
        synchronized (taskList) {
            taskList.add(task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels every task still running. Their listeners get no answer.
     */
    public static void cancel() {
        ArrayList<LoadTask<?>> tasks;
        synchronized (taskList) {
            tasks = new ArrayList<LoadTask<?>>(taskList);
            taskList.clear();
        }
        StoveLogger.d(TAG, "cancel() : " + tasks.size());
        for (LoadTask<?> task : tasks) {
            task.cancel(true);
        }
    }

    static void finishLoad(LoadTask<?> task) {
        synchronized (taskList) {
            taskList.remove(task);
        }
    }
}
