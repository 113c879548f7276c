/*
 * Runs one-time setup on the app's first start, tracked by a stored flag in Prefs.
 */
package com.syralio.free.activity;

import android.app.Application;

import app.core.AppUtils;
import app.core.Prefs;

public class KoreanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        final Prefs prefs = new Prefs(this);
        if (prefs.getFirst()) {
            // The flag is cleared before setup runs, so a failed setup is not retried on the next
            // start.
            prefs.setFirst(false);
            AppUtils.initialize(this);
        }
    }
}
