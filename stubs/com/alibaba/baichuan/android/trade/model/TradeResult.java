// Stand-in for the Alibaba Baichuan trade SDK's TradeResult: the result of a trade.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
