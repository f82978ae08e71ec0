/*
 * Orders KGMusic items ascending by sort index and returns only -1, 0 or 1. compare casts its raw
 * arguments, so non-KGMusic objects fail with ClassCastException.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.Comparator;

public class MusicSortIndexComparator implements Comparator{

    @Override
    public int compare(Object v1, Object v2) {
        KGMusic m1 = (KGMusic) v1;
        KGMusic m2 = (KGMusic) v2;
        return compareBySortIndex(m1,m2);
    }

    public int compareBySortIndex(KGMusic v1, KGMusic v2) {
        if (v1.getSortIndex() > v2.getSortIndex()) {
            return 1;
        } else if (v1.getSortIndex() == v2.getSortIndex()) {
            return 0;
        } else {
            return -1;
        }
    }

}
