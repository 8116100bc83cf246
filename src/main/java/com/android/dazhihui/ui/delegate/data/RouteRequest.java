/*
 * Carries the origin Activity, the Intent to send and the jump kind to ActivityRouter.route, which
 * reads these package-private fields directly.
 */
package com.android.dazhihui.ui.delegate.data;

import android.app.Activity;
import android.content.Intent;

/**
 * A jump for ActivityRouter: from which screen, the Intent with its extras, and the kind of jump
 * (KIND_TAB = to a tab of the main screen, the tab id in the extra "TAB_ID").
 */
public class RouteRequest {
    /**
     * The only kind route handles specially; any other value sends the Intent as given.
     */
    public static final int KIND_TAB = 2;

    final Activity from;
    final Intent intent;
    final int kind;

    public RouteRequest(Activity from, Intent intent, int kind) {
        this.from = from;
        this.intent = intent;
        this.kind = kind;
    }
}
