// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams: how the page is shown (unused).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType type, boolean backToApp) { }
}
