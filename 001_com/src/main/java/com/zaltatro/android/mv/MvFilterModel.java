package com.zaltatro.android.mv;

/**
 * The MV category filters: a Filter is one choice of category type, tag ids and year, with the
 * cache key its pages are kept under.
 */
public class MvFilterModel {

    /** The filter that MvClassRequest sends: type, tag ids and year. */
    public static class Filter {
        public int type;
        public String ids;
        public int year;
        public int cacheKey;
    }
}
