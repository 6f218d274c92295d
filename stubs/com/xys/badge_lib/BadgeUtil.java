// Stands in for badge_lib's BadgeUtil: sets the launcher icon's badge with the launcher badge
// broadcast, naming the app's launcher activity.
package com.xys.badge_lib;

import android.content.Context;
import android.content.Intent;

public class BadgeUtil {
    public static void setBadgeCount(Context context, int count, int icon) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context, int icon) {
        setBadgeCount(context, 0, icon);
    }
}
