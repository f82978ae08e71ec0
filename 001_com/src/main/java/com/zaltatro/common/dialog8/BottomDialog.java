/*
 * Shows a dialog anchored to the bottom, with a title area, a body area of wrapped views, a list
 * of text options and a negative button. Window setup runs inside the base constructor, before
 * this class's constructor body finds its views in the layout returned by getLayoutRes. Subclasses
 * supply the title through initLayout and the body views through applyBlur. Option rows and the
 * negative button share one click listener, which dismisses when allowed, calls the local hook and
 * then the DialogListener.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;

/**
 * 目前这种类的功能是：选项列表和取消键。
 */
public class BottomDialog extends BaseDialog {
    private static final int bottomLayoutRes = ResourceIds.Layout2.base_bottom_dialog_layout;
    private static final int themeRes = ResourceIds.Style.BottomDialogTheme;
    private static final int optionRowRes = ResourceIds.Layout2.dialog_option_row_bottom;

    @Override
    protected int getLayoutRes() {
        return bottomLayoutRes;
    }

    protected int getOptionRowLayout() {
        return optionRowRes;
    }

    private FrameLayout titleArea;
    /**
     * @see #addBodyView(View)
     */
    private LinearLayout bodyArea;
    private LinearLayout optionArea;
    private View boldDivider;
    private View bottomDivider;
    private View titleDivider;
    private View customContent;
    private View bodyContent;
    private Button negativeButton;
    private DialogListener listener;


    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * clickListener is a field initialiser, so it is already set when the negative button receives
     * it here; createTitleView and createBodyViews run after the views are found, so overrides may
     * use them.
     */
    public BottomDialog(Context context) {
        super(context, themeRes);

        titleArea = (FrameLayout) getCustomLayer().findViewById(ResourceIds.Id.titleArea);
        bodyArea = (LinearLayout) getCustomLayer().findViewById(ResourceIds.Id.bodyArea);
        optionArea = (LinearLayout) getCustomLayer().findViewById(ResourceIds.Id.optionArea);
        bottomDivider = getCustomLayer().findViewById(ResourceIds.Id.kg_bottom_divider);
        titleDivider = getCustomLayer().findViewById(ResourceIds.Id.titleAreaDivider);
        negativeButton = (Button) getCustomLayer().findViewById(ResourceIds.Id.negativeBtn);
        negativeButton.setOnClickListener(clickListener);

        setTitleView(createTitleView());
        addBodyViews(createBodyViews());
    }

    @Override
    protected Bitmap cropBitmap(Bitmap fullSkinImg, int x, int y, int width, int height) {
        float whRatio = (float) height / DisplayUtils.getScreenSize(getContext())[1];
        return ImageUtil.clipByRatio(fullSkinImg, whRatio, 1.0F, 1.0F);
    }

    /**
     * 标题视图
     */
    protected View createTitleView() {
        return initLayout();
    }

    /**
     * The title view under the name most subclasses override; null leaves the title area empty.
     */
    protected View initLayout() {
        return null;
    }

    protected final View getCustomContent() {
        return customContent;
    }

    @Override
    public void setTitleVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleArea.setVisibility(visibility);
        getCustomLayer().findViewById(ResourceIds.Id.titleAreaDivider).setVisibility(visibility);
    }

    /**
     * Replaces any existing title content, and null only clears it; the view is kept for
     * getCustomContent.
     */
    public void setTitleView(View customTitleView) {
        this.customContent = customTitleView;
        if (titleArea.getChildCount() > 0) {
            titleArea.removeAllViews();
        }
        if (customTitleView != null) {
            titleArea.addView(customTitleView);
        }
    }

    public void setTitleDividerColor(int color) {
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(color);
        }
    }

    /**
     * 如果其返回值不为null，其中的View会逐个加入底部的内容区域
     */
    protected View[] createBodyViews() {
        // Calls this class's protected applyBlur, a separate method from the private one in
        // BaseDialog.
        return applyBlur();
    }

    /**
     * The body views under the name most subclasses override; null adds none.
     */
    protected View[] applyBlur() {
        return null;
    }

    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    /**
     * The first non-null view is kept as bodyContent. Each view goes into its own freshly inflated
     * cell, and boldDivider is reassigned to the newest cell's divider, so setBoldDividerColor
     * affects only the last cell. Any body view hides the bottom divider.
     */
    public void addBodyView(View view) {
        if (view == null) {
            return;
        }
        if (bodyContent == null) {
            bodyContent = view;
        }
        View container = createBodyCell();
        boldDivider = container.findViewById(ResourceIds.Id.kg_dialog_bottom_divider_bold);
        ViewGroup layout = (ViewGroup) container.findViewById(ResourceIds.Id.bodyContainer);
        layout.addView(view);
        bodyArea.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideBottomDivider();
    }

    protected View createBodyCell() {
        return LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.bottom_dialog_body_cell, null);
    }

    protected View getBodyContent() {
        return bodyContent;
    }

    public LinearLayout getOptionArea() {
        return optionArea;
    }

    public void addBodyViews(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            addBodyView(view);
        }
    }

    @Override
    public void addOption(DialogOption option) {
        if (option == null || option.getText() == null) {
            return;
        }
        // Inflating with optionArea as root appends the row as its last child, so the index is its
        // child position, e.g. 2 when two children already exist; the option stores that index,
        // and the row holds the option as its tag for the click listener.
        LayoutInflater.from(getContext()).inflate(getOptionRowLayout(), optionArea);
        int index = optionArea.getChildCount() - 1;
        View row = optionArea.getChildAt(index);
        ((TextView) row.findViewById(ResourceIds.Id.optionHint)).setText(option.getText());
        option.setIndex(index);
        row.setTag(option);
        row.setOnClickListener(clickListener);
        hideBottomDivider();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Captured before dismissIfAllowed; the callbacks still run after the dialog has been
            // dismissed.
            boolean needResponse = listener != null;
            dismissIfAllowed();
            // Only the negative button is compared directly; any other view is an option row whose
            // tag holds its DialogOption.
            if (v == negativeButton) {
                onNegativeClicked();
                if (needResponse) {
                    listener.onNegativeClick();
                }
            } else {// 其他
                DialogOption option = (DialogOption) v.getTag();
                onOptionSelected(option);
                if (needResponse) {
                    listener.onOptionClick(option);
                }
            }
        }
    };

    protected void onNegativeClicked() {
    }

    /**
     * 通常的，如果用户没有调用{@link #addOption(DialogOption)}，这个函数不会被调用
     */
    protected void onOptionSelected(DialogOption option) {
    }

    /**
     * Hides the bottom divider once; later calls return early.
     */
    protected void hideBottomDivider() {
        if (bottomDivider == null || bottomDivider.getVisibility() == View.GONE) {
            return;
        }
        bottomDivider.setVisibility(View.GONE);
    }

    public void hideBoldDivider() {
        // Looks the id up through the window, which returns the first matching view, not
        // necessarily the cell held in boldDivider.
        View boldDivider = findViewById(ResourceIds.Id.kg_dialog_bottom_divider_bold);
        if (null != boldDivider) {
            boldDivider.setVisibility(View.GONE);
        }
    }

    public void setBottomDividerColor(int color) {
        if (bottomDivider != null) {
            bottomDivider.setBackgroundColor(color);
        }
    }

    public void setBoldDividerColor(int color) {
        if (null != boldDivider) {
            boldDivider.setBackgroundColor(color);
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResId) {
    }

    @Override
    @Deprecated
    public void setContentView(View view) {
    }

    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    @Deprecated
    public void addContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    @Deprecated
    public void setTitle(CharSequence title) {
    }

    @Override
    @Deprecated
    public void setTitle(int titleId) {
    }
}
