package com.tencent.hlyyb.common;

public final class StringUtils {
    /**
     * Makes a value safe inside a report line: '%', ',' and ';' become %25, %2C and %3B; null
     * becomes "".
     */
    public static String escape(String value) {
        return value == null ? "" : value.replace("%", "%25").replace(",", "%2C").replace(";", "%3B");
    }

    /** A direct IP's URL shows only its host[:port]; any other value is shown whole. */
    public static String formatHost(String host, boolean ip) {
        return escape(ip && host != null ? host.replaceFirst("^\\w+://([^/?#]*).*", "$1") : host);
    }
}
