/*
 * Toggles between a checked and an unchecked icon among its inflated children and reports user
 * taps to a listener. Child views are looked up once inflation finishes. After that, a click flips
 * the stored state, swaps icon visibility and then calls the listener with the new value. Skin
 * changes are passed on to the icons and the text when they are skin-aware subclasses.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.viper.R;

/**
 * 可勾选的布局，切换选中与未选中图标
 */
public class CmtExcrlntLayout extends LinearLayout {

    /**
     * Starts as false, and initViews applies it so that exactly one icon is visible after
     * inflation.
     */
    private boolean checked = false;
    private OnCheckedChangeListener listener = null;
    private ImageView checkedView;
    private ImageView uncheckedView;
    private TextView textView;

    public CmtExcrlntLayout(Context context) {
        super(context);
    }

    public CmtExcrlntLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CmtExcrlntLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation completes, so the lookups and the click handler are
        // set up here rather than in the constructors. Calling setChecked before this point would
        // hit null icon views.
        initViews();
    }

    private void initViews() {
        checkedView = findViewById(R.id.siv_excellent_checked);
        uncheckedView = findViewById(R.id.siv_excellent_unchecked);
        textView = findViewById(R.id.stv_excellent_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so the listener receives the new
                // value.
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });

        setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only updates visibility and the field and never calls the listener, so changes made from
     * code are silent.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            checkedView.setVisibility(VISIBLE);
            uncheckedView.setVisibility(GONE);
        } else {
            checkedView.setVisibility(GONE);
            uncheckedView.setVisibility(VISIBLE);
        }
        this.checked = checked;
    }

    /**
     * 换肤更新自身颜色值
     */
    public void applySkin() {
        if (checkedView != null && checkedView instanceof StateImageView) {
            ((StateImageView) checkedView).applySkin();
        }
        if (uncheckedView != null && uncheckedView instanceof StateImageView) {
            ((StateImageView) uncheckedView).applySkin();
        }

        if (textView != null && textView instanceof StateTextView) {
            ((StateTextView) textView).updateSkin();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP : {
                // 交给父类处理，松手在视图内时由点击监听切换状态
                return super.onTouchEvent(event);
            }
            default: {
                return super.onTouchEvent(event);
            }
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
