/*
 * Stand-in for Baidu Mobile Statistics (an analytics service that can't be had here): it does
 * nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void start(Context context) {
    }
}
