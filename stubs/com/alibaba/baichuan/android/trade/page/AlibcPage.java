// Stand-in for the Alibaba Baichuan trade SDK's AlibcPage: the trade page's URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {
    public final String url;

    public AlibcPage(String url) { this.url = url; }
}
