// SKELETON: compile-only placeholder; replace with the real class.
package com.baidu.mapapi;

public class SDKInitializer {
    public static void initialize(android.content.Context context) { }
    public static void setCoordType(CoordType type) { }
}
