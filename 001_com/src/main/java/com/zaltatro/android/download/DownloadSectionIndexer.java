package com.zaltatro.android.download;

import android.widget.SectionIndexer;

/**
 * Sections of a download list whose rows come in runs: section i holds counts[i] rows, in order
 * (e.g. downloading, then downloaded). A position outside every section, or a section index out
 * of range, answers -1.
 */
public class DownloadSectionIndexer implements SectionIndexer {

    private final String[] sections;
    private final int[] positions;
    private final int count;

    public DownloadSectionIndexer(String[] sections, int[] counts) {
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            this.positions[i] = position;
            position += counts[i];
        }
        this.count = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= positions.length) {
            return -1;
        }
        return positions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= count) {
            return -1;
        }
        for (int i = positions.length - 1; i >= 0; i--) {
            if (positions[i] <= position) {
                return i;
            }
        }
        return -1;
    }
}
