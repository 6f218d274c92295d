// Stands in for the Baidu map SDK's SDKInitializer: no map service here, so the calls only let the
// app start run.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
