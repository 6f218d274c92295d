package com.ixlavik.restaurantassistant.bean;

import android.content.pm.ActivityInfo;

import java.io.Serializable;

/**
 * 快应用页面参数: the page that QuickWebLoader opens and how it shows it.
 */
public class QuickBean implements Serializable {
    /**
     * Travels whole as a Serializable extra, so every field must stay serializable.
     */
    public String pageUrl;
    /**
     * 1 shows the title bar, -1 hides it.
     */
    public int pageStyle = 1;
    /**
     * The close button shows unless this is 0.
     */
    public int isShowClose = 1;
    /**
     * A screen orientation constant of ActivityInfo; unspecified by default.
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Only the page is set. The display fields keep their defaults.
     */
    public QuickBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
