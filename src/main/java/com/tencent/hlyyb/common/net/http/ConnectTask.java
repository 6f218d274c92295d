/*
 * Runs one HTTP GET for the downloader and keeps what it learned as strings and numbers, which
 * callers read through the getters after connect() and attach(). connect() must come first. It
 * opens the connection that attach() reads and that release() and cancel() close, and it fills the
 * header, timing and status fields. attach() only streams the body into a Stoppable. cancel() may
 * be called from another thread, so connection and cancelled are volatile; it disconnects, which
 * makes a blocked call throw and get its message prefixed.
 */
package com.tencent.hlyyb.common.net.http;

import com.tencent.hlyyb.common.net.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One GET of an address over HttpURLConnection. connect() leaves the result code: 0 for a 2xx
 * answer, the HTTP status for any other, or -11 for no http(s) URL, -10 unknown host, -16 timed
 * out, -52 any other I/O failure, -53 the Range refused (416, or 200 for a range not from 0).
 * Unless skipNetCheck, it is -15 with no network, and -59 when the network changed while the
 * connect failed. A 2xx answer may name more addresses in its X-Cdn-Ips header (URLs, comma
 * separated). attach() reads the body and may set -16 or -52.
 */
public final class ConnectTask implements HttpRequest {
    /**
     * Used as both the connect timeout and the read timeout, so a read that waits 10 s with no
     * data fails as -16, whatever the total time so far.
     */
    private static final int TIMEOUT_MS = 10000;
    private final String address;
    private final Map headers;
    private final ConnectResult request;
    private final boolean skipNetCheck;
    /**
     * Null until connect() opens it; release() checks for that before disconnecting.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;
    /**
     * Stays -1 until connect() reaches a result, so an early reader sees neither success nor an
     * HTTP status.
     */
    private int resultCode = -1;
    private String resultMsg = "";
    private String connectDetail = "";
    private String requestDetail = "";
    private String responseDetail = "";
    private String requestHeaders = "";
    private String responseHeaders = "";
    private String extraInfo = "";
    private String host = "";
    private String filePath = "";
    private String userAgent = "";
    private String currentIp;
    private long lastModified;
    private boolean chunked;
    private List<String> ipList;

    /** request null asks for the whole body. */
    public ConnectTask(String address, Map headers, ConnectResult request, boolean skipNetCheck, Stoppable stoppable) {
        this.address = address;
        this.headers = headers;
        this.request = request;
        this.skipNetCheck = skipNetCheck;
    }

    public void connect() {
        // Taken before any work so that a failure can compare it with the network id afterwards; a
        // different id turns the code into -59.
        String netId = NetUtil.networkId;
        try {
            URL url = new URL(this.address);
            // A scheme such as ftp is sent to the same catch as a bad URL and becomes -11; https
            // passes because it starts with http.
            if (!url.getProtocol().startsWith("http")) {
                throw new MalformedURLException(this.address);
            }
            this.host = url.getHost();
            this.filePath = url.getPath();
            // Comes after parsing, so host and filePath are filled even when the result is -15.
            if (!this.skipNetCheck && !NetUtil.hasNetwork()) {
                this.resultCode = -15;
                this.resultMsg = "no network";
                return;
            }
            long start = System.currentTimeMillis();
            // Resolved first so the IP used can be reported; an unknown host throws
            // UnknownHostException here and becomes -10, or -59 if the network changed meanwhile.
            this.currentIp = InetAddress.getByName(this.host).getHostAddress();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            this.connection = conn;
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (this.headers != null) {
                for (Object key : this.headers.keySet()) {
                    conn.setRequestProperty(String.valueOf(key), String.valueOf(this.headers.get(key)));
                }
            }
            // Set after the caller's headers, so the segment's Range replaces any Range they
            // passed.
            if (this.request != null) {
                conn.setRequestProperty("Range", this.request.range);
            }
            // Read before getResponseCode, because HttpURLConnection no longer allows reading
            // request properties once it is connected.
            this.requestHeaders = join(conn.getRequestProperties());
            String agent = conn.getRequestProperty("User-Agent");
            this.userAgent = agent == null ? "" : agent;
            this.requestDetail = "GET " + url.getFile() + (this.request == null ? "" : " " + this.request.range);
            // Sends the request and blocks until the status line and headers arrive or the timeout
            // hits.
            int status = conn.getResponseCode();
            this.connectDetail = this.currentIp + "," + (System.currentTimeMillis() - start);
            this.resultMsg = status + " " + conn.getResponseMessage();
            this.responseDetail = this.resultMsg + "," + conn.getHeaderField("Content-Range") + "," + conn.getContentLengthLong();
            this.responseHeaders = join(conn.getHeaderFields());
            this.lastModified = conn.getLastModified();
            this.chunked = "chunked".equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding"));
            // A server that ignores Range answers 200 with the whole file, which fits only a range
            // starting at 0. For example, bytes=4096- with 200 gives -53, while bytes=0-1023 with
            // 200 gives 0.
            boolean refused = this.request != null && (status == 416 || status == HttpURLConnection.HTTP_OK && !this.request.range.startsWith("bytes=0-"));
            // For example, 206 gives 0, 404 gives 404 and 302 gives 302.
            this.resultCode = refused ? -53 : status / 100 == 2 ? 0 : status;
            String ips = conn.getHeaderField("X-Cdn-Ips");
            // Parsed only on success; "a , b" splits into two entries because the spaces around
            // each comma are dropped.
            if (ips != null && this.resultCode == 0) {
                this.extraInfo = ips;
                this.ipList = Arrays.asList(ips.trim().split("\\s*,\\s*"));
            }
        } catch (MalformedURLException e) {
            fail(-11, e);
        } catch (IOException e) {
            int code = codeOf(e);
            // With the net check on, the network is read again; if its id differs from the one
            // taken at the start, the code is -59 whatever the exception was.
            if (!this.skipNetCheck) {
                NetUtil.refresh();
                code = netId.equals(NetUtil.networkId) ? code : -59;
            }
            fail(code, e);
        }
    }

    /** Feeds the body to writeData until it returns false, the body ends or stoppable stops. */
    public void attach(Stoppable stoppable) {
        // The one 8 KB buffer is reused for every read, so writeData must take what it needs
        // before it returns.
        byte[] buffer = new byte[8192];
        try (InputStream in = this.connection.getInputStream()) {
            while (!stoppable.shouldStop()) {
                int n = in.read(buffer);
                // At the end of the body read returns -1, so writeData gets a last call with count
                // 0 and last true, and the loop ends whatever it returns.
                if (!stoppable.writeData(buffer, Math.max(n, 0), n < 0) || n < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            // A read failure replaces the connect's result; for example, a stalled read turns the
            // 0 left by a 206 into -16.
            fail(codeOf(e), e);
        }
    }

    public void cancel() {
        // Set before disconnecting, so the failure that the disconnect causes on the other thread
        // is labelled as cancelled.
        this.cancelled = true;
        release();
    }

    public void release() {
        HttpURLConnection conn = this.connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void fail(int code, Exception e) {
        this.resultCode = code;
        // The exception's toString gives its class name and message.
        this.resultMsg = (this.cancelled ? "cancelled: " : "") + e;
    }

    private static int codeOf(IOException e) {
        // Any IOException that is neither a timeout nor an unknown host is -52.
        return e instanceof SocketTimeoutException ? -16 : e instanceof UnknownHostException ? -10 : -52;
    }

    private static String join(Map<String, List<String>> fields) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key, so it is skipped; each
            // other field becomes "Name: v1,v2", with fields joined by "; ".
            if (field.getKey() != null) {
                builder.append(builder.length() > 0 ? "; " : "").append(field.getKey()).append(": ").append(String.join(",", field.getValue()));
            }
        }
        return builder.toString();
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    /** "ip,ms" of the connect. */
    public String getConnectDetail() {
        return this.connectDetail;
    }

    public String getRequestDetail() {
        return this.requestDetail;
    }

    /** "status message,Content-Range,Content-Length". */
    public String getResponseDetail() {
        return this.responseDetail;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public String getRequestHeaders() {
        return this.requestHeaders;
    }

    public String getResponseHeaders() {
        return this.responseHeaders;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getHost() {
        return this.host;
    }

    public boolean isChunked() {
        return this.chunked;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /** The X-Cdn-Ips header as it came. */
    public String getExtraInfo() {
        return this.extraInfo;
    }

    public List<String> getIpList() {
        return this.ipList;
    }

    public String getCurrentIp() {
        return this.currentIp;
    }

    public String getSummary(boolean withHeaders) {
        // The response headers are added only when asked for.
        return this.resultCode + "," + this.resultMsg + (withHeaders ? "," + this.responseHeaders : "");
    }
}
