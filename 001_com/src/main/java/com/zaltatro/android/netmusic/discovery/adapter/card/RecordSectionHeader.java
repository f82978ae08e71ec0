package com.zaltatro.android.netmusic.discovery.adapter.card;

/**
 * One section header row of the discovery lists (bound by {@link HeaderHolder}).
 * Arguments are positional: title, icon url, icon resource, then four flags, then spacing in px.
 */
public class RecordSectionHeader {
    public final String title;
    /** Remote icon url; null means iconRes (or no icon) is used. */
    public final String iconUrl;
    /** Drawable shown left of the title; 0 for none. */
    public final int iconRes;
    /** true: the header shows the "换一批" button instead of the more icon. */
    public final boolean showRefreshIcon;
    public final boolean showTitle;
    public final boolean showDivider;
    public final boolean clickable;
    public final int paddingTop;
    public final int paddingBottom;
    /** Extra top margin, used when the header follows a change-batch footer. */
    public final int marginTop;
    public final boolean showMore;
    /** true: the header shows the spinning refresh icon, which wins over the more and next buttons. */
    public final boolean showRefresh;

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop, int paddingBottom, boolean showMore, boolean showRefresh) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, paddingBottom, 0, showMore, showRefresh);
    }

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop, int paddingBottom, int marginTop, boolean showMore) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, paddingBottom, marginTop, showMore, false);
    }

    private RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                                boolean showTitle, boolean showDivider, boolean clickable,
                                int paddingTop, int paddingBottom, int marginTop, boolean showMore,
                                boolean showRefresh) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
        this.showRefreshIcon = showRefreshIcon;
        this.showTitle = showTitle;
        this.showDivider = showDivider;
        this.clickable = clickable;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.marginTop = marginTop;
        this.showMore = showMore;
        this.showRefresh = showRefresh;
    }

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop, int paddingBottom, boolean showMore) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, paddingBottom, 0, showMore);
    }

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop, int paddingBottom, int marginTop) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, paddingBottom, marginTop, true);
    }

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop, int paddingBottom) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, paddingBottom, 0, true);
    }

    public RecordSectionHeader(String title, String iconUrl, int iconRes, boolean showRefreshIcon,
                               boolean showTitle, boolean showDivider, boolean clickable,
                               int paddingTop) {
        this(title, iconUrl, iconRes, showRefreshIcon, showTitle, showDivider, clickable,
                paddingTop, 0, 0, true);
    }
}
