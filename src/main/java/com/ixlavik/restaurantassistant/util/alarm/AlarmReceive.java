// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.util.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { }
}
