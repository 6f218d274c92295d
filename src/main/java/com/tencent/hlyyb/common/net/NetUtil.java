package com.tencent.hlyyb.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network as ConnectivityManager tells it, once the app has called init. */
public final class NetUtil {
    /** Id of the active network at the last refresh; "" for none or not known. */
    public static volatile String networkId = "";
    /** ConnectivityManager type of that network, -1 for none. */
    public static volatile int netType = -1;
    private static Context context;

    public static void init(Context context) {
        // The application context is kept, so a passed Activity is not held by this static field.
        NetUtil.context = context.getApplicationContext();
        refresh();
    }

    public static void refresh() {
        NetworkInfo info = activeInfo();
        netType = info == null ? -1 : info.getType();
        // Extra info is part of the id, so changing networks of the same type still gives a new
        // id.
        networkId = info == null ? "" : info.getTypeName() + (info.getExtraInfo() == null ? "" : "_" + info.getExtraInfo());
    }

    /** Before init there is no telling, and the answer is true. */
    public static boolean hasNetwork() {
        // Code that runs before init is never held back by a network check.
        return context == null || activeInfo() != null;
    }

    private static NetworkInfo activeInfo() {
        if (context == null) {
            return null;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }
}
