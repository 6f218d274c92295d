/*
 * Links WsyBleEntrance to the bound service. On connect it stores the instance and runs any
 * connect that was asked for earlier through pendingMac; on disconnect it clears the reference, so
 * entrance code sees null.
 */
package com.veltalix.wsyblelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定服务后把服务实例交给 WsyBleEntrance,服务断开时清空
 */
final class WsyBleServiceConnection implements ServiceConnection {
    private WsyBleEntrance entrance;

    WsyBleServiceConnection(WsyBleEntrance entrance) {
        this.entrance = entrance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        entrance.service = ((LocalBinder) binder).getService();
        // 绑定前调用的 connect 在此执行
        if (entrance.pendingMac != null) {
            entrance.service.connectDevice(entrance.pendingMac);
            // Cleared after use so that a later reconnect of the service does not connect the same
            // device again.
            entrance.pendingMac = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        entrance.service = null;
    }
}
