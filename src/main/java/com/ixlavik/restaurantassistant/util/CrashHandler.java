// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.util;

public class CrashHandler {
    private static final CrashHandler instance = new CrashHandler();
    public static CrashHandler getInstance() { return instance; }
    public void init() { }
}
