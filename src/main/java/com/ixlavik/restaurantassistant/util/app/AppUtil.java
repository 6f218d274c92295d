/*
 * Returns the application singleton, so code without a Context can reach one.
 */
package com.ixlavik.restaurantassistant.util.app;

import com.ixlavik.restaurantassistant.AppApplication;

public class AppUtil {

    public static AppApplication getApplicationContext() {
        return AppApplication.getInstance();
    }
}
