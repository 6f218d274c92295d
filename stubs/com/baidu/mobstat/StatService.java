// SKELETON: compile-only placeholder; replace with the real class.
package com.baidu.mobstat;

public class StatService {
    public static void start(android.content.Context context) { }
}
