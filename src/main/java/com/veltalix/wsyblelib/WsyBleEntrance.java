/*
 * Entry point for an activity: it binds WsyBleOperatorService on construction, then turns connect
 * requests and device commands into calls on that bound service. Each cuff_ method builds one
 * command frame as a byte array and returns service.writeData's result, or false while no service
 * is bound. connect parks the MAC in pendingMac until binding completes. unbind drops the
 * reference, so later commands return false.
 */
package com.veltalix.wsyblelib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Calendar;

public class WsyBleEntrance {
    String logTag="wsylog1225:WsyBleEntrance";
    WsyBleUtility utility;
    WsyBleOperatorService service;
    String pendingMac;
    private Context context;
    /**
     * Constructed with this object so its callbacks can reach service and pendingMac.
     */
    private ServiceConnection serviceConnection = new WsyBleServiceConnection(this);

    /**
     * 在活动中进行初始化,需要传入activity上下文
     */
    public WsyBleEntrance(Context context) {
        // Binding happens here, so the service field can be used only after the connection
        // callback has filled it in; a connect made before that runs from the callback.
        this.context = context;
        this.utility = new WsyBleUtility();
        Intent bindIntent = new Intent(this.context, WsyBleOperatorService.class);
        this.context.bindService(bindIntent,serviceConnection,Context.BIND_AUTO_CREATE);
    }
    /**
     * 通过devicemac连接设备
     */
    public void connect(String device_mac) {
        //检查蓝牙权限,结果不影响后续连接
        this.utility.checkBluetoothPermission(this.context);
        // Only the latest MAC is kept, so a second call before binding replaces the first.
        if (service == null) {
            pendingMac = device_mac;
            return;
        }
        service.connectDevice(device_mac);
    }

    /**
     * 在活动销毁时解除绑定
     */
    public void unbind() {
        // A second call throws IllegalArgumentException, because the connection is no longer
        // registered with the context.
        context.unbindService(serviceConnection);
        service = null;
    }

    /**
     * 发送寻找设备包
     */
    public boolean cuff_find( ){
        //AB 00 03 FF 71 80 寻找设备
        byte[] data = {(byte) 0xAB, (byte) 0x00, (byte) 0x03, (byte) 0xFF, (byte) 0x71,
                (byte) 0x80,
        };
        return service != null && service.writeData(data);
    }

    /**
     * 同步系统时间
     */
    public  boolean cuff_setTimeSync() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        //AB 00 0B FF 93 80 00 + 年(2字节) 月 日 时 分 秒
        byte[] data = {(byte) 0xAB, (byte) 0x00, (byte) 0x0B, (byte) 0xFF, (byte) 0x93,
                (byte) 0x80, (byte) 0x00, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF), (byte) month,
                (byte) date, (byte) h, (byte) m, (byte) s};
        // The frame is 14 bytes: the year fills two bytes, high byte first, and month, day, hour,
        // minute and second take one byte each.
        return service != null && service.writeData(data);
    }

    /**
     * 智能提醒
     */
    public boolean cuff_smartWarnInfo(String text) {
        byte[] textBytes = text.getBytes();
        // The third byte is 5 plus the text's byte count, and getBytes uses the platform default
        // charset. For example, a 4-byte text puts 9 there and yields a 12-byte frame.
        byte[] warnData = {(byte) 0xAB, (byte) 0x00, (byte) (5 + textBytes.length), (byte) 0xFF, (byte) 0x72,
                (byte) 0x80,
                (byte) 0x03,//智能提醒固定为03
                (byte) 0x02,//定时提醒固定为02
        };
        // The frame is the 8 header bytes followed by the text bytes.
        byte[] data = new byte[8 + textBytes.length];
        System.arraycopy(warnData, 0, data, 0, 8);//拷贝warnData 的前8个byte
        System.arraycopy(textBytes, 0, data, 8, textBytes.length); //拷贝text 的1-textBytes.length个byte
        return service != null && service.writeData(data);
    }

    /**
     * 发送同步数据
     */
    public boolean cuff_syncData(long time){
        // The start time is sent to the minute, with the year as an offset from 2000 in one byte,
        // giving a 12-byte frame.
        CuffDateTime startTime = new CuffDateTime(time);
        byte[] data = {
                (byte) 0xAB, (byte) 0x00, (byte) 0x09, (byte) 0xFF, (byte) 0x51,
                (byte) 0x80, (byte) 0x00, (byte) (startTime.year - 2000), (byte) startTime.month,
                (byte) startTime.day, (byte) startTime.hour, (byte) startTime.minute
        };
        return service != null && service.writeData(data);
    }

}
