/*
 * Activity that closes itself as soon as it is created, once the base activity's setup in
 * super.onCreate has run. Its own lifecycle code never calls moveToFront.
 */
package com.ixlavik.restaurantassistant.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ixlavik.restaurantassistant.base.FrmBaseActivity;

import java.util.List;

public class notifyActionActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish comes after super.onCreate so the base class setup still runs before the activity
        // closes.
        finish();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void moveToFront() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {


            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(Integer.MAX_VALUE);


            for (int i = 0; i < recentTasks.size(); i++) {
            }
        }
    }
}
