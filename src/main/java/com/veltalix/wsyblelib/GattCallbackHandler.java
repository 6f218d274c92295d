/*
 * Turns Android GATT callbacks into actions on the owning WsyBleOperatorService. A successful
 * connection sets the service's isConnected flag, broadcasts GATT_CONNECTED and starts service
 * discovery. Discovery then looks up SERVICE_UUID and NOTIFY_UUID and enables notifications
 * through the CCC_UUID descriptor, after which each non-empty characteristic change is broadcast
 * as DATA_AVAILABLE. A non-success connection status, a disconnect or a failed characteristic
 * write calls service.disconnect().
 */
package com.veltalix.wsyblelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.Arrays;

/**
 * 蓝牙服务的回调
 */
final class GattCallbackHandler extends BluetoothGattCallback {
    /**
     * parent 服务实例.
     */
    private WsyBleOperatorService service;

    /**
     * 构造.
     */
    private GattCallbackHandler(WsyBleOperatorService service) {
        super();
        this.service = service;
    }

    /**
     * Package-visible entry point that delegates to the private constructor; the byte argument is
     * ignored.
     */
    GattCallbackHandler(WsyBleOperatorService service, byte unused) {
        this(service);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        service.utility.zeelog(service.logTag, "运行  onCharacteristicChanged", "i");

        super.onCharacteristicChanged(gatt, characteristic);
        byte[] value = characteristic.getValue();
        String text = Arrays.toString(value);

        // An empty value is logged but never broadcast. The payload is the Arrays.toString form,
        // e.g. bytes 1, -2 give "[1, -2]".
        if (value.length > 0) {
            service.broadcastMessage("com.veltalix.DATA_AVAILABLE", text);
        }

        service.utility.zeelog(service.logTag, "Received message  Arrays.toString: " + text,
                "i");
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status) {
        service.utility.zeelog(service.logTag, "onCharacteristicRead received: "
                + status, "d");

        // Reads are only logged: the value is not broadcast, and a failed read leaves the
        // connection up.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.utility.zeelog(service.logTag, "onCharacteristicRead"
                    + characteristic, "i");
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        service.utility.zeelog(service.logTag, "运行 onCharacteristicWrite", "i");
        // Unlike a failed read, a failed write tears the connection down.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.utility.zeelog(service.logTag, "Characteristic written successfully", "i");
        } else {
            // 向设备传递数据失败
            Log.e(service.logTag , "Characteristic write unsuccessful, status: " + status);
            service.disconnect();
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                              int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        service.utility.zeelog(service.logTag, "运行 onConnectionStateChange:status:"
                + status + ":newState:" + newState, "i");

        // Any status other than GATT_SUCCESS disconnects without looking at newState; the
        // GATT_FAILURE branch differs from the general one only by its log line.
        if (status == BluetoothGatt.GATT_FAILURE) {
            service.utility.zeelog(service.logTag, "onConnectionStateChange status =BluetoothGatt.GATT_FAILURE ", "i");
            // BluetoothGatt.GATT_FAILURE 用户连接失败
            service.disconnect();
            return;
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            service.disconnect();
            return;
        }
        // Only CONNECTED and DISCONNECTED are acted on; states such as CONNECTING fall through
        // unchanged. isConnected is set before discovery is requested, so it is already true while
        // onServicesDiscovered is pending.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.isConnected = true;
            service.utility.zeelog(service.logTag, "连接设备成功", "i");
            service.broadcastMessage("com.veltalix.GATT_CONNECTED", "连接成功");
            // discoverServices returns at once; the result arrives later in onServicesDiscovered,
            // where notifications get enabled.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.disconnect();
        }
    }

    @Override
    /**
     * 发现服务后开启特征值通知
     */
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        service.utility.zeelog(service.logTag, "运行onServicesDiscovered", "i");
        // A failed discovery returns without disconnecting, so the link stays up but notifications
        // are never enabled.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        //获取服务
        BluetoothGattService gattService = gatt
                .getService(WsyBleOperatorService.SERVICE_UUID);
        if (null == gattService) {
            Log.e(service.logTag , "service not found   from  onServicesDiscovered");
            return;
        }

        //获取特征值
        BluetoothGattCharacteristic gattCharacteristic = gattService
                .getCharacteristic(WsyBleOperatorService.NOTIFY_UUID);
        if (null == gattCharacteristic) {
            Log.e(service.logTag , "characteristic not found    from  onServicesDiscovered");
            return;
        }

        //设置特征值通知属性
        gatt.setCharacteristicNotification(gattCharacteristic, true);

        //写入描述值
        BluetoothGattDescriptor clientConfig = gattCharacteristic
                .getDescriptor(WsyBleOperatorService.CCC_UUID);
        // Android needs both steps: setCharacteristicNotification only routes notifications
        // locally, while writing ENABLE_NOTIFICATION_VALUE to the configuration descriptor tells
        // the device to send them, which is what drives onCharacteristicChanged.
        clientConfig
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(clientConfig);
    }

}
