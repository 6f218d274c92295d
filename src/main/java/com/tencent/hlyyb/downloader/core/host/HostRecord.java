/*
 * Stores every known endpoint for one host name: lists of direct IPs per HostType plus single
 * jumped entries for CDN and source. HostCache creates a record on first use of a host and then
 * calls addAddress and the jump setters to fill it. When picking an endpoint it calls firstAddress
 * to enter a type and nextAddress to advance within it. Each new Address draws its sequence from
 * the owning cache's counter, and the mutating and lookup methods synchronize on the record.
 */
package com.tencent.hlyyb.downloader.core.host;

import android.text.TextUtils;

import com.tencent.hlyyb.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class HostRecord {
    private String domain;
    private HostCache owner;
    private List<Address> appInputIps;
    private List<Address> srcAppIps;
    /**
     * Package-visible so HostCache.hasNoUsableIp can read it directly.
     */
    List<Address> httpHeaderIps;
    private List<Address> socketIps;
    private List<Address> httpsIps;
    /**
     * Set only by HostCache.markBypass, read only by hasNoUsableIp.
     */
    boolean bypass;
    /**
     * Jumped IPs are single entries, not lists, and listFor has no mapping for them.
     */
    private Address jumpedIp;
    private Address srcJumpedIp;

    public HostRecord(HostCache hostCache, String domain) {
        this.owner = hostCache;
        this.bypass = false;
        this.domain = domain;
    }

    private static void appendAddresses(StringBuilder stringBuilder, List<Address> list) {
        if (list != null) {
            // Locks the list and iterates over an array copy of it.
            synchronized (list) {
                if (stringBuilder != null) {
                    if (!(list == null || list.size() <= 0)) {
                        for (Address address : list.toArray(new Address[list.size()])) {
                            if (address != null) {
                                stringBuilder.append(address);
                                stringBuilder.append(",");
                            }
                        }
                    }
                }
            }
        }
    }

    private List<Address> listFor(HostType hostType) {
        if (hostType == HostType.Type_CDN_Ip_App_Input) {
            return this.appInputIps;
        }
        if (hostType == HostType.Type_CDN_Ip_Http_Header) {
            return this.httpHeaderIps;
        }
        if (hostType == HostType.Type_CDN_Ip_Socket_Schedule) {
            return this.socketIps;
        }
        if (hostType == HostType.Type_CDN_Ip_Socket_Schedule_Https) {
            return this.httpsIps;
        }
        if (hostType == HostType.Type_Src_Ip_App_Input) {
            return this.srcAppIps;
        }
        return null;
    }

    /**
     * Returns the address after current in its type's list, or null when current is last, is
     * absent, or has a jumped or domain type. indexOf compares by identity because Address does
     * not override equals, so current must be an instance taken from this record. Example: for
     * list [a, b], current a gives b and current b gives null.
     */
    public final synchronized Address nextAddress(Address current) {
        Address next;
        if (current == null) {
            next = null;
        } else {
            List<Address> list = listFor(current.type);
            if (list == null) {
                next = null;
            } else {
                int index = list.indexOf(current);
                next = index < 0 ? null : index == list.size() - 1 ? null : list.get(index + 1);
            }
        }
        return next;
    }

    public final synchronized Address firstAddress(HostType hostType) {
        if (hostType == HostType.Type_CDN_Ip_Jumped) {
            return this.jumpedIp;
        }
        if (hostType == HostType.Type_Src_Ip_Jumped) {
            return this.srcJumpedIp;
        }
        if (Address.isDirectIpType(hostType)) {
            List<Address> list = listFor(hostType);
            if (list != null) {
                // A non-null list always has an element, because lists are only created in
                // addAddress, which adds right after creating one, and nothing removes entries.
                return list.get(0);
            }
        }
        return null;
    }

    public final synchronized void setJumpedIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // The first call creates the entry with a fresh sequence; later calls overwrite the
            // address in place, keeping the same object and sequence.
            if (this.jumpedIp == null) {
                this.jumpedIp = new Address(ip, HostType.Type_CDN_Ip_Jumped);
                this.jumpedIp.setSequence(this.owner.counter.getAndIncrement());
            } else {
                this.jumpedIp.address = ip;
            }
        }
    }

    /**
     * Mirrors setJumpedIp for the source jumped entry.
     */
    public final synchronized void setSrcJumpedIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            if (this.srcJumpedIp == null) {
                this.srcJumpedIp = new Address(ip, HostType.Type_Src_Ip_Jumped);
                this.srcJumpedIp.setSequence(this.owner.counter.getAndIncrement());
            } else {
                this.srcJumpedIp.address = ip;
            }
        }
    }

    public final synchronized void addAddress(String ip, HostType hostType) {
        List<Address> list;
        int i = 0;
        if (!TextUtils.isEmpty(ip)) {
            if (hostType == HostType.Type_CDN_Ip_App_Input) {
                if (this.appInputIps == null) {
                    this.appInputIps = new ArrayList<>();
                }
                list = this.appInputIps;
            } else if (hostType == HostType.Type_CDN_Ip_Http_Header) {
                if (this.httpHeaderIps == null) {
                    this.httpHeaderIps = new ArrayList<>();
                }
                list = this.httpHeaderIps;
            } else if (hostType == HostType.Type_CDN_Ip_Socket_Schedule) {
                if (this.socketIps == null) {
                    this.socketIps = new ArrayList<>();
                }
                list = this.socketIps;
            } else if (hostType == HostType.Type_CDN_Ip_Socket_Schedule_Https) {
                if (this.httpsIps == null) {
                    this.httpsIps = new ArrayList<>();
                }
                list = this.httpsIps;
            } else if (hostType == HostType.Type_Src_Ip_App_Input) {
                if (this.srcAppIps == null) {
                    this.srcAppIps = new ArrayList<>();
                }
                list = this.srcAppIps;
            } else {
                // Jumped, domain and any other types have no list and are ignored.
                return;
            }
            // Skip addresses already in the list.
            while (i < list.size()) {
                // Comparison ignores case, so a second spelling differing only in case is dropped
                // and the first one is kept.
                if (ip.equalsIgnoreCase(list.get(i).address)) {
                    return;
                }
                i++;
            }
            Address address = new Address(ip, hostType);
            address.setSequence(this.owner.counter.getAndIncrement());
            list.add(address);
        }
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringUtils.escape(this.domain));
        stringBuilder.append(",");
        // Entries appear in this order: app input, HTTP header, socket schedule, HTTPS schedule,
        // jumped, source app input, source jumped.
        appendAddresses(stringBuilder, this.appInputIps);
        appendAddresses(stringBuilder, this.httpHeaderIps);
        appendAddresses(stringBuilder, this.socketIps);
        appendAddresses(stringBuilder, this.httpsIps);
        if (this.jumpedIp != null) {
            stringBuilder.append(this.jumpedIp);
            stringBuilder.append(",");
        }
        appendAddresses(stringBuilder, this.srcAppIps);
        if (this.srcJumpedIp != null) {
            stringBuilder.append(this.srcJumpedIp);
            stringBuilder.append(",");
        }
        // Every appended entry ends with a comma, so this drops the last one; with no addresses it
        // removes the comma after the domain.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }
}
