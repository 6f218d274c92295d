package com.tencent.hlyyb;

import java.util.List;

/** What the embedding app hands to DownloaderHub so CDN downloads can ask its scheduler. */
public interface ServiceHandle {
    /** URLs on IPs that serve the domain (https ones as such); may block; null for none. */
    List<String> getIpUrls(String domain);
}
