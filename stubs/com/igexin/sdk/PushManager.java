// SKELETON: compile-only placeholder; replace with the real class.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    public static PushManager getInstance() { return instance; }
    public void initialize(Context context, Class<?> service) { }
    public void registerPushIntentService(Context context, Class<?> service) { }
    public String getClientid(Context context) { return ""; }
}
