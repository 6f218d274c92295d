/*
 * Checks that a download statistics record prints as one comma-separated line, with the URL
 * percent-escaped so that its own punctuation can't be mistaken for a separator.
 */
package com.tencent.hlyyb.downloader.stats;

import static org.junit.Assert.assertEquals;

import com.tencent.hlyyb.downloader.core.host.Address;
import com.tencent.hlyyb.downloader.core.host.HostType;

import org.junit.Test;

public class DownloadStatsTest {
    @Test
    public void printsOneEscapedLine() {
        Address address = new Address("http://127.0.9.1/f", HostType.Type_CDN_Ip_Http_Header);
        address.setSequence(3);
        DownloadStats stats = new DownloadStats(2, address);
        stats.ok = true;
        stats.url = "http://h/a,b;c%";
        stats.startTime = 10;
        stats.endTime = 20;
        stats.message = null;
        stats.fileSize = 5;
        assertEquals("2,3,2,1,http://h/a%2Cb%3Bc%25,10,20,0,,,-1,,,[],,[],-1,-1,,5,,", stats.toString());
    }
}
