/*
 * Defines Bluetooth result codes as public constants, each paired with a short message string: 0
 * means ok, and failure codes run from 10000 to 10009 in steps of one.
 */
package com.ixlavik.restaurantassistant.util.device;

public class BluetoothErrCode {
    /**
     * Code 0 is the only success value, so callers can test for success with a single comparison
     * against it.
     */
    public final static int ERROR_0 = 0;
    public final static String ERROR_0_MSG = "ok";
    /**
     * Each code's text sits in the _MSG constant with the same number, for example ERROR_10003
     * with "connection fail"; there is no lookup method.
     */
    public final static int ERROR_10000 = 10000;
    public final static String ERROR_10000_MSG = "not init";
    public final static int ERROR_10001 = 10001;
    public final static String ERROR_10001_MSG = "not available";
    public final static int ERROR_10002 = 10002;
    public final static String ERROR_10002_MSG = "no device";
    public final static int ERROR_10003 = 10003;
    public final static String ERROR_10003_MSG = "connection fail";
    public final static int ERROR_10004 = 10004;
    public final static String ERROR_10004_MSG = "no service";
    public final static int ERROR_10005 = 10005;
    public final static String ERROR_10005_MSG = "no characteristic";
    public final static int ERROR_10006 = 10006;
    public final static String ERROR_10006_MSG = "no connection";
    public final static int ERROR_10007 = 10007;
    public final static String ERROR_10007_MSG = "property not support";
    public final static int ERROR_10008 = 10008;
    public final static String ERROR_10008_MSG = "system error";
    public final static int ERROR_10009 = 10009;
    public final static String ERROR_10009_MSG = "system not support";
}
