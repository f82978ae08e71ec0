/*
 * Shows a drop-down menu with three sort choices for a singer's albums and reports which one the
 * user taps. The constructor inflates the layout, relabels the three rows and routes their clicks
 * and touches to this object. showWithSelection highlights the current choice (1, 2 or 3) and
 * anchors the popup below a view. A tap passes the row's number to the listener and then
 * dismisses. An optional arrow button points up while the menu is open and down after any
 * dismiss() call. fixPopupScrollListener is a static helper that any PopupWindow can use on
 * platform versions below 14.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SingerAlbumSortPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    /**
     * Optional, set through setArrowButton; while null, showing and dismissing leave every icon
     * alone.
     */
    private ImageButton arrowButton;
    private View checkMark1;
    private View checkMark2;
    private View checkMark3;
    private Context context;

    /**
     * Called with 1, 2 or 3 from onClick without a null check, so it must be non-null before any
     * row is tapped.
     */
    private SingerAlbumSortListener listener;
    private TextView sortTypeText1;
    private TextView sortTypeText2;
    private TextView sortTypeText3;

    private View itemContainer1;

    private View itemContainer2;

    private View itemContainer3;

    public interface SingerAlbumSortListener {
        void onSortTypeSelected(int sortType);
    }

    /**
     * Uses the same layout resource as SongSortTypePopup, but overwrites the row labels in
     * initViews.
     */
    public SingerAlbumSortPopup(Context context, SingerAlbumSortListener singerAlbumSortListener) {
        super(context);
        this.context = context;
        this.listener = singerAlbumSortListener;
        View inflate = LayoutInflater.from(context).inflate(R.layout.song_sort_type_select_popup, null);
        setContentView(inflate);
        initViews(inflate);
        // PopupWindow only dismisses on an outside touch when a background is set, so the empty
        // drawable makes setOutsideTouchable below work without drawing anything.
        setBackgroundDrawable(new BitmapDrawable());
        // Fixed width of 140dp, converted to pixels for the device density; the song popup uses
        // 110dp.
        setWidth(DisplayUtils.dip2px(context, 140.0f));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the three rows.
        setHeight(-2);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.TitleMenuAnimation);
        // Applies the size, touch and animation settings to the popup.
        update();
    }

    public void setArrowButton(ImageButton arrowButton) {
        this.arrowButton = arrowButton;
    }

    /**
     * Before API 14, wraps the popup's scroll listener so it only forwards
     * scroll events while the anchor view is still referenced.
     */
    public static void fixPopupScrollListener(final PopupWindow popupWindow) {
        // Only acts below API 14; on later versions the call does nothing.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                // Both field names are private PopupWindow internals; if either lookup fails, the
                // catch below leaves the popup unchanged.
                final Field declaredField = PopupWindow.class.getDeclaredField("mAnchor");
                declaredField.setAccessible(true);
                Field declaredField2 = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                declaredField2.setAccessible(true);
                // Keeps the popup's own listener so the wrapper can delegate to it.
                final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) declaredField2.get(popupWindow);
                declaredField2.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
                    public void onScrollChanged() {
                        try {
                            // mAnchor holds the anchor as a WeakReference, so the anchor view can
                            // be collected while the popup still exists.
                            WeakReference weakReference = (WeakReference) declaredField.get(popupWindow);
                            // Skips the delegated call when the reference is absent or cleared, so
                            // the original listener only runs while an anchor view exists.
                            if (weakReference == null || weakReference.get() == null) {
                                return;
                            }
                            onScrollChangedListener.onScrollChanged();
                        } catch (IllegalAccessException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The looked-up views must all exist in the layout, since the label and listener calls below
     * dereference them directly.
     */
    private void initViews(View view) {
        this.checkMark1 = view.findViewById(R.id.check_mark1);
        this.checkMark2 = view.findViewById(R.id.check_mark2);
        this.checkMark3 = view.findViewById(R.id.check_mark3);
        TextView textView = (TextView) view.findViewById(R.id.sort_type1);
        this.sortTypeText1 = textView;
        // Replaces whatever text the shared layout gives the three rows with the album sort
        // labels.
        textView.setText(R.string.singer_album_hot);
        TextView textView2 = (TextView) view.findViewById(R.id.sort_type2);
        this.sortTypeText2 = textView2;
        textView2.setText(R.string.singer_album_newest);
        TextView textView3 = (TextView) view.findViewById(R.id.sort_type3);
        this.sortTypeText3 = textView3;
        textView3.setText(R.string.singer_album_quality);
        this.itemContainer1 = view.findViewById(R.id.item1_container);
        this.itemContainer2 = view.findViewById(R.id.item2_container);
        this.itemContainer3 = view.findViewById(R.id.item3_container);
        // One listener serves all three rows; onClick tells them apart by view id.
        this.itemContainer1.setOnClickListener(this);
        this.itemContainer2.setOnClickListener(this);
        this.itemContainer3.setOnClickListener(this);
        this.itemContainer1.setOnTouchListener(this);
        this.itemContainer2.setOnTouchListener(this);
        this.itemContainer3.setOnTouchListener(this);
    }

    /**
     * Selection values 1, 2 and 3 map to rows 1, 2 and 3. Any other value changes no colour or
     * mark, so the rows keep the state from the previous call. The popup is still shown.
     */
    public void showWithSelection(View view, int sortType) {
        if (sortType == 2) {
            // The chosen row gets one flat skin colour. The others get the primary-text colour
            // state list, so they keep their state-dependent colours.
            this.sortTypeText2.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            this.sortTypeText1.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.sortTypeText3.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; the hidden marks still take up space, so
            // the labels stay aligned.
            this.checkMark2.setVisibility(0);
            this.checkMark1.setVisibility(4);
            this.checkMark3.setVisibility(4);
        } else if (sortType == 1) {
            this.sortTypeText1.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            this.sortTypeText2.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.sortTypeText3.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.checkMark1.setVisibility(0);
            this.checkMark2.setVisibility(4);
            this.checkMark3.setVisibility(4);
        } else if (sortType == 3) {
            this.sortTypeText3.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            this.sortTypeText1.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.sortTypeText2.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.checkMark1.setVisibility(4);
            this.checkMark2.setVisibility(4);
            this.checkMark3.setVisibility(0);
        }
        showAsDropDown(view);
    }

    @Override // android.widget.PopupWindow
    public void showAsDropDown(View view) {
        // Focus is set before showing so the popup takes input while open; dismiss() clears it
        // again.
        setFocusable(true);
        // The width is read but not used; unlike the song popup, this one has no horizontal
        // offset.
        view.getWidth();
        if (this.arrowButton != null) {
            this.arrowButton.setImageResource(R.drawable.playmode_change_btn_arrow_up);
        }
        // The popup is left-aligned with the anchor and pulled up by 7dp, so its top overlaps the
        // anchor's bottom edge.
        showAsDropDown(view, 0, -DisplayUtils.dip2px(this.context, 7.0f));
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        // Runs for every dismissal that goes through this method, including the one after a tap,
        // so the arrow always returns to pointing down.
        setFocusable(false);
        if (this.arrowButton != null) {
            this.arrowButton.setImageResource(R.drawable.playmode_change_btn_arrow_down);
        }
        super.dismiss();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A click from any other view id reports nothing but still closes the popup.
        switch (view.getId()) {
            case R.id.item1_container:
                this.listener.onSortTypeSelected(1);
                break;
            case R.id.item2_container:
                this.listener.onSortTypeSelected(2);
                break;
            case R.id.item3_container:
                this.listener.onSortTypeSelected(3);
                break;
        }
        dismiss();
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 3 is MotionEvent.ACTION_CANCEL. Neither branch does anything, and returning false leaves
        // the event to the normal click handling.
        int action = motionEvent.getAction();
        if (action != 3) {
            switch (action) {
                default:
                    break;
            }
        }
        return false;
    }
}
