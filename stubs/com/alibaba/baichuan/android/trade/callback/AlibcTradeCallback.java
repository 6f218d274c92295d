// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult result);
    void onFailure(int code, String msg);
}
