// SKELETON: compile-only placeholder; replace with the real class.
package com.mob;

public class MobSDK {
    public static void init(android.content.Context context) { }
}
