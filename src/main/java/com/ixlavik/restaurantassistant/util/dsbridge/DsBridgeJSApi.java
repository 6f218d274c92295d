/*
 * Lets page script in a WebView open a URL through the Alibaba Baichuan trade SDK, launched from
 * the held Activity in native open mode. Both overloads build the same request: an extra-params
 * map with one isv_code entry, a page built from the URL, and show params. They then call
 * AlibcTrade.show with a callback that only logs the outcome. Only the String overload carries
 * @JavascriptInterface, and nothing is returned to the caller.
 */
package com.ixlavik.restaurantassistant.util.dsbridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.HashMap;
import java.util.Map;

/**
 * Js Api接口
 */

public class DsBridgeJSApi {
    /**
     * The constructor sets this once, and it is the context Activity passed to every
     * AlibcTrade.show call.
     */
    private Activity activity;

    public DsBridgeJSApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * For Java callers only: opens the string form of any value. It is not offered to script, since
     * the WebView bridge would pick it before the String overload and hand it a script string as null.
     */
    public void MHNavigationTBNative(Object url) {
        Log.i("-----------", "Object");
        Map exParams = new HashMap();

        exParams.put("isv_code", "appisvcode");

        // toString makes any object usable as the page address, and a null url throws
        // NullPointerException here, before the SDK is reached.
        AlibcPage alibcPage = new AlibcPage(url.toString());

        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        // The callback only writes to the log, so Java callers get no success or failure result
        // back.
        AlibcTrade.show(activity, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                //交易成功
                Log.i("---------AlibcTradeSDK", "onTradeSuccess");
            }

            @Override
            public void onFailure(int code, String msg) {
                //交易失败
                Log.i("---------AlibcTradeSDK", "onFailure");
                // Appending to an empty string turns the int code and a possibly null msg into
                // printable text, and a null msg logs as "null".
                Log.i("---------AlibcTradeSDK", code + "");
                Log.i("---------AlibcTradeSDK", msg + "");
            }
        });
    }

    /**
     * This annotation exposes the method to script through the WebView bridge, so page code calls
     * this overload.
     */
    @JavascriptInterface
    public void MHNavigationTBNative(String url) {
        Log.i("-----------", "String");
        Map exParams = new HashMap();

        exParams.put("isv_code", "appisvcode");
        // A null url from script throws NullPointerException at this toString call, so no page
        // opens.
        AlibcPage alibcPage = new AlibcPage(url.toString());
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        // Script never learns whether the page opened, because the outcome goes only to logcat.
        AlibcTrade.show(activity, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                //交易成功
                Log.i("---------AlibcTradeSDK", "onTradeSuccess");
            }

            @Override
            public void onFailure(int code, String msg) {
                //交易失败
                Log.i("---------AlibcTradeSDK", "onFailure");
                // The failure code and message are logged under the same tag as onFailure, so one
                // log filter shows the whole failure.
                Log.i("---------AlibcTradeSDK", code + "");
                Log.i("---------AlibcTradeSDK", msg + "");
            }
        });
    }
}
