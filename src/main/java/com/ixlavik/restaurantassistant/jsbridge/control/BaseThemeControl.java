// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.jsbridge.control;

public class BaseThemeControl {
    private static final BaseThemeControl instance = new BaseThemeControl();
    public static BaseThemeControl getInstance() { return instance; }
    public static int[] getDefaultThemes() { return new int[0]; }
    public void initTheme(int[] themes) { }
}
