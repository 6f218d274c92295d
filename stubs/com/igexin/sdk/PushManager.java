// Stand-in for the Getui push SDK's PushManager (push server not available): starts the push
// service, remembers the intent service and hands it the messages given to deliver().
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<?> intentService;

    public static PushManager getInstance() { return instance; }

    public void initialize(Context context, Class<?> service) {
        context.startService(new Intent(context, service));
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
    }

    /** Made once per install and kept in the stand-in's own preferences. */
    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            // Unlike Getui, whose push server assigns the client id, this one is made locally at
            // random.
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).commit();
        }
        return cid;
    }

    /** The push server's part: hands a message payload to the registered intent service. */
    public void deliver(Context context, byte[] payload) {
        if (intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.PAYLOAD, payload));
        }
    }
}
