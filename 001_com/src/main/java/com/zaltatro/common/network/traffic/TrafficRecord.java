/*
 * Tracks one TrafficType's concurrent requests: how many are active, the bytes they report, and
 * the uid receive counter when tracking began. acquire and release bracket each request, merge
 * folds same-group records together, and reset returns an idle record to its unstarted state.
 */
package com.zaltatro.common.network.traffic;

public class TrafficRecord {

    private TrafficType type;
    /**
     * Holds the uid receive counter captured on acquire, or -1 when unstarted.
     */
    private long startTime = -1;
    /**
     * Sum of released byte counts; -1 once any request reported a negative count, kept until
     * reset.
     */
    private long bytes;
    private int activeCount;
    private boolean deferred;

    public TrafficRecord(TrafficType type) {
        this.type = type;
    }

    public TrafficType getType() {
        return this.type;
    }

    public void markDeferred() {
        if (this.activeCount > 0) {
            this.deferred = true;
        }
    }

    public boolean canReport() {
        return !this.deferred && this.bytes >= 0;
    }

    public boolean isIdle() {
        return this.activeCount == 0;
    }

    public void reset() {
        assert this.activeCount == 0;
        this.deferred = false;
        this.bytes = 0;
        this.startTime = -1;
    }

    public boolean isNotStarted() {
        return this.activeCount == 0 && this.startTime < 0;
    }

    public boolean isSameGroup(TrafficType type) {
        return this.type == type || toReportType(this.type) == toReportType(type);
    }

    /**
     * DOWNLOAD maps to PROTOCOL, so those two share a group; every other type groups only with
     * itself.
     */
    public static TrafficType toReportType(TrafficType type) {
        if (type == TrafficType.TRAFFIC_DOWNLOAD) {
            type = TrafficType.TRAFFIC_PROTOCOL;
        }
        return type;
    }

    public void merge(TrafficRecord record) {
        assert this.isSameGroup(record.getType()) && record.startTime >= 0;
        // Repeats the assert's check for when assertions are disabled; the earliest start wins and
        // -1 bytes on either side makes the total -1.
        if (!this.isSameGroup(record.getType()) || record.startTime < 0) {
            return;
        }

        if (this.startTime < 0 || record.startTime < this.startTime) {
            this.startTime = record.startTime;
        }
        if (this.bytes < 0)
            return;

        long b = record.getBytes();
        if (b < 0) {
            this.bytes = -1;
            return;
        }

        this.bytes += b;
    }

    public void acquire() {
        if (this.activeCount == 0) {
            // When idle, a deferred record drops its bytes and restarts, an unstarted one starts
            // fresh, and an idle started one keeps accumulating.
            if (this.deferred) {
                this.deferred = false;
                this.bytes = 0;
                this.startTime = UidTrafficStats.getRxBytes();
            }

            if (this.startTime < 0) {
                this.bytes = 0;
                this.startTime = UidTrafficStats.getRxBytes();
            }
        }
        this.activeCount++;
    }

    public boolean release(long rxBytes) {
        if (this.bytes >= 0) {
            if (rxBytes < 0) {
                this.bytes = -1;
            } else {
                this.bytes += rxBytes;
            }
        }
        if (this.activeCount > 0) {
            this.activeCount--;
            if (this.activeCount == 0) {
                return true;
            }
        }

        return false;
    }

    public long getBytes() {
        return bytes;
    }

    public long getDuration() {
        return UidTrafficStats.getRxBytes() - this.startTime;
    }
}
