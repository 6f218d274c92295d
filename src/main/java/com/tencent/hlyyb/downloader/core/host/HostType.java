package com.tencent.hlyyb.downloader.core.host;

/**
 * Kinds of address a download can use; the ordinal is the type number in the reports.
 */
public enum HostType {
    /**
     * Reports use the ordinal, so new constants go at the end, and existing ones keep their order.
     */
    Type_CDN_Ip_App_Input, Type_CDN_Ip_Jumped, Type_CDN_Ip_Http_Header, Type_CDN_Ip_Socket_Schedule,
    Type_CDN_Domain, Type_Src_Ip_App_Input, Type_Src_Ip_Jumped, Type_Src_Domain, Type_Outer,
    Type_CDN_Ip_Socket_Schedule_Https;

    public static HostType[] allTypes() {
        return values();
    }
}
