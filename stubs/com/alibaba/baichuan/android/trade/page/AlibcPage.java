// SKELETON: compile-only placeholder; replace with the real class.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {
    public AlibcPage(String url) { }
}
