// Stand-in for the Getui push SDK's GTIntentService: passes each message that PushManager.deliver
// starts it with to onReceiveMessageData.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {
    static final String PAYLOAD = "payload";

    public abstract void onReceiveMessageData(Context context, byte[] payload);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(PAYLOAD)) {
            onReceiveMessageData(this, intent.getByteArrayExtra(PAYLOAD));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
