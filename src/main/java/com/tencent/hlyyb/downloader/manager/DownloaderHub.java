package com.tencent.hlyyb.downloader.manager;

import com.tencent.hlyyb.ServiceHandle;

/** Holds what the embedding app hands to the downloader. */
public final class DownloaderHub {
    /**
     * Created once when the class loads; every caller shares this instance.
     */
    private static final DownloaderHub INSTANCE = new DownloaderHub();
    /**
     * volatile, so a handle set on one thread is seen by download threads without locking.
     */
    private volatile ServiceHandle serviceHandle;

    public static DownloaderHub getInstance() {
        return INSTANCE;
    }

    /** Null until the app hands one in. */
    public ServiceHandle getServiceHandle() {
        return this.serviceHandle;
    }

    public void setServiceHandle(ServiceHandle serviceHandle) {
        this.serviceHandle = serviceHandle;
    }
}
