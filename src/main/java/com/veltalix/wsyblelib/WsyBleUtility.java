/*
 * Shared helpers for the library: action names for the local broadcasts, a check that Bluetooth is
 * on and fine location is granted, and zeelog. zeelog writes to the Android log only while
 * is_debug_enabled is true. checkBluetoothPermission may open a system request and returns false
 * until both conditions hold.
 */
package com.veltalix.wsyblelib;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class WsyBleUtility {
    private String logTag="wsylog1223:WsyBleUtility";
    /**
     * Starts false, and zeelog prints nothing while it stays false.
     */
    private Boolean is_debug_enabled=false;
    /**
     * Set from the context on each check, so both requests go to that activity.
     */
    private AppCompatActivity activity;
    //定义所有的action
    public static final String GATT_CONNECTED="com.veltalix.GATT_CONNECTED";
    public static final String GATT_DISCONNECTED = "com.veltalix.GATT_DISCONNECTED";
    public static final String DATA_AVAILABLE = "com.veltalix.DATA_AVAILABLE";

    public WsyBleUtility(){}
    /*
检查蓝牙权限，如果没有权限，就返回false
 */
    public boolean checkBluetoothPermission(Context context ) {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) context;
        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 returns to the activity's onActivityResult once the user answers;
            // this method returns false at once without waiting.
            activity.startActivityForResult(enableBtIntent, 1);
            zeelog(logTag, "Requested user enables Bluetooth. Try starting the scan again.","e");
            return false;
        }
        // check permission
        int hasPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 returns through the activity's onRequestPermissionsResult.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return false;
        }
        //已经拥有权限
        return true;
    }
    public void zeelog(String TAG, String msg,String level){
        if (is_debug_enabled==true) {
            int severity;
            // Maps the level letter to a Log priority. Any other letter yields -1, which the
            // second switch logs at error level.
            switch (level){
                case "v":
                    severity=Log.VERBOSE;
                    break;
                case "d":
                    severity=Log.DEBUG;
                    break;
                case "i":
                    severity=Log.INFO;
                    break;
                case "w":
                    severity=Log.WARN;
                    break;
                case "e":
                    severity=Log.ERROR;
                    break;
                default:
                    severity = -1;
                    break;
            }
            switch (severity){
                case Log.VERBOSE:
                    Log.v(TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, msg);
                    break;
                default:
                    Log.e(TAG, msg);
                    break;
            }
        }
    }
}
