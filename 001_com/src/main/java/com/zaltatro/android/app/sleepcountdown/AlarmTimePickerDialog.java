/*
 * Lets the user pick an hour and minute on two cyclic wheels inside a bottom dialog, and keeps the
 * dialog's option buttons usable only when the chosen time is not 00:00. Hours run 0 to 23 and
 * minutes 0 to 59 with two digits, each shown through a StyledNumberWheelAdapter whose
 * selectedIndex decides which item is drawn highlighted. When a wheel stops scrolling, or setTime
 * is called, the adapter's selectedIndex is synced to the wheel position and the wheel is redrawn.
 * updateOptionStates then re-checks the time. The title and body layouts come from initLayout and
 * applyBlur, and initViews looks up views inside them, so those layouts must be inflated before
 * the constructor body runs.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.OnWheelScrollListener;
import com.zaltatro.android.common.widget.wheel.WheelView;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class AlarmTimePickerDialog extends BottomDialog {

    private View[] contentViews = null;
    private View titleView = null;

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView titleLabel;

    /**
     * Reacts only when scrolling finishes, so the highlight and option states change once per
     * scroll rather than at every position passed on the way.
     */
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingFinished(WheelView wheel) {
            onWheelChanged(wheel);
        }

        public void onScrollingStarted(WheelView wheel) { }
    };

    private LayerDrawable centerDrawable;
    private Context hostContext;

    public AlarmTimePickerDialog(Context context) {
        super(context);
        this.hostContext = context;
        initViews();
    }

    /**
     * Every findViewById here needs the title and body layouts already in place. The order matters
     * because setupWheels and updateOptionStates read wheels that must already have adapters
     * attached.
     */
    private void initViews() {
        findViewById(R.id.kg_dialog_bottom_divider_bold).setBackgroundResource(R.color.hw_recomm_bg_end_color);
        findViewById(R.id.titleAreaDivider).setVisibility(View.GONE);

        getNegativeButton().setTextSize(DisplayUtils.px2sp(context, 45.0F));

        this.titleLabel = (TextView) this.findViewById(R.id.dialog_title_label);
        this.titleLabel.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));


        this.hourWheel = (WheelView) this.findViewById(R.id.music_alarm_picker_hour);
        this.minuteWheel = (WheelView) this.findViewById(R.id.music_alarm_picker_min);

        // Both adapters start with selectedIndex 0, which matches setupWheels putting each wheel
        // on item 0.
        StyledNumberWheelAdapter adapter = new StyledNumberWheelAdapter(this.getContext(), 0, 23);
        adapter.setSelectedIndex(0);
        this.hourWheel.setViewAdapter(adapter);
        this.hourWheel.setCyclic(true);
        // One LayerDrawable instance is given to both wheels, so the 2 px stroke set on its
        // picker_center1 layer shows on both center bands.
        centerDrawable = (LayerDrawable) this.getContext().getResources().getDrawable(R.drawable.kg_picker_center);
        ((GradientDrawable) centerDrawable.findDrawableByLayerId(R.id.picker_center1)).setStroke(2, this.getContext().getResources().getColor(R.color.white_8alpha));
        this.hourWheel.setCenterDrawable(centerDrawable);

        adapter = new StyledNumberWheelAdapter(this.getContext(), 0, 59, "%02d");
        adapter.setSelectedIndex(0);
        this.minuteWheel.setViewAdapter(adapter);
        this.minuteWheel.setCyclic(true);
        this.minuteWheel.setCenterDrawable(centerDrawable);

        this.setupWheels();
        this.updateOptionStates();
    }

    @Override
    protected void setBackgroundImage(Drawable background) {
        // The passed drawable is discarded; this dialog always uses its own background resource.
        background = this.getContext().getResources().getDrawable(R.drawable.break_in_alarm_dialog_bg);
        super.setBackgroundImage(background);
    }

    private void setupWheels() {
        hourWheel.setCurrentItem(0);
        minuteWheel.setCurrentItem(0);

        // With three visible items, the wheel shows one row above and one below the centered
        // value.
        int count = 3;
        hourWheel.setVisibleItems(count);
        minuteWheel.setVisibleItems(count);
        hourWheel.addScrollingListener(scrollListener);
        minuteWheel.addScrollingListener(scrollListener);
    }

    private void onWheelChanged(WheelView wheel) {
        StyledNumberWheelAdapter adapter = (StyledNumberWheelAdapter) wheel.getViewAdapter();
        // Without this update the adapter would keep styling the old item as selected;
        // invalidateWheel(false) then redraws the items with the new spans.
        adapter.setSelectedIndex(wheel.getCurrentItem());

        wheel.invalidateWheel(false);

        this.updateOptionStates();
    }

    // The options stay disabled while the picked time is 00:00.
    private void updateOptionStates() {
        // Both reads are item positions, so the disabled branch is taken only when each wheel sits
        // on its first item, the 0 of its range.
        int mins = this.getMinute();
        int hours = this.getHour();
        if (mins == 0 && hours == 0) {
            this.getOptionArea().setClickable(false);
            this.getOptionArea().setAlpha(0.3f);
            // Non-dismissable stays in force until either wheel leaves 0 and the else branch
            // restores it.
            this.setDismissable(false);
            int childCount = this.getOptionArea().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = this.getOptionArea().getChildAt(i);
                if (view != null) {
                    view.setClickable(false);
                    view.setBackgroundDrawable(null);
                    // The last option row gets the same hint text size and divider styling in both
                    // branches, so switching states never changes how it looks.
                    if (i == childCount - 1) {
                        ((TextView) view.findViewById(R.id.optionHint)).setTextSize(DisplayUtils.px2sp(context, 45.0F));
                        view.findViewById(R.id.optionhint_line).setBackgroundColor(Color.parseColor("#14FFFFFF"));
                        view.findViewById(R.id.optionhint_line).setMinimumHeight((int)context.getResources().getDimension(R.dimen.hw_2px_height));
                    }
                }
            }
        } else {
            this.getOptionArea().setClickable(true);
            this.getOptionArea().setAlpha(1);
            this.setDismissable(true);
            int childCount = this.getOptionArea().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = this.getOptionArea().getChildAt(i);
                if (view != null) {
                    view.setClickable(true);
                    // Restores the row background that the disabled branch cleared by setting it
                    // to null.
                    view.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.dialog_optionrow_bg));
                    if (i == childCount - 1) {
                        ((TextView) view.findViewById(R.id.optionHint)).setTextSize(DisplayUtils.px2sp(context, 45.0F));
                        view.findViewById(R.id.optionhint_line).setBackgroundColor(Color.parseColor("#14FFFFFF"));
                        view.findViewById(R.id.optionhint_line).setMinimumHeight((int)context.getResources().getDimension(R.dimen.hw_2px_height));
                    }
                }
            }
        }
    }

    public int getMinute() {
        return this.minuteWheel.getCurrentItem();
    }

    public int getHour() {
        return this.hourWheel.getCurrentItem();
    }

    public void setTitleRes(int titleRes) {
        this.titleLabel.setText(titleRes);
    }

    @Override
    protected View initLayout() {
        titleView = LayoutInflater.from(this.getContext()).inflate(R.layout.bottom_dialog_title_layout, null);
        return titleView;
    }

    @Override
    protected View[] applyBlur() {
        contentViews = new View[1];
        contentViews[0] = LayoutInflater.from(this.getContext()).inflate(R.layout.music_alarm_pick_content_layout, null);
        return contentViews;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setTime(int hour, int minute) {
        // Example: setTime(7, 5) moves the wheels to items 7 and 5, marks those items selected in
        // each adapter, redraws them and enables the options because the time is not 00:00.
        // setTime(0, 0) leaves the options disabled.
        this.hourWheel.setCurrentItem(hour);
        this.minuteWheel.setCurrentItem(minute);

        StyledNumberWheelAdapter adapter = (StyledNumberWheelAdapter) this.hourWheel.getViewAdapter();
        adapter.setSelectedIndex(hour);
        adapter = (StyledNumberWheelAdapter) this.minuteWheel.getViewAdapter();
        adapter.setSelectedIndex(minute);

        this.hourWheel.invalidateWheel(true);
        this.minuteWheel.invalidateWheel(true);
        this.updateOptionStates();
    }
}
