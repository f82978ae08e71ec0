/*
 * Shows a titled list of tappable text rows in a pop-up and reports the tapped row's zero-based
 * position to a listener. addOption inflates one row per DialogOption, gives the option its
 * position and tags the row with it. The shared click handler reads the tag back, calls
 * dismissIfAllowed, then calls onItemClick. setupWindow sizes the window to full width minus side
 * padding, and the inherited content-view setters are overridden with empty bodies, so calls to
 * them change nothing.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;

public class OptionListDialog extends BaseDialog {
    private static final int popDialogTheme = ResourceIds.StyleIds.PopDialogTheme;
    private static final int layoutRes = ResourceIds.Layout2.dialog_item_pop_layout;
    private static final int optionRowLayout = ResourceIds.Layout2.dialog_option_row_item;

    private TextView titleView;
    private LinearLayout optionContainer;

    /**
     * The views are looked up in getCustomLayer(), so the title and option views must exist there
     * once the super constructor returns; a missing id leaves a null field that fails later in
     * setTitle or addOption.
     */
    public OptionListDialog(Context context) {
        super(context, popDialogTheme);
        titleView = (TextView) getCustomLayer().findViewById(ResourceIds.Id.title);
        optionContainer = (LinearLayout) getCustomLayer().findViewById(
                ResourceIds.Id.optionArea);
    }

    /**
     * May stay null, in which case a row tap only dismisses the dialog.
     */
    private OnItemClickListener dialogListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.dialogListener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return layoutRes;
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();

        // The side margin scales with screen width at 80/725 per side. Multiplying before dividing
        // keeps integer precision: a 1080 px wide screen gives 86400 / 725 = 119 px.
        int horizontalMargin = 80 * DisplayUtils.getScreenWidth(context) / 725;
        // With MATCH_PARENT width below, this padding leaves a content width of the screen width
        // minus twice the margin.
        window.getDecorView().setPadding(horizontalMargin, 0, horizontalMargin, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    /**
     * This override and the other empty content-view overrides below do nothing.
     */
    @Deprecated
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Deprecated
    @Override
    public void setContentView(int layoutId) {

    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Deprecated
    @Override
    public void setContentView(View view) {

    }

    @Deprecated
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void addOption(DialogOption options) {
        // Options without text are skipped silently and get no index.
        if (options == null || options.getText() == null) {
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // With a null parent, layout params from the row's root XML are not applied; addView below
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        View mLayoutView = mInflater.inflate(optionRowLayout, null);
        ((TextView) mLayoutView.findViewById(ResourceIds.Id.optionHint)).setText(options.getText());

        // The index is the child count before this row is added, so rows are numbered 0, 1, 2 in
        // order of addition. This holds only while rows are added solely through this method.
        options.setIndex(optionContainer.getChildCount());
        // The first row has no separator line above it
        if (optionContainer.getChildCount() == 0) {
            mLayoutView.findViewById(ResourceIds.Id.optionhint_line).setVisibility(View.GONE);
        }
        // The click handler reads this tag back to find the option's index.
        mLayoutView.setTag(options);

        mLayoutView.setOnClickListener(optionClickListener);
        // Each row gets its own newly built state drawable.
        mLayoutView.setBackgroundDrawable(initLayout());
        optionContainer.addView(mLayoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a row background that is a tinted rectangle while pressed and a transparent rectangle
     * otherwise. The pressed state is added first because a StateListDrawable uses the first entry
     * whose states match.
     */
    private Drawable initLayout() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(applyBlur());

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultDrawable.setColor(context.getResources().getColor(ResourceIds.ColorIds.transparent));

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, bgDrawable);
        stateDrawable.addState(new int[] {
                -android.R.attr.state_pressed
        }, defaultDrawable);
        return stateDrawable;
    }

    // Pressed-state color: the skin's primary text color at 10% of its alpha
    private int applyBlur() {
        int blackColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        // Alpha is truncated by the int cast: an opaque color with alpha 255 gives 25.
        return Color.argb((int) (Color.alpha(blackColor) * 0.1), Color.red(blackColor),
                Color.green(blackColor), Color.blue(blackColor));
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissal is requested before the listener runs.
            dismissIfAllowed();
            // The cast relies on the DialogOption tag set in addOption.
            DialogOption options = (DialogOption) view.getTag();
            if (dialogListener != null) {
                dialogListener.onItemClick(options.getIndex());
            }
        }
    };

    @Override
    protected android.graphics.Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // Returns null for a missing or recycled bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // If the region overruns the right edge, the crop falls back to the full width from x = 0.
        // For a 100 px wide bitmap with x = 30 and width = 80, 110 > 100, so x becomes 0 and width
        // 100.
        if (width + x > bitmap.getWidth()) {
            x = 0;
            width = bitmap.getWidth();
        }

        // The same fallback is applied to the vertical axis, independently of the horizontal one.
        if (height + y > bitmap.getHeight()) {
            y = 0;
            height = bitmap.getHeight();
        }

        Bitmap targetBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

        // The cropped region's corners are rounded with the dialog8_background_radius dimension.
        return ImageUtil.roundCorners(targetBitmap, context.getResources().getDimension(
                ResourceIds.DimenIds.dialog8_background_radius));
    }

    /**
     * Receives the zero-based index given to the option in addOption.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
