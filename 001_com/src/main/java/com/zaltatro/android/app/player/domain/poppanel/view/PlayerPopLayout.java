/*
 * A RelativeLayout that shows an entry icon on the player panel. It inflates one of two layouts
 * into itself, using the right-aligned one when the first styled attribute is 1, then binds a
 * container, an icon and an animated count image. Callers show or hide it with
 * setFanxingLiveEntryPopVisibility and give one long-click listener to both the icon and the
 * container. stop() hides it and halts any frame animation on the count image. The pop's tag is
 * simply this view's own tag.
 */
package com.zaltatro.android.app.player.domain.poppanel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.viper.R;

/**
 * 播放页面 播放面板-> 直播间入口图标
 */
public class PlayerPopLayout extends RelativeLayout {

    public View popLayoutView;
    public KGImageView iconView;
    private ImageView countImageView;

    public PlayerPopLayout(Context context) {
        this(context, null);
    }

    public PlayerPopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerPopLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute. The array is recycled only after
        // inflation and binding, so it stays open while the chosen layout is built.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PlayerPopLayout, defStyle, 0);
        // 第一个属性为 1 时使用靠右的布局
        int styleType = a.getInt(0, 0);
        // Any value other than 1 selects the default layout, including a missing attribute, which
        // reads as 0.
        if (styleType == 1) {
            LayoutInflater.from(getContext()).inflate(R.layout.fanxing_live_entry_pop_right, this,
                    true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.fanxing_live_entry_pop, this, true);
        }
        // Binding has to follow inflation, because findViewById only finds children of the layout
        // that was just inflated.
        bindViews();
        a.recycle();
    }

    private void bindViews() {
        popLayoutView = findViewById(R.id.pop_layout);
        // The icon id comes from the androidx.media R class, so both layouts must hold a view with
        // that id that can be cast to KGImageView.
        iconView = (KGImageView) findViewById(androidx.media.R.id.icon);
        iconView.setBackDrawableResouceId(R.drawable.fanxing_live_entry_head_icon);
        countImageView = (ImageView) findViewById(R.id.count_image_view);
    }

    /**
     * 设置显示
     * @param visibility int，{@link View}
     */
    public void setFanxingLiveEntryPopVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    /** Whether the entry pop is showing (see setFanxingLiveEntryPopVisibility). */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }


    /**
     * 监听长按
     * @param listener OnLongClickListener
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Overriding the framework setter puts the listener on the icon and the container instead
        // of on this layout, so a long press on either child reaches it.
        iconView.setOnLongClickListener(listener);
        popLayoutView.setOnLongClickListener(listener);
    }

    /**
     * 设置图标背景
     * @param icon Drawable
     */
    public void setIconDrawable(Drawable icon) {
        // This replaces the icon's background, not its image content.
        iconView.setBackgroundDrawable(icon);
    }

    public void setIconBgResId(int resId) {
        iconView.setBackgroundResource(resId);
    }


    /**
     * @return 本视图的 tag
     */
    public Object getPopTopLayoutTag() {
        return this.getTag();
    }

    public void setPopTopLayoutTag(final Object tag) {
        this.setTag(tag);
    }


    /** Stops the live-room entry: the pop is hidden and its live animation stopped. */
    public void stop() {
        setFanxingLiveEntryPopVisibility(GONE);
        // The count image is only touched when the inflated layout contained it.
        if (countImageView != null) {
            countImageView.clearAnimation();
            // clearAnimation stops only view animations. A frame animation held in the drawable
            // has to be stopped on the drawable itself.
            if (countImageView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) countImageView.getDrawable()).stop();
            }
        }
    }

    public ImageView getmLiveRoomAnimImageView() {
        return countImageView;
    }

    public TextView getSingerTextView() {
        // The singer text is looked up on every call instead of being cached, and it is null if
        // the inflated layout has no such view.
        TextView headSingerName = (TextView) findViewById(R.id.text_singer);
        return headSingerName;
    }

}
