package com.zaltatro.android.netmusic.search.model;

/**
 * Plain mutable holder. Fields are read and written directly with no checks, and they default to
 * null and false.
 */
public class SearchStatusFlags {

    public String tag;
    public String keyword;
    public boolean hasResult;
    /** Set when a correction was tapped on a sub tab; that search then keeps no corrected keyword. */
    public boolean correctedOnSubTab;
    public String hint;
}
