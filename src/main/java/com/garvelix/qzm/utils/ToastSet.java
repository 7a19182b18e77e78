/*
 * Shows a short Toast with a string resource's text; Util.isNetAvailable uses it.
 */
package com.garvelix.qzm.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastSet {

    public static void showText(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
