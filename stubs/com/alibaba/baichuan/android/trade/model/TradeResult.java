// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
