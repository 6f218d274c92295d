// SKELETON: compile-only placeholder; replace with the real class.
package com.xys.badge_lib;

import android.content.Context;

public class BadgeUtil {
    public static void setBadgeCount(Context context, int count, int icon) { }
    public static void resetBadgeCount(Context context, int icon) { }
}
