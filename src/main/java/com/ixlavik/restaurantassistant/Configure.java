/*
 * Holds app-wide settings as public static values that any class can read or change at runtime.
 * AppApplication.getYYBChannelID forwards to the method here.
 */
package com.ixlavik.restaurantassistant;

public class Configure {

    public static String USER_AGENT = "";

    //启动页是否显示
    public static boolean ifHaveWelcome = true;

    //是否跳过启动页显示
    public static int welcomeCount = 1;

    //自定义导航栏是否显示
    public static boolean ifHaveNbBar = true;


    //请求的url, 后台所在的地址(可指向本机的后台)
    public static String requestUrl = "https://www.baidu.com/";

    /**
     * 请求的url
     */
    public static String getRequestUrl() {
        return requestUrl;
    }

    /**
     * 请求后台的url
     */
    public static String getServerUrl() {
        // Returns a fixed address written into the code, independent of requestUrl, so changing
        // requestUrl does not affect it.
        return "https://server.example/wsy_pub/web/index.php?m=app_index&a=index&customer_id=YOUR_CUSTOMER_ID";
    }

    /**
     * 设置应用宝渠道号
     */
    public static String getYYBChannelID() {
        // 如果了引入一个应该宝渠道，需要返回渠道号
        return "";
    }

    //是否加载本地html页面
    public static boolean ifLocalWeb = false;
}
