/*
 * Builds a general pop-up dialog with a title, a replaceable body area, option rows and a
 * negative/positive button pair. The constructor finds the views in getCustomLayer(), routes both
 * buttons to one shared click handler, and puts the view returned by the createBodyView hook into
 * the body area. Subclasses add behavior through createBodyView, initLayout, onNegativeButtonClick
 * and onOptionRowClick. The shared handler calls dismissIfAllowed, then the matching hook, then
 * the DialogClickListener if one is set. setButtonMode chooses which buttons and dividers are
 * shown, and show() applies default skin colors when skinBackgroundEnabled is false.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.ImageUtil;

public class PopDialog extends BaseDialog {
    private static final int popDialogTheme = ResourceIds.StyleIds.PopDialogTheme;
    private static final int layoutRes = ResourceIds.Layout2.base_pop_dialog_layout;
    private static final int optionRowLayout = ResourceIds.Layout2.dialog_option_row_pop;

    /**
     * This initializer runs after the BaseDialog constructor returns and before the constructor
     * body, so getContext() is available. The color is used for message text and option rows.
     */
    private int optionTextColor = getContext().getResources().getColor(
            ResourceIds.ColorIds.skin_headline_text);

    /**
     * Holds the last view passed to onDecorViewShown, possibly null.
     */
    private View contentView;

    private FrameLayout rootFrame;
    private TextView titleView;
    private FrameLayout bodyContainer;
    private LinearLayout optionContainer;
    private ViewGroup buttonContainer;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView vipTimeLimitImage;

    private RelativeLayout positiveLayout;
    private DialogClickListener clickListener;
    private LinearLayout popLayout;
    private View verticalDivider;
    private View horizontalDivider;

    public FrameLayout getBodyContainer() {
        return bodyContainer;
    }

    @Override
    protected int getLayoutRes() {
        return layoutRes;
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();

        // The side margin comes from the dialog8_margin_horizontal dimension resource, in pixels.
        int horizontalMargin = context.getResources().getDimensionPixelSize(
                ResourceIds.DimenIds.dialog8_margin_horizontal);
        // With MATCH_PARENT width below, this padding leaves a content width of the screen width
        // minus twice the margin.
        window.getDecorView().setPadding(horizontalMargin, 0, horizontalMargin, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    public PopDialog(Context context) {
        super(context, popDialogTheme);
        rootFrame = (FrameLayout) getCustomLayer().findViewById(ResourceIds.Id.fl_pop_dialog);
        titleView = (TextView) getCustomLayer().findViewById(ResourceIds.Id.title);
        bodyContainer = (FrameLayout) getCustomLayer().findViewById(ResourceIds.Id.bodyArea);
        optionContainer = (LinearLayout) getCustomLayer().findViewById(ResourceIds.Id.optionArea);
        buttonContainer = (ViewGroup) getCustomLayer().findViewById(ResourceIds.Id.buttonArea);

        negativeButton = (Button) getCustomLayer().findViewById(ResourceIds.Id.negativeBtn);
        // Both buttons and all option rows share buttonClickListener, which tells them apart by
        // view identity.
        negativeButton.setOnClickListener(buttonClickListener);

        positiveButton = (Button) getCustomLayer().findViewById(ResourceIds.Id.positiveBtn);
        positiveLayout = (RelativeLayout) getCustomLayer().findViewById(
                ResourceIds.Id.positiveLayout);
        vipTimeLimitImage = (ImageView) getCustomLayer().findViewById(
                ResourceIds.Id.viper_vip_time_limit_image);
        positiveButton.setOnClickListener(buttonClickListener);

        popLayout = (LinearLayout) getCustomLayer().findViewById(ResourceIds.Id.ll_pop_dialog);
        verticalDivider = getCustomLayer().findViewById(ResourceIds.Id.verticalDivider);
        horizontalDivider = getCustomLayer().findViewById(ResourceIds.Id.horizontalDivider);

        // createBodyView is overridable and is called during construction, so a subclass override
        // runs before that subclass's own field initializers and constructor body. A null result
        // leaves the body empty.
        onDecorViewShown(createBodyView());
    }

    @Override
    protected Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // Returns null for a missing or recycled bitmap. On each axis, a region that overruns the
        // edge falls back to the full extent from 0. For a bitmap 200 tall with y = 150 and height
        // = 100, 250 > 200, so y becomes 0 and height 200.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (x + width > bitmap.getWidth()) {
            x = 0;
            width = bitmap.getWidth();
        }

        if (y + height > bitmap.getHeight()) {
            y = 0;
            height = bitmap.getHeight();
        }

        Bitmap targetBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

        // The cropped region's corners are rounded with the dialog8_background_radius dimension.
        return ImageUtil.roundCorners(targetBitmap, context.getResources().getDimension(
                ResourceIds.DimenIds.dialog8_background_radius));
    }

    @Override
    public void show() {
        super.show();
        // These colors are applied after super.show(), so when skinBackgroundEnabled is false they
        // replace any title, button or divider colors set earlier, including those set through
        // setDividerBackground.
        if (!skinBackgroundEnabled) {
            titleView.setTextColor(getContext().getResources().getColor(
                    ResourceIds.ColorIds.skin_primary_text));
            negativeButton.setTextColor(getContext().getResources().getColor(
                    ResourceIds.ColorIds.skin_primary_text));
            positiveButton.setTextColor(getContext().getResources().getColor(
                    ResourceIds.ColorIds.skin_headline_text));
            verticalDivider.setBackgroundResource(ResourceIds.ColorIds.skin_line);
            horizontalDivider.setBackgroundResource(ResourceIds.ColorIds.skin_line);
        }
    }

    /**
     * The argument is passed to setBackgroundResource, so it must be a resource id, not an ARGB
     * value.
     */
    public void setDividerBackground(int color) {
        verticalDivider.setBackgroundResource(color);
        horizontalDivider.setBackgroundResource(color);
    }

    public void clearBodyPadding() {
        bodyContainer.setPadding(0, 0, 0, 0);
    }

    public void setPopLayoutParams(ViewGroup.LayoutParams params) {
        popLayout.setLayoutParams(params);
    }

    public LinearLayout getPopLayout() {
        return popLayout;
    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** Shows the string resource as the dialog's message in the body area. */
    public void setMessage(int resId) {
        // Replaces everything in the body area, including the createBodyView view, but leaves
        // contentView unchanged.
        TextView messageView = new TextView(getContext());
        messageView.setText(resId);
        messageView.setTextColor(optionTextColor);
        bodyContainer.removeAllViews();
        bodyContainer.addView(messageView);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public ImageView getVipTimeLimitImage() {
        return vipTimeLimitImage;
    }

    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setNegativeTextRes(int resId) {
        negativeButton.setText(getContext().getText(resId));
    }

    public void setNegativeButtonVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CharSequence getNegativeText() {
        // Returns an empty string when the button is GONE or INVISIBLE, so hidden buttons
        // contribute no text.
        if (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
            return negativeButton.getText();
        }
        return "";
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setPositiveTextRes(int resId) {
        positiveButton.setText(getContext().getText(resId));
    }

    public CharSequence getPositiveText() {
        if (positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
            return positiveButton.getText();
        }
        return "";
    }

    /**
     * Replaces the body area's content with the given view; passing null just empties it.
     */
    public void onDecorViewShown(View view) {
        contentView = view;
        if (bodyContainer.getChildCount() > 0) {
            bodyContainer.removeAllViews();
        }
        if (view != null) {
            bodyContainer.addView(view);
        }
    }

    /**
     * This override and the other empty content-view overrides below do nothing.
     */
    @Deprecated
    @Override
    public void setContentView(int layoutResID) {

    }

    @Deprecated
    @Override
    public void setContentView(View view) {

    }

    @Deprecated
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Deprecated
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void addOption(DialogOption options) {
        // Options without text are skipped silently and get no index.
        if (options == null || options.getText() == null) {
            return;
        }

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mLayoutView = mInflater.inflate(optionRowLayout, null);
        ((TextView) mLayoutView.findViewById(ResourceIds.Id.optionHint)).setText(options.getText());

        // The index is the child count before this row is added, giving 0, 1, 2 in order of
        // addition.
        options.setIndex(optionContainer.getChildCount());
        mLayoutView.setTag(options);
        // Rows reach the final else branch of the handler because they are neither button.
        mLayoutView.setOnClickListener(buttonClickListener);

        TextView textView = (TextView) mLayoutView.findViewById(ResourceIds.Id.optionHint);
        styleOptionText(textView, options);

        optionContainer.addView(mLayoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Default styling ignores the option and applies optionTextColor; an override can style rows
     * per option.
     */
    public void styleOptionText(TextView optionView, DialogOption options) {
        optionView.setTextColor(optionTextColor);
    }

    /**
     * Concatenates every row's optionHint text with no separator, so rows "Yes" and "No" give
     * "YesNo". Returns an empty string when the container is missing or not VISIBLE.
     */
    public String getOptionsText() {
        if (optionContainer == null || optionContainer.getVisibility() != View.VISIBLE) {
            return "";
        }

        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            View itemRoot = optionContainer.getChildAt(i);
            if (itemRoot == null) {
                continue;
            }
            View hint = itemRoot.findViewById(ResourceIds.Id.optionHint);
            // Rows without a TextView optionHint are skipped; instanceof is also false for null.
            if (hint != null && hint instanceof TextView) {
                textBuilder.append(((TextView) hint).getText());
            }
        }

        return textBuilder.append("").toString();

    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public FrameLayout getRootFrame() {
        return rootFrame;
    }

    /**
     * 0: negative button only, 1: positive button only, 2: both buttons, 3: no button area.
     */
    public void setButtonMode(int mode) {
        // These locals shadow the divider fields but are found by the same ids.
        View verticalDivider = getCustomLayer().findViewById(ResourceIds.Id.verticalDivider);
        View horizontalDivider = getCustomLayer().findViewById(ResourceIds.Id.horizontalDivider);
        switch (mode) {
            case 0:
                // positiveLayout always follows positiveButton's visibility, and the vertical
                // divider is shown only when both buttons are.
                horizontalDivider.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.GONE);
                positiveLayout.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                break;
            case 1:
                horizontalDivider.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveLayout.setVisibility(View.VISIBLE);
                verticalDivider.setVisibility(View.GONE);
                break;
            case 2:
                horizontalDivider.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveLayout.setVisibility(View.VISIBLE);
                verticalDivider.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Mode 3 hides only the divider and the button container and leaves the buttons'
                // own visibility as it was. Any value outside 0 to 3 changes nothing.
                horizontalDivider.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hook run on a positive-button tap, after dismissal and before the listener.
     */
    protected void initLayout() {}

    /**
     * Called from the constructor; the default returns null, which leaves the body empty.
     */
    protected View createBodyView() {
        return null;
    }

    /**
     * Hook run on a negative-button tap, after dismissal and before the listener.
     */
    protected void onNegativeButtonClick() {
    }

    /**
     * Hook run on an option-row tap with the row's tagged option, before the listener.
     */
    protected void onOptionRowClick(DialogOption options) {
    }

    public DialogClickListener getClickListener() {
        return clickListener;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Whether a listener is present is checked before dismissIfAllowed is called.
            boolean hasCallback = clickListener != null;
            dismissIfAllowed();
            if (view == negativeButton) {
                onNegativeButtonClick();
                if (hasCallback) {
                    clickListener.onNegativeClick();
                }
            } else if (view == positiveButton) {
                initLayout();
                if (hasCallback) {
                    clickListener.onPositiveClick();
                }
            } else {
                // The cast relies on the DialogOption tag set in addOption.
                DialogOption options = (DialogOption) view.getTag();
                onOptionRowClick(options);
                if (hasCallback) {
                    clickListener.onOptionClick(options);
                }
            }
        }
    };

}
