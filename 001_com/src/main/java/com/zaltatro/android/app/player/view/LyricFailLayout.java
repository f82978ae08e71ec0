package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown on the player page in place of the lyric when there is none to show: mode 1 when no
 * lyric was found (search for one, or make one), mode 2 when the load failed and mode 3 when the
 * network failed (retry), any other while the lyric loads. The actions go to the listener.
 */
public class LyricFailLayout extends LinearLayout implements View.OnClickListener {

    public interface OnLyricFailActionClickListener {
        void onMakeLyricClick();

        void onRetryClick();

        void onSearchClick();
    }

    private final TextView messageView;
    private final TextView retryView;
    private final TextView searchView;
    private final TextView makeView;
    private OnLyricFailActionClickListener listener;

    public LyricFailLayout(Context context) {
        this(context, null);
    }

    public LyricFailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricFailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextColor(0xB3FFFFFF);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        retryView = addAction(actions, "重试");
        searchView = addAction(actions, "搜索歌词");
        makeView = addAction(actions, "制作歌词");
        addView(actions);
        applyFullMode();
        setLyricFailMode(0);
    }

    private TextView addAction(LinearLayout parent, String text) {
        TextView action = new TextView(getContext());
        action.setText(text);
        action.setTextColor(0xFFFFFFFF);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        action.setPadding(padding, padding, padding, padding);
        action.setOnClickListener(this);
        parent.addView(action);
        return action;
    }

    public void setOnLyricFailActionClickListener(OnLyricFailActionClickListener listener) {
        this.listener = listener;
    }

    /** 1 no lyric found, 2 load failed, 3 no network, else loading. */
    public void setLyricFailMode(int mode) {
        switch (mode) {
            case 1:
                messageView.setText("暂无歌词");
                break;
            case 2:
                messageView.setText("歌词加载失败");
                break;
            case 3:
                messageView.setText("网络不可用，歌词加载失败");
                break;
            default:
                messageView.setText("歌词加载中...");
                break;
        }
        retryView.setVisibility(mode == 2 || mode == 3 ? VISIBLE : GONE);
        searchView.setVisibility(mode == 1 ? VISIBLE : GONE);
        makeView.setVisibility(mode == 1 ? VISIBLE : GONE);
    }

    /** Text sizes for the full lyric page. */
    public void applyFullMode() {
        setTextSize(15, 14);
    }

    /** Text sizes for the small lyric under the cover. */
    public void applyMiniMode() {
        setTextSize(13, 12);
    }

    private void setTextSize(float messageSp, float actionSp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSp);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionSp);
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionSp);
        makeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionSp);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == retryView) {
            listener.onRetryClick();
        } else if (v == searchView) {
            listener.onSearchClick();
        } else if (v == makeView) {
            listener.onMakeLyricClick();
        }
    }
}
