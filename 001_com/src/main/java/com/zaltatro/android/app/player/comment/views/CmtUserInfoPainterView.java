/*
 * Builds a horizontal row of small user-info badges, text tags and tinted icons, appended in call
 * order with the same right margin and removed together by clearAll. Sizes come from public
 * dimension fields that are converted with the application context when the view is created, so
 * changes to them affect only badges added afterwards. Icons are decoded downsampled to roughly
 * fit the height left after padding.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class CmtUserInfoPainterView extends LinearLayout {

    public int tagTextSize = 9;
    public int tagHeight = DisplayUtils.dip2px(KGApplication.getContext(), 12);
    public int genderIconSize = DisplayUtils.dip2px(KGApplication.getContext(), 11);
    public float tagBorderWidth = DisplayUtils.dip2px(KGApplication.getContext(), 1.5f);
    public float tagRadius = DeviceUtils.dpToPx(KGApplication.getContext(), 1);
    public int tagMarginRight = DisplayUtils.dip2px(KGApplication.getContext(), 3);
    public int tagPaddingHorizontal = DisplayUtils.dip2px(KGApplication.getContext(), 3);
    public float iconPadding = DisplayUtils.dip2px(KGApplication.getContext(), 2.5f);

    /**
     * 0 sp
     * 1 dp
     */
    public int textSizeMode = 1;
    public int iconOffset = DisplayUtils.dip2px(KGApplication.getContext(), 1);
    public int tagBottomOffset = DeviceUtils.dpToPx(KGApplication.getContext(), 0.5f);
    /**
     * 图标下沿向内偏移
     */
    public int iconBottomInset = DisplayUtils.dip2px(KGApplication.getContext(), 0.5f);

    public CmtUserInfoPainterView(Context context) {
        super(context);
        initView();
    }

    public CmtUserInfoPainterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CmtUserInfoPainterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addTag(int color, String tag) {
        TagTextView tv = new TagTextView(this.getContext());
        tv.setRadiusAndColor(tagRadius, color, false);
        tv.setBorderWidth(tagBorderWidth, false);
        tv.setTagText(tag, false);
        // In mode 1 tagTextSize is taken as dp and converted to pixels; any other mode passes it
        // through unchanged.
        tv.setTagTextSize((float) (this.textSizeMode == 1 ? DisplayUtils.dip2px(this.getContext(), (float) this.tagTextSize) : this.tagTextSize), false);
        tv.setTagColor(color, false);
        tv.setPadding(tagPaddingHorizontal, 0, tagPaddingHorizontal, 0);
        // Each tag gets a fixed height of tagHeight and wraps its width around the text and the
        // horizontal padding.
        LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);

        li.rightMargin = tagMarginRight;

        tv.setLayoutParams(li);
        this.addView(tv);
    }

    public void addIcon(int color, int iconResId) {
        ImageView iv = new ImageView(this.getContext());
        int padding = (int) iconPadding;
        int iconHeight = this.tagHeight;
        LayoutParams li = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
        // Gender icons get a fixed width. All other icons keep the tag height and get uniform
        // padding, with a slightly smaller bottom padding.
        if (iconResId == R.drawable.ic_cmt_user_info_female
                || iconResId == R.drawable.ic_cmt_user_info_male) {
            li.width = this.genderIconSize;
            // At densities of 320 dpi and above, except 440, the icon gets a negative 1 dp bottom
            // padding and a box 1 dp taller. Otherwise it is stretched to a square of
            // genderIconSize.
            if (this.getContext().getResources().getDisplayMetrics().densityDpi >= 320
                    && this.getContext().getResources().getDisplayMetrics().densityDpi != 440) {
                iv.setPadding(0, 0, 0, -DeviceUtils.dpToPx(this.getContext(), 1));
                li.height = this.genderIconSize + DeviceUtils.dpToPx(this.getContext(), 1);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                li.height = this.genderIconSize;
            }
            iconHeight = this.genderIconSize;
        } else {
            iv.setPadding(padding, padding, padding, padding - iconBottomInset);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        li.rightMargin = tagMarginRight;
        iv.setLayoutParams(li);

        // Height left for the bitmap. In the high-density gender case the negative bottom padding
        // adds 1 dp to it. A negative value stops here, and the icon is never added to the row.
        int vh = iconHeight - iv.getPaddingTop() - iv.getPaddingBottom();
        if (vh < 0) {
            return;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // The first pass reads only the bitmap bounds, without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.decodeResource(this.getResources(), iconResId, option);
        // Example: with a 24 px height, 5 px top padding and 4 px bottom padding, vh is 15, and a
        // 60 px tall resource gives a scale of 4.0 and an inSampleSize of 4.
        float scale = (float) option.outHeight / vh;

        option.inJustDecodeBounds = false;
        option.inScaled = true;
        option.inSampleSize = (int) scale;
        iv.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), iconResId, option));
        // Tints the decoded icon with the color passed in.
        iv.setColorFilter(color);

        this.addView(iv);
    }

    public void clearAll() {
        this.removeAllViews();
    }
}
