// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(android.app.Application app, AlibcTradeInitCallback callback) { }
}
