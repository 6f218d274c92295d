/*
 * Bound service that owns the Bluetooth LE side. connectDevice starts a scan filtered to one MAC
 * address. stopScan, run early or by a 20-second timeout on the main looper, ends the scan and
 * opens a GATT connection to the first address found. writeData then writes frames to a fixed
 * characteristic of that connection, and status changes go out as local broadcasts through
 * broadcastMessage. onCreate must run first: it creates utility, fetches the manager and adapter,
 * and registers the state receiver that onDestroy unregisters.
 */
package com.veltalix.wsyblelib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class WsyBleOperatorService extends Service {
    String logTag="wsylog1217-1221-1223-1224:WsyBleOperatorService";
    BluetoothManager bluetoothManager;
    boolean isScanning;
    /**
     * Recreated, together with deviceAddresses, at each scan start and handed to
     * ScanResultCollector. stopScan connects only when this map is non-empty.
     */
    Map<String, BluetoothDevice> scanResults;
    ArrayList<String> deviceAddresses;
    WsyBleUtility utility;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice remoteDevice;
    Boolean isConnected;
    private LocalBinder binder = new LocalBinder(this);
    BluetoothAdapter bluetoothAdapter;
    /**
     * 20000 ms, so a scan that nothing stops earlier ends after 20 seconds.
     */
    private int scanTimeoutMs=20000;
    public static UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Bluetooth GATT Client Characteristic Configuration descriptor, 0x2902.
     */
    public static UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static String SERVICE_UUID_TEXT = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static String RX_UUID_TEXT = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static String TX_UUID_TEXT = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static String CCC_UUID_TEXT = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Static, so a single pending timeout is shared by all instances of the service.
     */
    private static Handler timeoutHandler;
    private long startTimeMillis;
    private int connectionState;


    /**
     * 广播自定义
     */
    final void broadcastMessage(String action,String statusMsg) {
        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process; the status text travels in the "msg" extra.
        final Intent intent = new Intent(action);
        intent.putExtra("msg",statusMsg);
        LocalBroadcastManager.getInstance(WsyBleOperatorService.this).sendBroadcast(intent);
    }

    /**
     * Built with this service so it can refresh the adapter fields and call stopScan and
     * broadcastMessage.
     */
    private BroadcastReceiver stateReceiver= new BluetoothStateReceiver(this);
    /**
     * 扫描超时
     */
    final void stopScan( ){
        utility.zeelog(logTag,"运行stopScan","i");
        // With Bluetooth off the scanner is not stopped, but the flags and timeout below are still
        // reset, leaving a clean state for the next connectDevice.
        if (isScanning&&bluetoothAdapter != null && bluetoothAdapter.isEnabled() && leScanner != null) {
            utility.zeelog(logTag,"准备运行scanComplete","i");
            leScanner.stopScan(scanCallback);
            utility.zeelog(logTag,"运行scanComplete","i");
            if (scanResults.isEmpty()) {
                broadcastMessage(WsyBleUtility.GATT_DISCONNECTED,"没有搜索到蓝牙设备，mScanResults为空,请重试");
                utility.zeelog(logTag,"没有搜索到蓝牙设备，mScanResults为空","e");
            }else{
                utility.zeelog(logTag,"准备输出mScanResults","i");
                Iterator<String> iterator= deviceAddresses.iterator();
                // Only the first address is connected; any later ones are ignored.
                if (iterator.hasNext()) {
                    String deviceAddress = iterator.next();
                    utility.zeelog(logTag,"搜索完成，搜索到的设备地址是:"+deviceAddress,"i");
                    // GattCallbackHandler receives this service to report GATT events. connectGatt
                    // is called with autoConnect false, so it makes one direct attempt over LE
                    // transport.
                    GattCallbackHandler gattCallback = new GattCallbackHandler(this, (byte) 0);
                    // Connects the device the scan found, not remoteDevice, which a refused second connect may have replaced.
                    bluetoothGatt  = scanResults.get(deviceAddress).connectGatt(this, false, gattCallback,BluetoothDevice.TRANSPORT_LE);
                    if (bluetoothGatt  == null ){
                        Log.e(logTag,"连接设备失败,connectGatt 为空");
                    }else {
                        utility.zeelog(logTag,"正在连接设备"+deviceAddress,"i");
                    }
                }
            }
        }

        // Cancels the pending timeout when stopScan runs early, so it does not fire again later.
        // The null check covers calls when no scan was started.
        if (timeoutHandler != null){
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        scanCallback = null;
        isScanning = false;
        timeoutHandler = null;
    }
    public final void disconnect( ) {
        // Broadcasts first, then disconnects and closes, which releases the GATT client's
        // resources.
        broadcastMessage(WsyBleUtility.GATT_DISCONNECTED,"断开连接");
        utility.zeelog(logTag,"准备断开,运行disconnectGattServer","e" );
        isConnected=false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
    }
    /**
     * 通过devicemac连接设备
     */
    public final void connectDevice(String device_mac) {
        // Each guard only logs and returns, so receivers get no broadcast for these failures.
        if (bluetoothManager == null) {
            Log.e(logTag, "不支持蓝牙");
            return ;
        }
        if (bluetoothAdapter == null) {
            Log.e(logTag, "不支持蓝牙");
            return ;
        }
        if (device_mac == null){
            Log.e(logTag, "device_mac为空");
            return ;
        }
        remoteDevice = bluetoothAdapter.getRemoteDevice(device_mac);
        if (remoteDevice == null) {
            Log.e(logTag, "getRemoteDevice失败");
            return ;
        }
        //查蓝牙是否已经连接
        connectionState = bluetoothManager.getConnectionState(remoteDevice, BluetoothProfile.GATT);
        utility.zeelog(logTag,"mConnectionState of :"+device_mac+"==="+connectionState,"i");
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            Log.e(logTag, "STATE_CONNECTED蓝牙已经连接,无需再次连接" + device_mac);
            broadcastMessage(WsyBleUtility.GATT_CONNECTED,"STATE_CONNECTED蓝牙已经连接,无需再次连接");
            return ;
        }else{
            // A call while a scan is running is refused with a log only, and the running scan
            // keeps its original target.
            if (isScanning == false){
                List<ScanFilter> filters = new ArrayList<ScanFilter>();
                filters.add(new ScanFilter.Builder().setDeviceAddress(device_mac).build());
                // Low-power mode scans at longer intervals, so the device may take longer to
                // appear within the 20-second window.
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                        .build();
                // Reset only when a scan starts, so a refused second connect keeps the running scan's results.
                deviceAddresses = new ArrayList<String>();
                scanResults = new HashMap<String, BluetoothDevice>();
                scanCallback = new ScanResultCollector(this,scanResults);
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                // The scanner is null while the adapter is switched off.
                if (leScanner == null) {
                    broadcastMessage(WsyBleUtility.GATT_DISCONNECTED,"蓝牙关闭");
                    return ;
                }
                leScanner.startScan(filters, settings, scanCallback);
                isScanning = true;
                timeoutHandler = new Handler(Looper.getMainLooper());
                // The timeout runs stopScan on the main thread, even when connectDevice was called
                // from another thread.
                timeoutHandler.postDelayed(this::stopScan, scanTimeoutMs );
                Log.i(logTag, "蓝牙设备搜索中...");
            }else {
                Log.e(logTag, "蓝牙搜索中,请勿重复操作");
                return ;
            }
        }
    }
    /**
     * 通过蓝牙发送数据
     */
    public final boolean writeData(byte[] data) {
        this.utility.zeelog(logTag,"运行write_bluetooth","i");
        // Returns false without writing when there is no connection yet. It also returns false
        // when the service or write characteristic is not found, for example before service
        // discovery has completed.
        if (bluetoothGatt == null) {
            this.utility.zeelog(logTag,"mGatt not found","e");
            return false;
        }
        BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
        if (service == null) {
            this.utility.zeelog(logTag,"service not found","e");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
        if (characteristic == null) {
            this.utility.zeelog(logTag,"characteristic not found","e");
            return false;
        }
        characteristic.setValue(data);
        // true means the write was started, not that the device received it; the outcome arrives
        // through the GATT callback.
        boolean status = bluetoothGatt.writeCharacteristic(characteristic);
        this.utility.zeelog(logTag,"写入的数据Arrays.toString"+Arrays.toString(data),"i");
        this.utility.zeelog(logTag,"写入状态"+status,"i");
        return status;
    }
    @Override
    public IBinder onBind(Intent intent) {
        utility.zeelog(logTag,"生命周期 WsyBleOperatorService onBind","i");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isConnected = false;
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // The adapter is null on devices without Bluetooth; connectDevice checks for that, and
        // BluetoothStateReceiver fetches it again.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Kept so onDestroy can log the total running time.
        startTimeMillis = System.currentTimeMillis();
        utility = new WsyBleUtility();
        utility.zeelog(logTag,"生命周期 WsyBleOperatorService  onCreate","i");
        // Unregistered in onDestroy, which ties the receiver's life to the service.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        utility.zeelog(logTag,"生命周期  WsyBleOperatorService  onDestroy","e");
        // Releases the scan and its timeout, the GATT connection and the state receiver.
        if (isScanning && bluetoothAdapter.isEnabled() && leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
        isScanning = false;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        unregisterReceiver(stateReceiver);
        // The field is reused to hold the elapsed milliseconds; for example, 3,725,000 ms prints
        // as 01:02:05.
        startTimeMillis = System.currentTimeMillis() - startTimeMillis;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // The elapsed time is a duration, so it is formatted in UTC, not the local zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        utility.zeelog(logTag,"onDestroy:Service 总运行时间:"+formatter.format(startTimeMillis),"e");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        utility.zeelog(logTag,"生命周期 WsyBleOperatorService:onStartCommand","i");
        // START_STICKY asks the system to recreate the service after it is killed, if it was
        // started with startService.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        utility.zeelog(logTag,"生命周期 WsyBleOperatorService onUnbind","i");
        // super returns false, so a later bind does not trigger onRebind.
        return super.onUnbind(intent);
    }
}
