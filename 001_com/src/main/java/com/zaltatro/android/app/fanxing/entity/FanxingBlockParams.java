/*
 * A mutable description of a content block: type, id, name, key, entry time, a string extras map
 * and a CommentFormatter. Equality and hash code cover only type, id, name, key and extras. Two
 * blocks with different entry times or different formatters therefore still compare equal.
 * getTagName hands whatever formatter was set, null by default, to CommentFormatter.tagOf.
 */
package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;

import java.util.HashMap;
import java.util.Map;

public class FanxingBlockParams {
    private int blockType;
    private int blockId;
    private String blockName;
    private String blockKey;
    private long enterTime = 0;
    /**
     * Created once and returned live by getExtras, with no setter, so callers add entries to this
     * same map in place.
     */
    private Map<String, String> extras = new HashMap<>();
    /**
     * Stays null until setSortable is called; getTagName passes it to CommentFormatter.tagOf
     * either way.
     */
    private CommentFormatter sortable = null;

    public int getBlockType() {
        return blockType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FanxingBlockParams that = (FanxingBlockParams) o;

        if (blockType != that.blockType) return false;
        if (blockId != that.blockId) return false;
        if (blockName != null ? !blockName.equals(that.blockName) : that.blockName != null)
            return false;
        if (blockKey != null ? !blockKey.equals(that.blockKey) : that.blockKey != null)
            return false;
        return extras != null ? extras.equals(that.extras) : that.extras == null;

    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal objects get equal hashes; a null
        // string or map adds 0 at its step.
        int result = blockType;
        result = 31 * result + blockId;
        result = 31 * result + (blockName != null ? blockName.hashCode() : 0);
        result = 31 * result + (blockKey != null ? blockKey.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getBlockKey() {
        return blockKey;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setSortable(CommentFormatter sortable) {
        this.sortable = sortable;
    }

    public String getTagName() {
        return CommentFormatter.tagOf(sortable);
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getEnterTime() {
        return enterTime;
    }
}
