/*
 * Keeps, for one download, the CDN domain entry, an optional source-domain entry and one
 * HostRecord per host name holding that host's known IPs. The add and set methods feed IPs into
 * records, creating a record on first use. selectAddress and resolveJump then pick the next
 * endpoint to try by walking Address's type order. A counter shared with every record gives each
 * created Address a distinct increasing sequence, and describe dumps the whole cache as text.
 */
package com.tencent.hlyyb.downloader.core.host;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class HostCache {
    /**
     * Keyed by host string; entries are only ever added through getOrCreateHost.
     */
    private Map<String, HostRecord> hosts = new ConcurrentHashMap<>();
    /**
     * Shared with this cache's records so every Address made here or in them gets a distinct
     * sequence; cdnEntry takes 0.
     */
    AtomicInteger counter = new AtomicInteger(0);
    public Address cdnEntry;
    /**
     * Null until setSrcDomain receives a non-empty domain, in which case selectAddress moves past
     * the source-domain step.
     */
    private Address srcEntry;

    public HostCache(String domain) {
        this.cdnEntry = new Address(domain, HostType.Type_CDN_Domain);
        this.cdnEntry.setSequence(this.counter.getAndIncrement());
    }

    private HostRecord getOrCreateHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HostRecord record;
        // The lookup and the put run under one lock so two callers for the same host cannot each
        // install a record and lose the other's addresses.
        synchronized (this.hosts) {
            record = this.hosts.get(host);
            if (record == null) {
                record = new HostRecord(this, host);
                this.hosts.put(host, record);
            }
        }
        return record;
    }

    public final Address resolveJump(String host, Address current) {
        // Only domain-based attempts are redirected; an IP attempt is returned unchanged. Calling
        // this creates an empty record for the host if none exists.
        if (current.type == HostType.Type_CDN_Domain || current.type == HostType.Type_Outer) {
            HostRecord record = getOrCreateHost(host);
            if (record != null) {
                Address firstAddress = record.firstAddress(HostType.Type_CDN_Ip_Jumped);
                if (firstAddress != null) {
                    return firstAddress;
                }
            }
        }
        return current;
    }

    public final Address selectAddress(String host, Address current, boolean inputFirst, boolean switchType) {
        HostType hostType;
        Address selected = null;
        if (current != null) {
            hostType = current.type;
            if (!switchType) {
                // Without switchType, a direct IP first advances within its own list; jumped IPs
                // and domains go straight to the type walk.
                if (Address.isDirectIpType(current.type)) {
                    HostRecord record = this.hosts.get(host);
                    if (record != null) {
                        selected = record.nextAddress(current);
                        if (selected != null) {
                            return selected;
                        }
                    }
                }
            }
        } else {
            hostType = null;
        }
        // Takes at most one step per entry of HostType.allTypes(), stopping at the first type that
        // yields an address.
        for (int length = HostType.allTypes().length; selected == null && length > 0; length--) {
            Address firstAddress;
            hostType = Address.nextHostType(hostType, inputFirst);
            if (Address.isIpType(hostType)) {
                HostRecord record = this.hosts.get(host);
                if (record != null) {
                    firstAddress = record.firstAddress(hostType);
                } else {
                    // selected is still null here, so a host without a record simply skips this
                    // type.
                    firstAddress = selected;
                }
                selected = firstAddress;
            } else {
                // Example with inputFirst and current null: Type_CDN_Ip_App_Input is tried first,
                // and if the host has none, the next step, Type_CDN_Domain, returns cdnEntry.
                selected = hostType == HostType.Type_Src_Domain ? this.srcEntry : this.cdnEntry;
            }
        }
        // cdnEntry is the final fallback when the walk finds nothing.
        return selected == null ? this.cdnEntry : selected;
    }

    public final String describe() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.cdnEntry != null) {
            // Layout is "0," plus the CDN entry, then "1," plus the source entry, then each
            // record's string, every part ending with ";".
            stringBuilder.append("0,");
            stringBuilder.append(this.cdnEntry);
            stringBuilder.append(";");
        }
        if (this.srcEntry != null) {
            stringBuilder.append("1,");
            stringBuilder.append(this.srcEntry);
            stringBuilder.append(";");
        }
        for (String host : this.hosts.keySet()) {
            HostRecord record = this.hosts.get(host);
            if (record != null) {
                stringBuilder.append(record);
                stringBuilder.append(";");
            }
        }
        return stringBuilder.toString();
    }

    public final void markBypass(String host) {
        if (!TextUtils.isEmpty(host)) {
            HostRecord record = getOrCreateHost(host);
            if (record != null) {
                record.bypass = true;
            }
        }
    }

    public final void setSrcDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            this.srcEntry = new Address(domain, HostType.Type_Src_Domain);
            this.srcEntry.setSequence(this.counter.getAndIncrement());
        }
    }

    public final void setJumpedIp(String host, String ip) {
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(ip)) {
                HostRecord record = getOrCreateHost(host);
                if (record != null) {
                    record.setJumpedIp(ip);
                }
            }
        }
    }

    public final void setSrcJumpedIp(String host, String ip) {
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(ip)) {
                HostRecord record = getOrCreateHost(host);
                if (record != null) {
                    record.setSrcJumpedIp(ip);
                }
            }
        }
    }

    public final void addIp(String host, String ip, HostType hostType) {
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(ip)) {
                HostRecord record = getOrCreateHost(host);
                if (record != null) {
                    record.addAddress(ip, hostType);
                }
            }
        }
    }

    /**
     * Returns true when the host has no record, or has one that is neither bypassed nor holding
     * any HTTP-header IP; the other IP lists are not consulted. An empty host returns false.
     */
    public final boolean hasNoUsableIp(String host) {
        boolean usable = false;
        if (TextUtils.isEmpty(host)) {
            return usable;
        }
        HostRecord record = this.hosts.get(host);
        if (record != null) {
            if (record.bypass) {
                usable = true;
            } else if (record.httpHeaderIps != null && record.httpHeaderIps.size() > 0) {
                usable = true;
            }
            return !usable;
        }
        return true;
    }
}
