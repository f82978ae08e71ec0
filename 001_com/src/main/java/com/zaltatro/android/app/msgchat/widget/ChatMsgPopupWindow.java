package com.zaltatro.android.app.msgchat.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

/**
 * The menu that a long-pressed chat message opens over its bubble: "复制" copies the message's
 * text (its "content", else its "alert") to the clipboard. One shared window; a message without
 * text has no menu (bindMsg answers false).
 */
public class ChatMsgPopupWindow extends PopupWindow {

    private static ChatMsgPopupWindow instance;

    private final Context context;
    private final TextView copyView;
    private String text;

    public static synchronized ChatMsgPopupWindow getInstance(Context context) {
        if (instance == null) {
            instance = new ChatMsgPopupWindow(context);
        }
        return instance;
    }

    private ChatMsgPopupWindow(Context context) {
        super(context);
        this.context = context;
        copyView = new TextView(context);
        copyView.setText("复制");
        copyView.setTextColor(Color.WHITE);
        copyView.setBackgroundColor(Color.DKGRAY);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        copyView.setPadding(pad, pad / 2, pad, pad / 2);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) ChatMsgPopupWindow.this.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && text != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                }
                dismiss();
            }
        });
        setContentView(copyView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Takes the message's text; false when it has none to copy. */
    public boolean bindMsg(MsgEntityBaseForUI msg) {
        text = msg == null ? null : MsgTextUtils.getContentOrAlert(msg.message);
        return !TextUtils.isEmpty(text);
    }

    public int getPopupWidth() {
        measure();
        return copyView.getMeasuredWidth();
    }

    public int getPopupHeight() {
        measure();
        return copyView.getMeasuredHeight();
    }

    private void measure() {
        copyView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
