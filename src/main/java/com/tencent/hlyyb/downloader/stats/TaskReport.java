/*
 * Gathers the AttemptRecords of one download run under a random UUID and writes them as one report
 * line. The runner sets the header fields. Attempts are kept in a CopyOnWriteArrayList, so
 * toString can iterate while another thread adds.
 */
package com.tencent.hlyyb.downloader.stats;

import com.tencent.hlyyb.downloader.core.stats.AttemptRecord;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** What one DownloadTask run did: "id,cdn(1)/direct(0),startTime,totalTimeMs" then ";attempt" each. */
public final class TaskReport {
    private final String id = UUID.randomUUID().toString();
    private final List<AttemptRecord> attempts = new CopyOnWriteArrayList<>();
    public boolean directMode;
    public long startTime;
    public long totalTimeMs;
    public int attemptIndex;

    public String getId() {
        return this.id;
    }

    public void addAttempt(AttemptRecord record) {
        this.attempts.add(record);
    }

    public String toString() {
        // directMode is written inverted: true gives 0 and false gives 1.
        StringBuilder builder = new StringBuilder(this.id).append(',').append(this.directMode ? 0 : 1)
            .append(',').append(this.startTime).append(',').append(this.totalTimeMs);
        for (AttemptRecord record : this.attempts) {
            builder.append(';').append(record);
        }
        return builder.toString();
    }
}
