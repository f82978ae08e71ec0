/*
 * Singer entry that sorts by the first letter of cindex; empty indexes go last and non-letters go
 * after Z.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.text.TextUtils;

/**
 * The raw Comparable makes compareTo cast its argument to Singer, so comparing with another type
 * throws ClassCastException.
 */
public class Singer implements Comparable{
    private String avatar;//头像
    private String author_name;  //作者名
    private String cindex;  //索引
    private int sort_offset;
    private int author_id;
    private String publish_date;
    @Override
    public int compareTo(Object object) {
        return compareIndex((Singer) object);
    }
    public String getCindex() {
        return cindex;
    }
    /**
     * Empty or null on either side is decided first: another empty gives -1 unless both are empty
     * (0), and this empty gives 1. Otherwise "b" against "A" gives 66 - 65 = 1, so the b singer
     * sorts after.
     */
    public int compareIndex(Singer another) {
        if (TextUtils.isEmpty(another.getCindex())) {
            return TextUtils.isEmpty(this.getCindex()) ? 0 : -1;
        } else if (TextUtils.isEmpty(this.getCindex())) {
            return 1;
        }
        String anotherSpell = another.getCindex().toUpperCase();
        String thisSpell = this.getCindex().toUpperCase();

        return letterIndex(thisSpell.charAt(0)) - letterIndex(anotherSpell.charAt(0));
    }

    /**
     * Any char outside uppercase A–Z maps to 100, above Z (90), so digits and symbols tie with
     * each other after every letter.
     */
    public int letterIndex(char a) {
        int b = a;
        if (b < 65 || b > 90) //A-Z=>65-90  a-z=>97-122
            b = 100;
        return b;
    }

}
