/*
 * Lets a client in the same process reach the running WsyBleOperatorService: the connection casts
 * the IBinder back and calls getService.
 */
package com.veltalix.wsyblelib;

import android.os.Binder;

/**
 * onBind 返回的 Binder,用于取回服务实例
 */
final class LocalBinder extends Binder {
    private WsyBleOperatorService service;

    LocalBinder(WsyBleOperatorService service) {
        this.service = service;
    }

    WsyBleOperatorService getService() {
        return service;
    }
}
