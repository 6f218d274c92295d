/*
 * Shows a short toast with the given text from any context.
 */
package com.ixlavik.restaurantassistant.myview;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
