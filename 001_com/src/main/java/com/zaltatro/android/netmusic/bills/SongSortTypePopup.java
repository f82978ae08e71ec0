/*
 * Shows a drop-down menu with three song sort choices and reports which one the user taps. It
 * works the same way as SingerAlbumSortPopup, but it is 110dp wide, keeps the row labels from the
 * layout and centres itself near the anchor. showWithSelection highlights row 1, 2 or 3 and then
 * shows the popup. A tap passes the row's number to the listener and dismisses. An optional arrow
 * button flips between up and down as the menu opens and closes. fixPopupScrollListener patches a
 * popup's scroll listener on platform versions below 14.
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

public class SongSortTypePopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    /**
     * Optional; while null, showing and dismissing change no icon.
     */
    private ImageButton arrowButton;
    private View checkMark1;
    private View checkMark2;
    private View checkMark3;
    private Context context;

    /**
     * Receives 1, 2 or 3 from onClick without a null check.
     */
    private SongSortListener listener;
    private TextView sortTypeText1;
    private TextView sortTypeText2;
    private TextView sortTypeText3;

    private View itemContainer1;

    private View itemContainer2;

    private View itemContainer3;

    public interface SongSortListener {
        void onSortTypeSelected(int sortType);
    }

    public SongSortTypePopup(Context context, SongSortListener songSortListener) {
        super(context);
        this.context = context;
        this.listener = songSortListener;
        View inflate = LayoutInflater.from(context).inflate(R.layout.song_sort_type_select_popup, null);
        setContentView(inflate);
        initViews(inflate);
        // Without a background, setOutsideTouchable below would not dismiss the popup on outside
        // touches.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(DisplayUtils.dip2px(context, 110.0f));
        // -2 is WRAP_CONTENT.
        setHeight(-2);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.TitleMenuAnimation);
        update();
    }

    public void setArrowButton(ImageButton imageButton) {
        this.arrowButton = imageButton;
    }

    /**
     * Before API 14, wraps the popup's scroll listener so it only forwards
     * scroll events while the anchor view is still referenced.
     */
    public static void fixPopupScrollListener(final PopupWindow popupWindow) {
        // Does nothing on API 14 and above.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                final Field declaredField = PopupWindow.class.getDeclaredField("mAnchor");
                declaredField.setAccessible(true);
                Field declaredField2 = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                declaredField2.setAccessible(true);
                // The existing listener is captured so the replacement can forward to it.
                final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) declaredField2.get(popupWindow);
                declaredField2.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
                    public void onScrollChanged() {
                        try {
                            WeakReference weakReference = (WeakReference) declaredField.get(popupWindow);
                            // Forwards only while the weakly held anchor view is still present.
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

    private void initViews(View view) {
        this.checkMark1 = view.findViewById(R.id.check_mark1);
        this.checkMark2 = view.findViewById(R.id.check_mark2);
        this.checkMark3 = view.findViewById(R.id.check_mark3);
        // The labels come unchanged from the layout.
        this.sortTypeText1 = (TextView) view.findViewById(R.id.sort_type1);
        this.sortTypeText2 = (TextView) view.findViewById(R.id.sort_type2);
        this.sortTypeText3 = (TextView) view.findViewById(R.id.sort_type3);
        this.itemContainer1 = view.findViewById(R.id.item1_container);
        this.itemContainer2 = view.findViewById(R.id.item2_container);
        this.itemContainer3 = view.findViewById(R.id.item3_container);
        // All three rows share this listener; onClick tells them apart by view id.
        this.itemContainer1.setOnClickListener(this);
        this.itemContainer2.setOnClickListener(this);
        this.itemContainer3.setOnClickListener(this);
        this.itemContainer1.setOnTouchListener(this);
        this.itemContainer2.setOnTouchListener(this);
        this.itemContainer3.setOnTouchListener(this);
    }

    /**
     * Values other than 1, 2 or 3 leave the highlight from the last call and still show the popup.
     */
    public void showWithSelection(View view, int sortType) {
        if (sortType == 2) {
            // The selected row gets the widget colour; the other two get the primary-text colour
            // state list.
            this.sortTypeText2.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            this.sortTypeText1.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            this.sortTypeText3.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            // 0 is VISIBLE and 4 is INVISIBLE, so hidden marks still keep their space.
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
        // Focus is taken before showing and released in dismiss().
        setFocusable(true);
        int width = view.getWidth();
        if (this.arrowButton != null) {
            this.arrowButton.setImageResource(R.drawable.playmode_change_btn_arrow_up);
        }
        // x = -(50dp - width/2) puts the popup's left edge 50dp left of the anchor's centre. For
        // example, at 3 px per dp with a 100px anchor, x = -(150 - 50) = -100. The 330px popup
        // then spans -100 to 230, so its centre sits 5dp right of the anchor centre at 50. The y
        // offset lifts the popup 7dp.
        showAsDropDown(view, (DisplayUtils.dip2px(this.context, 50.0f) - (width / 2)) * (-1), -DisplayUtils.dip2px(this.context, 7.0f));
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        // Every dismissal through this method clears focus and turns the arrow back down.
        setFocusable(false);
        if (this.arrowButton != null) {
            this.arrowButton.setImageResource(R.drawable.playmode_change_btn_arrow_down);
        }
        super.dismiss();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A click from any other id selects nothing but still closes the popup.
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
        // 3 is ACTION_CANCEL. No branch acts, and returning false lets the click listener handle
        // the tap.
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
