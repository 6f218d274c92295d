/*
 * Reacts to system Bluetooth on/off broadcasts for the WsyBleOperatorService that registers it.
 * When the adapter turns off, it broadcasts GATT_DISCONNECTED and ends any running scan, reading
 * and writing the service's package-private fields directly.
 */
package com.veltalix.wsyblelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
监听蓝牙开关状态,蓝牙关闭时发送断开广播
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    private WsyBleOperatorService service;

    BluetoothStateReceiver(WsyBleOperatorService service) {

        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            // Fetches the adapter again when the service has none, so later service calls see it.
            if (service.bluetoothAdapter == null){
                //This piece of code shall re-initialize necessary bluetooth related objects
                service.bluetoothManager = (BluetoothManager)service.getSystemService(Context.BLUETOOTH_SERVICE);
                service.bluetoothAdapter = service.bluetoothManager.getAdapter();
            }
            // An intent without EXTRA_STATE defaults to STATE_OFF and is handled as a switch-off.
            int bluetooth_state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_OFF);
            if (bluetooth_state==BluetoothAdapter.STATE_OFF){
                service.broadcastMessage(WsyBleUtility.GATT_DISCONNECTED,"蓝牙关闭");
                Log.e(service.logTag, "蓝牙关闭");
                // With the adapter off, stopScan skips stopping the scanner but still clears
                // isScanning and cancels the timeout.
                if (service.isScanning){
                   service.stopScan();
                }
            }else  if (bluetooth_state==BluetoothAdapter.STATE_ON){
                Log.e(service.logTag, "蓝牙打开");
            }
        }

    }
}
