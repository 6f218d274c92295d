package com.ixlavik.restaurantassistant.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class RuntimeUtil {

    /**
     * The installed version code, 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads the app's own package. Flags 0 asks for no extra info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
