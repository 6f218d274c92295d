// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();
    void onFailure(int code, String msg);
}
