/*
 * Plain JUnit tests of HostCache, which keeps a CDN entry, a source entry and, per network name,
 * lists of IP entries by type. selectAddress walks them in a fixed order and wraps around.
 * describe encodes the whole cache as text. resolveJump and hasNoUsableIp read the per-network
 * state.
 */
package com.tencent.hlyyb.downloader.core.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HostCacheTest {
    @Test
    public void handsOutAddressesInTypeOrderAndDescribesThem() {
        HostCache cache = new HostCache("http://cdn.test/f");
        cache.setSrcDomain("http://src.test/f");
        cache.addIp("wifi", "http://127.0.9.1:80/f", HostType.Type_CDN_Ip_App_Input);
        cache.addIp("wifi", "http://127.0.9.2/f", HostType.Type_CDN_Ip_App_Input);
        // A copy of the previous address that differs only in the scheme's case is not added; the
        // walk lists it once.
        cache.addIp("wifi", "HTTP://127.0.9.2/f", HostType.Type_CDN_Ip_App_Input);
        cache.addIp("wifi", "http://127.0.9.3/f", HostType.Type_CDN_Ip_Http_Header);
        cache.setJumpedIp("wifi", "http://127.0.9.4/f");
        cache.setSrcJumpedIp("wifi", "http://127.0.9.5/f");
        StringBuilder walk = new StringBuilder();
        Address a = null;
        // Nine steps show the order: app-input IPs, the CDN domain, header IPs, the jumped IP, the
        // source jumped IP and the source domain. The walk then wraps to the first IP.
        for (int i = 0; i < 9; i++) {
            a = cache.selectAddress("wifi", a, true, false);
            walk.append(a.address).append(' ');
        }
        assertEquals("http://127.0.9.1:80/f http://127.0.9.2/f http://cdn.test/f http://127.0.9.3/f http://127.0.9.4/f"
            + " http://127.0.9.5/f http://src.test/f http://127.0.9.1:80/f http://127.0.9.2/f ", walk.toString());
        // switching type skips the rest of a list; without a source entry the walk comes back to the CDN entry
        assertSame(cache.cdnEntry, cache.selectAddress("wifi", a, true, true));
        HostCache bare = new HostCache("x");
        assertSame(bare.cdnEntry, bare.selectAddress("lte", null, false, false));
        // Entries are joined by ';'. The CDN and source entries come first, then a "wifi" block of
        // index:code:address items. Plain IPs appear as host:port and jumped ones keep the full
        // URL.
        assertEquals("0,0:4:http://cdn.test/f;1,1:7:http://src.test/f;wifi,2:0:127.0.9.1:80,3:0:127.0.9.2,4:2:127.0.9.3,"
            + "5:1:http://127.0.9.4/f,6:6:http://127.0.9.5/f;", cache.describe());
        // On wifi, the CDN entry resolves to the jumped IP. "lte" has none, so the entry itself
        // comes back.
        assertEquals("http://127.0.9.4/f", cache.resolveJump("wifi", cache.cdnEntry).address);
        assertSame(cache.cdnEntry, cache.resolveJump("lte", cache.cdnEntry));
    }

    @Test
    public void usableIpsComeFromHeadersOrBypass() {
        HostCache cache = new HostCache("d");
        cache.addIp("wifi", "http://127.0.9.1/f", HostType.Type_CDN_Ip_App_Input);
        // An app-input IP alone does not count as usable, and neither does an unknown network. The
        // empty name reports false.
        assertEquals(true, cache.hasNoUsableIp("wifi") && cache.hasNoUsableIp("lte") && !cache.hasNoUsableIp(""));
        cache.addIp("wifi", "http://127.0.9.3/f", HostType.Type_CDN_Ip_Http_Header);
        cache.markBypass("lte");
        // A header IP makes wifi usable, and markBypass makes lte usable.
        assertEquals(false, cache.hasNoUsableIp("wifi") || cache.hasNoUsableIp("lte"));
    }
}
