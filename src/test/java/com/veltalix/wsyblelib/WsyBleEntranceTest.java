/*
 * Tests WsyBleEntrance connecting to a BLE device through WsyBleOperatorService under Robolectric,
 * with the adapter enabled and the activity's bind to the service answered by the real service's
 * binder. A receiver collects the service's local broadcasts for connect, disconnect and data as
 * "ACTION msg" strings. The connect helper queues a scan result, calls connect and idles the main
 * looper 20 s until a GATT appears. It then adds a service with a write and a notify
 * characteristic and simulates a successful connection. Tests cover command packet bytes,
 * notifications, failures, Bluetooth turning off, and teardown on destroy.
 */
package com.veltalix.wsyblelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsyBleEntranceTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    BluetoothDevice device = adapter.getRemoteDevice(MAC);
    List<String> got = new ArrayList<>();
    WsyBleEntrance entrance;
    AppCompatActivity activity;
    WsyBleOperatorService service;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic write, notify;

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        service = Robolectric.setupService(WsyBleOperatorService.class);
        // Makes binding to WsyBleOperatorService from the activity return this service's binder,
        // so the entrance drives the same instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, WsyBleOperatorService.class),
                new ComponentName(activity, WsyBleOperatorService.class), service.onBind(null));
        IntentFilter filter = new IntentFilter(WsyBleUtility.GATT_CONNECTED);
        filter.addAction(WsyBleUtility.GATT_DISCONNECTED);
        filter.addAction(WsyBleUtility.DATA_AVAILABLE);
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Drops the first 13 characters of the action, so entries read like
                // "GATT_CONNECTED 连接成功" in the assertions.
                got.add(i.getAction().substring(13) + " " + i.getStringExtra("msg"));
            }
        }, filter);
        entrance = new WsyBleEntrance(activity);
        // Runs the posted work from construction, such as the service connection, before a test
        // begins.
        idle(0);
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void connect() {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, 0, 0));
        entrance.connect(MAC);
        // No GATT exists after 19 s and one does after 20 s, so the connection starts only when
        // the 20-second scan ends.
        idle(19);
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
        idle(1);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService s = new BluetoothGattService(WsyBleOperatorService.SERVICE_UUID, 0);
        write = new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // The notify characteristic carries a CCC descriptor, which the service writes to when it
        // enables notifications.
        notify = new BluetoothGattCharacteristic(WsyBleOperatorService.NOTIFY_UUID, 0, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(WsyBleOperatorService.CCC_UUID, 0));
        s.addCharacteristic(write);
        s.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(s);
        // The simulated connection lets the service discover the added service; idle(0) then runs
        // the callbacks it posted.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
    }

    @Test
    public void connectScansThenConnectsAndEnablesNotifications() {
        connect();
        assertEquals(Arrays.asList("GATT_CONNECTED 连接成功"), got);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void connectToConnectedDeviceOrNothingFound() {
        // An already connected device is answered at once with a message. The second connect, to a
        // device with no scan result, ends after the 20-second scan with a disconnect message.
        shadowOf(app.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        entrance.connect(MAC);
        entrance.connect("AA:BB:CC:DD:EE:02");
        idle(0);
        assertEquals("GATT_CONNECTED STATE_CONNECTED蓝牙已经连接,无需再次连接", got.get(0));
        assertEquals(1, got.size());
        idle(20);
        assertEquals("GATT_DISCONNECTED 没有搜索到蓝牙设备，mScanResults为空,请重试", got.get(1));
    }

    @Test
    public void secondConnectDuringScanIsRefused() {
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, 0, 0));
        entrance.connect(MAC);
        // Issued while the first scan is still running; only the first device ever gets a GATT.
        entrance.connect(other.getAddress());
        idle(20);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
    }

    @Test
    public void commandsWriteTheirPackets() {
        // Every command returns false before a connection exists.
        assertFalse(entrance.cuff_find() || entrance.cuff_setTimeSync() || entrance.cuff_smartWarnInfo("hi")
                || entrance.cuff_syncData(0));
        connect();
        assertTrue(entrance.cuff_find());
        // Each packet starts 0xAB, 0, then a length equal to the total minus 3: here 6 - 3 = 3,
        // for sync 12 - 3 = 9, for the warning 10 - 3 = 7.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0, 3, -1, 0x71, (byte) 0x80}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(entrance.cuff_syncData(new GregorianCalendar(2021, Calendar.DECEMBER, 4, 5, 6).getTimeInMillis()));
        // The time 2021-12-04 05:06 is encoded as 21, 12, 4, 5, 6, so the year is taken minus 2000
        // and the month counts from 1.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0, 9, -1, 0x51, (byte) 0x80, 0, 21, 12, 4, 5, 6},
                shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(entrance.cuff_smartWarnInfo("hi"));
        // The 2 before the text is the length of "hi", followed by its characters.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0, 7, -1, 0x72, (byte) 0x80, 3, 2, 'h', 'i'},
                shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void notificationsAndFailedWriteAreBroadcast() {
        connect();
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // The empty value produces no broadcast. The others are sent in Arrays.toString form.
        for (byte[] value : new byte[][] {{1, -2}, {}, {5}}) {
            notify.setValue(value);
            callback.onCharacteristicChanged(gatt, notify);
        }
        // A failed write is broadcast as a disconnect and closes the GATT.
        callback.onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_FAILURE);
        idle(0);
        assertEquals(Arrays.asList("GATT_CONNECTED 连接成功", "DATA_AVAILABLE [1, -2]", "DATA_AVAILABLE [5]",
                "GATT_DISCONNECTED 断开连接"), got);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void failedConnectionAndDisconnectAreBroadcast() {
        connect();
        got.clear();
        // A failure status, status 133, and a clean disconnect each produce one disconnect
        // broadcast, three in all.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_CONNECTED);
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_CONNECTED);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertEquals(Collections.nCopies(3, "GATT_DISCONNECTED 断开连接"), got);
    }

    @Test
    public void bluetoothOffEndsScan() {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, 0, 0));
        entrance.connect(MAC);
        // Turning Bluetooth off mid-scan ends the scan with the "蓝牙关闭" message, and no GATT is
        // ever made.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        idle(20);
        assertEquals(Arrays.asList("GATT_DISCONNECTED 蓝牙关闭"), got);
        assertFalse(entrance.service.isScanning);
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void connectAndCommandsBeforeBind() {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, 0, 0));
        // Built without idling, so the service is not yet bound: commands fail, yet the connect
        // still leads to a GATT once the looper runs.
        entrance = new WsyBleEntrance(activity);
        assertFalse(entrance.cuff_find());
        entrance.connect(MAC);
        idle(20);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void connectWithBluetoothOff() {
        shadowOf(adapter).setEnabled(false);
        // With the adapter off and BLE scanning not always available, connect only reports "蓝牙关闭".
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        entrance.connect(MAC);
        idle(20);
        assertEquals(Arrays.asList("GATT_DISCONNECTED 蓝牙关闭"), got);
    }

    @Test
    public void destroyReleasesScanGattAndReceiver() {
        connect();
        got.clear();
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, 0, 0));
        entrance.connect(other.getAddress());
        // Destroy stops the pending scan and closes the GATT. The connect to the other device
        // never happens, and a later STATE_OFF broadcast produces nothing.
        service.onDestroy();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(shadowOf(gatt).isClosed());
        idle(20);
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        idle(0);
        assertEquals(Collections.emptyList(), got);
    }
}
