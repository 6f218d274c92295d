/*
 * Receives BLE scan hits and records each device in two places. The map given at construction is
 * keyed by MAC address, so a device seen again replaces its earlier entry; the address also goes
 * into the service's deviceAddresses.
 */
package com.veltalix.wsyblelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.Map;

/**
 * 扫描回调,按地址记录扫描到的设备
 */
final class ScanResultCollector extends ScanCallback {
    private WsyBleOperatorService service;
    private Map<String, BluetoothDevice> results;

    ScanResultCollector(WsyBleOperatorService service, Map<String, BluetoothDevice> results) {
        this.service = service;
        this.results = results;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        results.put(device.getAddress(), device);
        service.deviceAddresses.add(device.getAddress());
    }
}
