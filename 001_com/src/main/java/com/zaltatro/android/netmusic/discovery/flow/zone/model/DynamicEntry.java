/*
 * Abstract base for locally held feed entries that hold a user id, a sort key, an item id, status,
 * progress, sub-status and a label. Subclasses turn an entry into a FlowZoneBean through
 * toFlowZone. Natural ordering goes through compareByKey, so sorted collections list larger keys
 * first.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import androidx.annotation.NonNull;

public abstract class DynamicEntry implements Comparable {
    private long userId;
    private long key;
    private long itemId;
    private int status;
    private int progress;
    private int subStatus;
    private String label;

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without checking, so passing any object that is not a DynamicEntry throws
        // ClassCastException.
        return compareByKey((DynamicEntry) o);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int compareByKey(@NonNull DynamicEntry entry) {
        // Gives descending order by key: keys 5 and 3 give a difference of 2, which returns -1, so
        // the entry with key 5 sorts first; equal keys return 0.
        long result = getKey() - entry.getKey();
        if (result > 0) {
            return -1;
        }
        return result < 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "DynamicEntry{" +
                "mUserId=" + userId +
                ", mKey=" + key +
                ", mId=" + itemId +
                ", mStatus=" + status +
                ", mProgress=" + progress +
                '}';
    }

    /**
     * Uses only the argument and reads no field. It maps 0 and 1 to 2, 2 to 1, 3 to 3 and 5 to 4,
     * and any other value, including 4, to 0.
     */
    public int mapStatus(int status) {
        switch (status) {
            case 0:
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            case 5:
                return 4;
            default:
                break;
        }
        return 0;
    }

    public abstract FlowZoneBean toFlowZone();
}
