/*
 * Groups a list of integer ids under a tag name. Groups sort by list size, largest first, and
 * count as equal when their names match ignoring case. Because ordering uses size while equals
 * uses the name, a sorted set keeps only one of two differently named groups of the same size.
 */
package com.zaltatro.android.common.entity;

import java.util.ArrayList;

public class TagGroup implements Comparable {
    private String name;
    private ArrayList<Integer> items = new ArrayList<Integer>(0);

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not a TagGroup.
        return compareSize((TagGroup) another);
    }

    public TagGroup(String tagName, ArrayList<Integer> followUsers) {
        this.name = tagName;
        // The given list is stored by reference and may be null, in which case getSize reports 0.
        this.items = followUsers;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return items == null ? 0 : items.size();
    }

    public int compareSize(TagGroup another) {
        // The order is reversed: a size of 5 against 3 returns -1, so Collections.sort puts bigger
        // groups first.
        if (this.getSize() < another.getSize()) {
            return 1;
        } else if (this.getSize() > another.getSize()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 同样的标签名（忽略大小写）的标签组会认为是同一个标签组
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof TagGroup == false) {
            return false;
        }

        TagGroup lrr = (TagGroup) o;
        if (lrr.getName().equalsIgnoreCase(this.name)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Lowercases the name, treating null as "", so names that are equal ignoring case hash
        // alike; the result is 37*17 plus the hash of the lowercased name.
        String tagName = this.name == null ? "" : this.name;
        tagName = tagName.toLowerCase();
        result = 37 * result + tagName.hashCode();
        return result;
    }
}
