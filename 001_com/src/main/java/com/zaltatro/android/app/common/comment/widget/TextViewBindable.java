package com.zaltatro.android.app.common.comment.widget;

import android.widget.TextView;

/**
 * A span that needs the text view showing it, which CommentExpandableTextView hands it.
 */
public interface TextViewBindable {
    void setTextView(TextView textView);
}
