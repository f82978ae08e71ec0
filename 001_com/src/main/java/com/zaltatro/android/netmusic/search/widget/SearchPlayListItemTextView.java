package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The second line of a playlist search result: its song count, its creator and its play count,
 * on one line, cut at the end when too long.
 */
public class SearchPlayListItemTextView extends TextView {

    public SearchPlayListItemTextView(Context context) {
        this(context, null);
    }

    public SearchPlayListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setInfo(String songCount, String creator, String playCount) {
        StringBuilder text = new StringBuilder();
        text.append(songCount).append("首");
        if (!TextUtils.isEmpty(creator)) {
            text.append(" by ").append(creator);
        }
        text.append("，播放").append(playCount).append("次");
        setText(text);
    }
}
