/*
 * Completes the Intent carried by a RouteRequest. For KIND_TAB it targets the app's launcher
 * activity and adds flags so an existing instance of that screen is reused; every other kind
 * returns the Intent untouched.
 */
package com.android.dazhihui.ui.delegate.data;

import android.app.Activity;
import android.content.Intent;

/**
 * Fills the Intent of a jump so that startActivity opens its target.
 */
public class ActivityRouter {

    /**
     * KIND_TAB：目标为主界面（应用的启动界面），回到已有的主界面并切到"TAB_ID"页
     */
    public static Intent route(RouteRequest request) {
        // The request's own Intent is changed in place and returned, not copied.
        Intent intent = request.intent;
        if (request.kind == RouteRequest.KIND_TAB) {
            Activity from = request.from;
            intent.setComponent(from.getPackageManager()
                    .getLaunchIntentForPackage(from.getPackageName()).getComponent());
            // CLEAR_TOP with SINGLE_TOP closes the screens above the main screen and delivers this
            // Intent to the running instance instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
