// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {
    public static void show(Activity activity, AlibcPage page, AlibcShowParams params, Object taokeParams, Map exParams, AlibcTradeCallback callback) { }
}
