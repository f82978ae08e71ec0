package com.zaltatro.android.gallery;

/** How the album screen lays out its picture grid: columns and the gaps between cells, in px. */
public class GridLayoutConfig {

    public final int numColumns;
    public final int verticalSpacing;
    public final int horizontalSpacing;

    public GridLayoutConfig(int numColumns, int verticalSpacing, int horizontalSpacing) {
        this.numColumns = numColumns;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }
}
