/*
 * A favourite toggle image that swaps between a favourited and a not-favourited drawable, tints
 * the latter, and throttles taps. Touches go from onTouchEvent to performClick and on to
 * performFavClick. That method drops any tap that comes within interval ms of the last accepted
 * one. With a logged-in user, an accepted tap may flip the shown drawable and hasFav, calls the
 * immediate listeners, plays a scale animation and disables clicking. It also posts a message that
 * clickHandler later uses to re-enable clicking and call the delayed listeners. Without a login,
 * hasFav flips and the listeners run at once. An optional BlurBackground draws a shadow under the
 * content and is invalidated whenever the image changes.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ScaleAnimatorImageView extends KGImageView implements SkinAware {
    /**
     * Called from clickHandler after the delay when a user is logged in, or straight from
     * performFavClick when none is.
     */
    private View.OnClickListener clickListener;
    FavStateListener favStateListener;
    private Drawable favDrawable;
    private Drawable notFavDrawable;
    /**
     * Flipped by performFavClick on every accepted tap when no user is logged in, and for
     * logged-in taps only when autoChangeFavState is set.
     */
    public volatile boolean hasFav = false;
    /**
     * When true, the not-favourited drawable is tinted with the skin's BASIC_WIDGET colour instead
     * of notFavColor.
     */
    private boolean suportSkinChange = false;
    private ItemActionListener clickWithTagListener;
    private boolean autoChangeFavState = false;
    /**
     * Range 0 to 1, scaled to a 0 to 255 drawable alpha in setmNotFavAlpha.
     */
    private float notFavAlpha = 1.0f;
    private Animation scaleAnim;
    /**
     * Read from the attributes with -1 as the default, which as an ARGB int is opaque white.
     */
    private int notFavColor;
    private int hasFavResourceId;
    private int notFavResourceId;
    private boolean useNotFavColorFilter;
    private BlurBackground shadowHelper;

    /**
     * Enables the dimming to 0.3 while pressed and the restore to 1.0 on release or cancel.
     */
    private boolean useAlpha = true;
    /**
     * Minimum number of milliseconds between two accepted taps; hiddenInterval skips this check.
     */
    private long interval = 1000;
    /**
     * Delay in milliseconds before the delayed dispatch in clickHandler runs and clicking is
     * enabled again.
     */
    private long clickableInterval = 600;
    /**
     * elapsedRealtime of the last accepted tap; starting from 0, the first tap passes once the
     * device has been up longer than interval.
     */
    private long lastClickTime = 0;
    private final int baseCount = 1;
    /**
     * Counts accepted logged-in taps and is reset to 0 each time clickWithTagListener.onClick is
     * called.
     */
    private int clickCount = 0;

    // 延迟把点击结果分发给监听者，并恢复可点击状态
    @SuppressLint("HandlerLeak")
    private Handler clickHandler = new Handler() {

        // Acts only on what == 1. It restores the tag carried in msg.obj (the tap's tag or the
        // favTargetCallback target) before the listeners read it. Because performFavClick removes
        // any pending message first, taps that get through while one is pending (for example with
        // hiddenInterval) collapse into one dispatch carrying the latest tag.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ScaleAnimatorImageView.this.setClickable(true);
                ScaleAnimatorImageView.this.setTag(msg.obj);

                if (clickListener != null) {
                    clickListener.onClick(ScaleAnimatorImageView.this);
                }

                if (clickWithTagListener != null) {
                    DebugLog.info("wwhLogRecent", "----click Count :" + clickCount);
                    clickCount = 0;
                    clickWithTagListener.onClick(ScaleAnimatorImageView.this);
                }
            }

        }

    };
    /**
     * When true, no scale animation plays and the delayed dispatch is posted with a 0 ms delay.
     */
    private boolean hiddenAnimation = false;
    private boolean hiddenInterval = false;
    /**
     * Called on every accepted tap, before the login check.
     */
    private View.OnClickListener instantClickListener;
    /**
     * Called synchronously on logged-in taps, before hasFav may be flipped, so it still sees the
     * old state.
     */
    private View.OnClickListener inTimeClickListener;
    private FavTargetCallback favTargetCallback;

    public ScaleAnimatorImageView(Context context) {
        super(context);
        hasFavResourceId = R.drawable.svg_kg_common_btn_favor;
        notFavResourceId = R.drawable.svg_kg_common_btn_unfavor;
        init();
    }

    public ScaleAnimatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices 0 to 5 are positions in the styleable array; init must come after them
        // because it reads the ids and flags they set.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                ResourceIds.Styleable.ScaleAnimatorImageView);
        hasFavResourceId = a.getResourceId(0, R.drawable.svg_kg_common_btn_favor);
        notFavResourceId = a.getResourceId(2, R.drawable.svg_kg_common_btn_unfavor);
        suportSkinChange = a.getBoolean(3, false);
        notFavColor = a.getColor(1, -1);
        useNotFavColorFilter = a.getBoolean(5, false);
        useAlpha = a.getBoolean(4, true);
        a.recycle();
        init();
    }

    /**
     * Does nothing below API 20 (KITKAT_WATCH) or if a helper already exists. drawContent calls
     * ScaleAnimatorImageView.super.draw so that the helper renders the plain content without
     * re-entering this class's draw, which would call the helper again.
     */
    private void initShadowHelper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }
        if (shadowHelper != null) {
            return;
        }
        shadowHelper = new BlurBackground(new BlurBackground.BlurSource() {
            @Override
            public void onAttach() {
                setWillNotDraw(false);
            }

            @Override
            public void invalidateView() {
                invalidate();
            }

            @Override
            public int getSourceWidth() {
                return getMeasuredWidth();
            }

            @Override
            public int getSourceHeight() {
                return getMeasuredHeight();
            }

            @Override
            public void drawContent(Canvas canvas) {
                ScaleAnimatorImageView.super.draw(canvas);
            }

            @Override
            public Context getContext() {
                return ScaleAnimatorImageView.this.getContext();
            }
        });
    }

    /**
     * Resolves both drawables from the current resource ids and mutates them so that tint and
     * alpha do not spread to other users of the same resources. Ends by showing the not-favourited
     * drawable, matching hasFav's initial false.
     */
    public void init() {
        setClickable(true);
        favDrawable = getResources().getDrawable(hasFavResourceId).mutate();
        notFavDrawable = getResources().getDrawable(notFavResourceId).mutate();
        if (suportSkinChange) {
            notFavDrawable.setColorFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
        } else {
            if (useNotFavColorFilter) {
                notFavDrawable.mutate();
                notFavDrawable.setColorFilter(notFavColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        setmNotFavAlpha(notFavAlpha);
        scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
        this.setImageDrawable(notFavDrawable);
    }

    /**
     * Turns skin tinting off so that updateDrawable, run through applySkin, tints with this
     * colour.
     */
    public void setNotFavColor(int notFavColor) {
        this.notFavColor = notFavColor;
        suportSkinChange = false;
        applySkin();
    }


    /**
     * Passing true creates the helper (API 20 and up); passing false only disables a helper that
     * already exists.
     */
    public void setShadowView(boolean shadow) {
        if (shadow)
            initShadowHelper();
        if (shadowHelper != null)
            shadowHelper.setBlurEnabled(shadow);
    }

    /**
     * Example: 0.5 gives (int) 127.5 = 127.
     */
    public void setmNotFavAlpha(float notFavAlpha) {
        this.notFavAlpha = notFavAlpha;
        if (notFavDrawable != null)
            notFavDrawable.setAlpha((int) (notFavAlpha * 255));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (shadowHelper != null)
            shadowHelper.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (shadowHelper != null)
            shadowHelper.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is drawn first so that the image is painted on top of it.
        if (shadowHelper != null)
            shadowHelper.draw(canvas);
        super.draw(canvas);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSuportSkinChange(boolean suportSkinChange) {
        this.suportSkinChange = suportSkinChange;
    }

    /**
     * Drawables are loaded from these ids only in init (and in updateDrawable when notFavDrawable
     * is null), so the new id shows only after init runs again.
     */
    public void setHasFavResourceId(int hasFavResourceId) {
        this.hasFavResourceId = hasFavResourceId;
    }

    public void setNotFavResourceId(int notFavResourceId) {
        this.notFavResourceId = notFavResourceId;
    }

    public void setClickWithTagListener(ItemActionListener clickWithTagListener) {
        this.clickWithTagListener = clickWithTagListener;
    }

    public void setOnInstantClickListener(View.OnClickListener clickListener) {
        this.instantClickListener = clickListener;
    }

    public void setOnInTimeClickListener(View.OnClickListener clickListener) {
        this.inTimeClickListener = clickListener;
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    /**
     * The content description names the action a tap would perform: unfavourite when favourited,
     * favourite otherwise. onFavChanged is the subclass hook run after every change.
     */
    public void setHasFav(boolean hasFav) {
        this.hasFav = hasFav;
        if (hasFav) {
            this.setImageDrawable(favDrawable);
            setContentDescription(getResources().getString(R.string.accessibility_unfav));
        } else {
            this.setImageDrawable(notFavDrawable);
            setContentDescription(getResources().getString(R.string.accessibility_fav));
        }
        onFavChanged();
    }

    /**
     * Same drawable swap as setHasFav, but with no content description and no onFavChanged call.
     */
    public void setHasFavFromKuqun(boolean hasFav) {
        this.hasFav = hasFav;
        if (hasFav) {
            this.setImageDrawable(favDrawable);
        } else {
            this.setImageDrawable(notFavDrawable);
        }
    }

    /**
     * Changes the not-favourited drawable in place, so the change is visible at once if it is the
     * one currently shown.
     */
    public void setNotFavDrawableColor(int color) {
        notFavDrawable = notFavDrawable.mutate();
        notFavDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setNotFavDrawableAlpha(float percent) {
        notFavDrawable = notFavDrawable.mutate();
        notFavDrawable.setAlpha((int) (percent * 255));
    }

    /**
     * When skin tinting is off, this always tints with notFavColor, whatever useNotFavColorFilter
     * says, and then shows the drawable that matches hasFav.
     */
    private void updateDrawable() {
        if (notFavDrawable == null) {
            notFavDrawable = getResources().getDrawable(notFavResourceId);
        }
        if (suportSkinChange) {
            notFavDrawable.setColorFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
        } else {
            notFavDrawable.setColorFilter(notFavColor, PorterDuff.Mode.SRC_ATOP);
        }
        this.setImageDrawable(hasFav ? favDrawable : notFavDrawable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the view is not clickable (during clickableInterval after a tap), every touch
        // returns false here, so the gesture is never delivered to onTouchEvent.
        return isClickable() && super.dispatchTouchEvent(ev);
    }

    /**
     * Always returns true so the view receives the rest of the gesture; a disabled view swallows
     * touches without acting. Dimming on down applies only when no user is logged in.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDisabled()) {
            return true;
        }

        if (DebugLog.isDebug) Log.d("wufuqin", "onTouchEvent: useappha" + useAlpha);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://0
                if (!UserVipHelper.hasLoginUser()) {
                    if (isFavToggleable() && useAlpha) {
                        setAlpha(0.3f);
                    }

                }
                break;
            case MotionEvent.ACTION_UP://1
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL://3
                if (isFavToggleable() && useAlpha) {
                    setAlpha(1.0f);
                }

                break;
            default:
                break;
        }
        return true;

    }


    @Override
    public boolean performClick() {
        return performFavClick();
    }

    /**
     * isFavToggleable is true by default, so alpha returns to 1.0. A subclass returning false gets
     * 0.5 unless a user is logged in and the item is not favourited. Example: interval 1000, last
     * accepted at 5000, tap at 5600: 600 is not above 1000, so the tap is dropped, but alpha is
     * still reset and the accessibility event still fires.
     */
    public boolean performFavClick() {
        if (isFavToggleable()) {
            if (useAlpha) {
                setAlpha(1.0f);
            }
        } else {
            if (UserVipHelper.hasLoginUser() && !hasFav) {
                if (useAlpha) {
                    setAlpha(1.0f);
                }
            } else {
                setAlpha(0.5f);
            }
        }

        long nowTime = SystemClock.elapsedRealtime();
        if (DebugLog.isDebug)
            DebugLog.debug("hch-clicktime", "time = " + (nowTime - lastClickTime) + " lastClickTime = " + lastClickTime);
        if (nowTime - lastClickTime > interval || hiddenInterval) {
            lastClickTime = nowTime;
            if (instantClickListener != null) {
                instantClickListener.onClick(this);
            }

            // Captured before any listener runs so it can be re-applied later, after listeners may
            // have changed the tag.
            Object tag = getTag();
            if (UserVipHelper.hasLoginUser()) {

                // Shows the opposite drawable right away as feedback; hasFav itself changes only
                // if autoChangeFavState is set.
                if (favorDrawableNeedOpposite) {
                    this.setImageDrawable(hasFav ? notFavDrawable : favDrawable);
                }
                if (inTimeClickListener != null) {
                    inTimeClickListener.onClick(this);
                }
                if (isAutoChangeFavState()) {
                    hasFav = !hasFav;
                }
                // Runs after the optional flip, so onItemAction receives the new state.
                if (clickWithTagListener != null) {
                    clickWithTagListener.onItemAction(this, tag, hasFav);
                }

                if (!isHiddenAnimation()) {
                    startAnimation(scaleAnim);
                }

                // Clicking stays off until clickHandler re-enables it, and dispatchTouchEvent
                // rejects touches in the meantime.
                if (shouldDisableClick()) {
                    setClickable(false);
                }
                clickCount++;
                // Keeps at most one delayed dispatch pending.
                clickHandler.removeMessages(1);
                Message msg = clickHandler.obtainMessage();
                msg.what = 1;
                msg.obj = tag;
                if (favTargetCallback != null) {
                    msg.obj = favTargetCallback.getTarget();
                }
                // Example: with defaults, the delayed listeners run 600 ms after the tap, or at
                // once when the animation is hidden.
                clickHandler.sendMessageDelayed(msg, isHiddenAnimation() ? 0 : getClickableInterval());
            } else {
                // For logged-out taps, hasFav flips unconditionally but the shown drawable is left
                // unchanged, and the method returns before the accessibility event is sent.
                hasFav = !hasFav;
                setClickable(true);

                if (clickListener != null) {
                    clickListener.onClick(this);
                }

                if (clickWithTagListener != null) {
                    DebugLog.info("wwhLogRecent", "----click Count :" + clickCount);
                    clickCount = 0;
                    setTag(tag);
                    clickWithTagListener.onClick(this);
                }
                return true;
            }

        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        return true;
    }

    public boolean isAutoChangeFavState() {
        return autoChangeFavState;
    }

    public void setAutoChangeFavState(boolean autoChangeFavState) {
        this.autoChangeFavState = autoChangeFavState;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void applySkin() {
        updateDrawable();
    }

    public boolean isHiddenAnimation() {
        return hiddenAnimation;
    }

    public void setHiddenAnimation(boolean hiddenAnimation) {
        this.hiddenAnimation = hiddenAnimation;
    }

    public void setHiddenInterval(boolean hiddenInterval) {
        this.hiddenInterval = hiddenInterval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getClickableInterval() {
        return clickableInterval;
    }

    public void setClickableInterval(long clickableInterval) {
        this.clickableInterval = clickableInterval;
    }

    /**
     * Kept up to date only while a FavStateListener is set.
     */
    public boolean showingFavDrawable = false;
    /**
     * Default true, so logged-in taps swap the drawable straight away.
     */
    boolean favorDrawableNeedOpposite = true;

    public void setFavorDrawableNeedOpposite(boolean favorDrawableNeedOpposite) {
        this.favorDrawableNeedOpposite = favorDrawableNeedOpposite;
    }

    // 用于将fav的tag设置上去
    public void setFavTag(Object obj) {
        if (DebugLog.isDebug) {
            DebugLog.debug("ScaleAnimatorImageView", "setFavTag(): ");
        }
        super.setTag(obj);
    }

    public FavTargetCallback getFavTargetCallback() {
        return favTargetCallback;
    }

    public void setFavTargetCallback(FavTargetCallback favTargetCallback) {
        this.favTargetCallback = favTargetCallback;
    }


    /**
     * Supplies the object delivered as the tag in the delayed dispatch, in place of the tag read
     * at tap time.
     */
    public interface FavTargetCallback {
        Object getTarget();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (favStateListener != null) {
            // Compared by identity, so only the exact favDrawable instance counts as favourited.
            showingFavDrawable = (drawable == favDrawable);
            favStateListener.onFavStateChanged(drawable == favDrawable);
        }
        if (shadowHelper != null)
            shadowHelper.invalidate();

    }

    public void setOnFavStateChangeListener(FavStateListener favStateListener) {
        this.favStateListener = favStateListener;
    }


    /**
     * Subclass hook; the default of true makes performFavClick always restore full alpha.
     */
    public boolean isFavToggleable() {
        return true;
    }


    public void onFavChanged() {
    }

    /**
     * Subclass hook; returning false keeps the view clickable between a tap and its delayed
     * dispatch.
     */
    public boolean shouldDisableClick() {
        return true;
    }

    public interface FavStateListener {
        void onFavStateChanged(boolean isFav);
    }

}
