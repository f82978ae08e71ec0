/*
 * Two-button message dialog holding one CommunityAttachment. Its positive path, initLayout, passes
 * the attachment to onUse, and the negative button calls onCancel; both clear the attachment
 * afterwards.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;

import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.viper.R;

public class DownloadSuccessDialog extends MessageDialog {
    private CommunityAttachment attachment;
    public interface DownloadSuccessListener
    {
        void onUse(CommunityAttachment attachment);
        void onCancel();
    }
    private DownloadSuccessListener listener;
    public DownloadSuccessDialog(Context context) {
        super(context);

        setMessage(getContext().getResources().getString(R.string.viper_community_download_suc_tip));
        setTitleVisible(false);
        setButtonMode(2);
        setPositiveText("使用音效");
        setNegativeText("取消");
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initLayout() {
        if (listener != null)
        {
            listener.onUse(attachment);
        }
        // Cleared after each use, so setAttachment must be called again before the next showing or
        // onUse receives null.
        attachment = null;
    }

    @Override
    protected void onNegativeButtonClick() {
        if (listener != null)
        {
            listener.onCancel();
        }
        // Cleared on cancel as well, so a cancelled attachment is never handed to a later onUse.
        attachment = null;
    }

    public void setAttachment(CommunityAttachment attachment) {
        this.attachment = attachment;
    }

    public void setListener(DownloadSuccessListener listener) {
        this.listener = listener;
    }
}
