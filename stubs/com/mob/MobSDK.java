// Stands in for MobTech's MobSDK (share SDK start): no service here, init only lets the app run.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
