// SKELETON: compile-only placeholder; replace with the real class.
package com.igexin.sdk;

public class PushService extends android.app.Service {
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) { return null; }
}
