package com.ixlavik.restaurantassistant.jsbridge.control;

/**
 * 主题: the title bar colours of the web page screen.
 */
public class BaseThemeControl {
    /**
     * One shared instance. Both colours are 0, fully transparent, until initTheme runs.
     */
    private static final BaseThemeControl instance = new BaseThemeControl();
    /**
     * Title bar background and the colour of its text.
     */
    public int barColor, textColor;

    public static BaseThemeControl getInstance() {
        return instance;
    }

    /**
     * {background, text}: the app's green with white text.
     */
    public static int[] getDefaultThemes() {
        return new int[]{0xFF2E9E3E, 0xFFFFFFFF};
    }

    /**
     * themes needs at least two entries: background first, then text.
     */
    public void initTheme(int[] themes) {
        barColor = themes[0];
        textColor = themes[1];
    }
}
