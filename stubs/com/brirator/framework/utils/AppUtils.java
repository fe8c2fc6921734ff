/*
 * Stand-in for the framework host's app helpers (com.brirator.framework, not in this repository).
 */
package com.brirator.framework.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class AppUtils {
    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
