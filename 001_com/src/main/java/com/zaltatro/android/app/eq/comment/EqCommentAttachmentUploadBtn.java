/*
 * Compound button view that inflates its own layout into itself on construction, keeps references
 * to an upload icon, an upload label and a ready indicator, and lets callers toggle the
 * indicator's visibility and the activated state of icon and label together.
 */
package com.zaltatro.android.app.eq.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.viper.R;

public class EqCommentAttachmentUploadBtn extends RelativeLayout {
    private ImageView uploadIcon;
    private TextView uploadText;
    private ImageView readyIcon;

    public EqCommentAttachmentUploadBtn(Context context) {
        this(context, null);
    }

    public EqCommentAttachmentUploadBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqCommentAttachmentUploadBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById lookups below search that inflated tree, and both setters assume these ids
        // exist in it.
        inflate(getContext(), R.layout.eq_comment_upload_btn, this);

        uploadIcon = (ImageView) findViewById(R.id.upload_ic);
        uploadText = (TextView) findViewById(R.id.upload_tx);
        readyIcon = (ImageView) findViewById(R.id.upload_ready);

        setClickable(true);
    }

    public void setAttachmentReady(boolean ready) {
        if (ready) {
            readyIcon.setVisibility(VISIBLE);
        } else {
            readyIcon.setVisibility(GONE);
        }
    }

    public void setActivatedState(boolean activated) {
        uploadIcon.setActivated(activated);
        uploadText.setActivated(activated);
    }
}
