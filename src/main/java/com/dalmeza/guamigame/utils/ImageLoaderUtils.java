/*
 * Decides whether a load tied to a context may go ahead. It returns false only when the context,
 * or a ContextWrapper's direct base context, is an Activity that is finishing or destroyed. All
 * other contexts pass.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is unwrapped, so an Activity nested deeper passes
            // unchecked.
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
                return !isDestroy(activity);
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (null == activity) return true;
        // Activity.isDestroyed requires API 17 or higher.
        return activity.isFinishing() || activity.isDestroyed();
    }
}
