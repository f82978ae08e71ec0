/*
 * Shows a favourite icon with a count badge, choosing one of four drawables from the favourite
 * flag and from whether a count string is set. Any digit runs in the count text are shown in bold.
 * A tap is accepted at most once per second. For a logged-in user with favourites not disabled,
 * the opposite state is previewed at once with a scale animation. The registered listener runs 600
 * ms later. The preview does not write hasFav, so the next setHasFav or setFavCountStr redraws
 * from the stored flag.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.res.ResourcesCompat;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.widget.RightBadgeIconView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavIconView extends RightBadgeIconView {

    /**
     * Only setHasFav writes this flag, and refreshState reads it.
     */
    public volatile boolean hasFav = false;

    protected Drawable favIcon;
    protected Drawable unfavIcon;
    protected Drawable favNumIcon;
    protected Drawable unfavNumIcon;

    private OnClickListener clickListener;
    private long lastClickTime = 0;

    /**
     * Raw count text; when it is null or empty the plain icons are used instead of the number
     * variants.
     */
    private String favCountStr;

    private Animation scaleAnim;

    public FavIconView(Context context) {
        super(context, null);

        loadIcons();

        scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
    }

    public FavIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavIconView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        loadIcons();

        scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
    }

    /**
     * Both constructors call this before any state is applied, so all four drawables are ready
     * when applyFavState picks one.
     */
    public void loadIcons() {
        unfavIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.viper_playerpage_unfav_icon, null);
        favIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.viper_playerpage_fav_icon, null);

        unfavNumIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.viper_playerpage_unfav_num_icon, null);
        favNumIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.viper_playerpage_fav_num_icon, null);
    }

    public void setHasFav(boolean hasFav) {
        this.hasFav = hasFav;
        refreshState();
    }

    private void refreshState() {
        applyFavState(hasFav);
    }

    /**
     * For example, true with count "12" gives favNumIcon, the red badge text and full alpha. False
     * with an empty count gives unfavIcon, white text and alpha 0.5.
     */
    private void applyFavState(boolean hasFav) {
        if (hasFav) {
            if (!TextUtils.isEmpty(favCountStr)) {
                setIconDrawable(favNumIcon);
            } else {
                setIconDrawable(favIcon);
            }

            setBadgeTextColor(Color.parseColor("#ff972929"));
            setContentAlpha(1.0f);
        } else {
            if (!TextUtils.isEmpty(favCountStr)) {
                setIconDrawable(unfavNumIcon);
            } else {
                setIconDrawable(unfavIcon);
            }

            setBadgeTextColor(Color.WHITE);
            setContentAlpha(0.5f);
        }
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setFavCount(String formatFavCount, long count) {
        setFavCountStr(formatFavCount);

    }

    public void setFavCountStr(String str) {
        // Each run of digits gets its own bold span: "1.2w" yields spans over [0,1) and [2,3),
        // leaving "." and "w" normal.
        SpannableString blodStr = new SpannableString(str);
        Pattern p = Pattern.compile("\\d+");

        Matcher m = p.matcher(str);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            blodStr.setSpan(bss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setBadgeText(blodStr);
        // Stored before refreshState so the icon choice sees the new text.
        this.favCountStr = str;

        refreshState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                long curTime = System.currentTimeMillis();
                // Debounce against the last accepted tap. If one was accepted at t=5000, an up at
                // 5800 is ignored and an up at 6001 is accepted.
                if (curTime - lastClickTime > 1000) {
                    lastClickTime = curTime;

                    // 先切换显示状态，点击回调延后触发
                    if(UserVipHelper.hasLoginUser() && !PlaybackServiceUtil.isFavDisabled())
                    {
                        applyFavState(!hasFav);
                        startAnimation(scaleAnim);
                    }

                    // The listener is posted whether or not the preview ran, so the caller decides
                    // what a tap means.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fireClickListener();
                        }
                    }, 600);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        // super is not called, so every gesture is consumed here and clicks reach callers only
        // through setClickListener.
        return true;
    }

    private void fireClickListener() {
        if (clickListener != null) {
            clickListener.onClick(FavIconView.this);
        }
    }
}
