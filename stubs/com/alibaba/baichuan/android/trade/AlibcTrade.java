// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: opens the page's URL in the browser.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {
    public static void show(Activity activity, AlibcPage page, AlibcShowParams params, Object taokeParams, Map exParams, AlibcTradeCallback callback) {
        // Unlike the real SDK, callback is never called here and params, taokeParams and exParams
        // are ignored.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.url)));
    }
}
