/*
 * Single shared holder of the application context and the resumed activity, created on first
 * getInstance() and filled by setters that other classes call.
 */
package com.android.dazhihui.app;

import android.app.Activity;
import android.content.Context;

/**
 * The running app: its context and the activity in front.
 */
public class AppSession {
    private static AppSession instance;
    private Context context;
    /**
     * Null while no activity is resumed; it keeps the last activity given until
     * setCurrentActivity(null) replaces it.
     */
    private Activity currentActivity;

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    // The application context (set by DzhApplication.onCreate).
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // The resumed activity, null while none is (BaseActivity sets it in onResume, clears it in onPause).
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
