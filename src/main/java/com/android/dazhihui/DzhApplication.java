/*
 * Exposes the running Application through a static getter and hands it to AppSession as the app
 * context at creation; exitApp finishes the app's tasks, then kills its own process.
 */
package com.android.dazhihui;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.android.dazhihui.app.AppSession;

public class DzhApplication extends Application {
    private static DzhApplication instance;

    public static DzhApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppSession gets the context; getInstance() returns null until onCreate has
        // run.
        instance = this;
        AppSession.getInstance().setContext(this);
    }

    // Finishes every activity of the app and ends the process.
    public void exitApp() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        Process.killProcess(Process.myPid());
    }
}
