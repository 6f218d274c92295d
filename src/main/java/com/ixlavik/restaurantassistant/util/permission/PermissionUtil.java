/*
 * Thin wrappers that build and start an AndPermission request for the given permissions from an
 * activity.
 */
package com.ixlavik.restaurantassistant.util.permission;

import android.app.Activity;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

/**
 * 运行时权限申请, on AndPermission.
 */
public class PermissionUtil {

    /**
     * Starts the request and returns at once; the result arrives later through one of the two
     * actions, each given the permission list.
     */
    public static void getPermission(Activity activity, Action granted, Action denied, String... permissions) {
        AndPermission.with(activity).permission(permissions).onGranted(granted).onDenied(denied).start();
    }

    /**
     * Passes no callbacks, so the caller learns nothing of the outcome and has to check the
     * permission itself before use.
     */
    public static void getPermission(Activity activity, String... permissions) {
        AndPermission.with(activity).permission(permissions).start();
    }
}
