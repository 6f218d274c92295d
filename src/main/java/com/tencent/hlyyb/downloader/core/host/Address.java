/*
 * Represents one download endpoint, which is a domain or IP string tagged with a HostType and a
 * sequence number, and fixes the two orders in which host types are tried. HostCache and
 * HostRecord create these objects and draw each sequence from a shared counter. nextHostType
 * drives their fallback walk across types, while isIpType and isDirectIpType decide whether a type
 * is looked up in a per-host record or answered by a domain entry.
 */
package com.tencent.hlyyb.downloader.core.host;

import com.tencent.hlyyb.common.StringUtils;

public final class Address {
    public String address;
    public HostType type;
    /**
     * Stays 0 until setSequence is called; the shown creators call it right after construction.
     */
    public int sequence = 0;
    /**
     * Order used when app-supplied IPs are preferred; the CDN domain sits second, so a walk
     * reaches it early.
     */
    private static HostType[] inputFirstOrder = new HostType[]{HostType.Type_CDN_Ip_App_Input, HostType.Type_CDN_Domain, HostType.Type_CDN_Ip_Socket_Schedule, HostType.Type_CDN_Ip_Http_Header, HostType.Type_CDN_Ip_Socket_Schedule_Https, HostType.Type_CDN_Ip_Jumped, HostType.Type_Src_Ip_App_Input, HostType.Type_Src_Ip_Jumped, HostType.Type_Src_Domain};
    private static HostType[] scheduleFirstOrder = new HostType[]{HostType.Type_CDN_Ip_Socket_Schedule, HostType.Type_CDN_Ip_App_Input, HostType.Type_CDN_Ip_Http_Header, HostType.Type_CDN_Ip_Jumped, HostType.Type_CDN_Ip_Socket_Schedule_Https, HostType.Type_CDN_Domain, HostType.Type_Src_Ip_App_Input, HostType.Type_Src_Ip_Jumped, HostType.Type_Src_Domain};

    public Address(String address, HostType hostType) {
        this.address = address;
        this.type = hostType;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public static boolean isIpType(HostType hostType) {
        return hostType == HostType.Type_CDN_Ip_App_Input || hostType == HostType.Type_CDN_Ip_Jumped || hostType == HostType.Type_CDN_Ip_Http_Header || hostType == HostType.Type_CDN_Ip_Socket_Schedule || hostType == HostType.Type_Src_Ip_App_Input || hostType == HostType.Type_Src_Ip_Jumped || hostType == HostType.Type_CDN_Ip_Socket_Schedule_Https;
    }

    /**
     * Same set as isIpType minus the two jumped types; these are exactly the types HostRecord
     * keeps in lists.
     */
    public static boolean isDirectIpType(HostType hostType) {
        return hostType == HostType.Type_CDN_Ip_App_Input || hostType == HostType.Type_CDN_Ip_Http_Header || hostType == HostType.Type_CDN_Ip_Socket_Schedule || hostType == HostType.Type_Src_Ip_App_Input || hostType == HostType.Type_CDN_Ip_Socket_Schedule_Https;
    }

    // Returns the type after the given one in the chosen order; wraps to the first type.
    public static HostType nextHostType(HostType hostType, boolean inputFirst) {
        HostType[] order = inputFirst ? inputFirstOrder : scheduleFirstOrder;
        HostType first = order[0];
        if (hostType != null) {
            for (int i = 0; i < order.length; i++) {
                if (hostType == order[i]) {
                    // Example: Type_Src_Domain is last in inputFirstOrder, so it wraps to
                    // Type_CDN_Ip_App_Input; in scheduleFirstOrder Type_CDN_Domain is followed by
                    // Type_Src_Ip_App_Input.
                    return i == order.length - 1 ? first : order[i + 1];
                }
            }
        }
        // A null type, or one absent from both orders such as Type_Outer, starts the walk at the
        // first entry.
        return first;
    }

    public final String toString() {
        boolean direct = true;
        StringBuilder builder = new StringBuilder().append(this.sequence).append(":").append(this.type.ordinal()).append(":");
        // This direct set matches isDirectIpType; jumped IPs and domains are formatted with direct
        // false. The result reads sequence, colon, type ordinal, colon, formatted host, so
        // sequence 3 starts with "3:".
        if (!(this.type == HostType.Type_CDN_Ip_Http_Header || this.type == HostType.Type_CDN_Ip_Socket_Schedule || this.type == HostType.Type_CDN_Ip_Socket_Schedule_Https || this.type == HostType.Type_CDN_Ip_App_Input || this.type == HostType.Type_Src_Ip_App_Input)) {
            direct = false;
        }
        return builder.append(StringUtils.formatHost(this.address, direct)).toString();
    }
}
