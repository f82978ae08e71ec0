/*
 * Shows a bottom dialog offering two after-timer actions, stop and exit, at indices 0 and 1, which
 * follow the order of the three id arrays. The constructor colors the title label taken from
 * titleView, then wires each option row as a click target. The row whose index equals the passed
 * selectedIndex gets a visible check image and headline text color. A tap maps the row id back to
 * 0 or 1, reports it through the listener and dismisses the dialog.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.viper.R;

public class AfterTimingActionDialog extends BottomDialog implements View.OnClickListener {
    private TextView titleLabel;
    private View[] contentViews;
    private View titleView;

    /**
     * The three id arrays are parallel: position 0 is the stop option and 1 the exit option, and
     * onClick assigns the same indices.
     */
    private int[] optionLayoutIds = {R.id.musicalarm_after_timing_stop_layout, R.id.musicalarm_after_timing_exit_layout};
    private int[] optionLabelIds = {R.id.musicalarm_after_timing_stop_label, R.id.musicalarm_after_timing_exit_label};
    private int[] optionButtonIds = {R.id.musicalarm_after_timing_stop_btn, R.id.musicalarm_after_timing_exit_btn};

    private RelativeLayout[] optionLayouts;
    private OnOptionSelectedListener listener;
    private Context hostContext;
    /**
     * Index of the preselected option; -1 or any value other than 0 or 1 leaves every row
     * unmarked.
     */
    private int selectedIndex = -1;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int selectedIndex);
    }

    public AfterTimingActionDialog(Context context, int selectedIndex) {
        super(context);
        this.hostContext = context;
        this.selectedIndex = selectedIndex;
        // Needs titleView to be set already, and only createTitleView assigns it, so the title
        // view must exist before this constructor body runs.
        releaseBlur();
        initOptions();
    }

    private void releaseBlur() {
        this.titleLabel = (TextView) titleView.findViewById(R.id.dialog_title_label);
        this.titleLabel.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }

    private void initOptions() {
        // The outer loop runs once per body view from createBodyViews; if contentViews is still
        // null it runs zero times and no row gets a click listener or highlight.
        int size = this.contentViews == null ? 0 : contentViews.length;
        this.optionLayouts = new RelativeLayout[optionLayoutIds.length];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < optionLayoutIds.length; j++) {
                this.optionLayouts[j] = (RelativeLayout) this.findViewById(optionLayoutIds[j]);
                this.optionLayouts[j].setOnClickListener(this);
                // Only the preselected row is styled; the others keep their layout defaults, and
                // nothing here clears an earlier highlight.
                if (j == this.selectedIndex) {
                    ((ImageView) this.findViewById(optionButtonIds[j])).setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(optionLabelIds[j])).setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.musicalarm_after_timing_stop_layout:
                selectedIndex = 0;
                break;
            case R.id.musicalarm_after_timing_exit_layout:
                selectedIndex = 1;
                break;
        }
        // setListener must have been called before any row can be tapped; a view id that matches
        // neither case leaves selectedIndex unchanged and reports that value.
        this.listener.onOptionSelected(selectedIndex);
        dismiss();
    }

    @Override
    protected View createTitleView() {
        titleView = LayoutInflater.from(this.getContext()).inflate(R.layout.bottom_dialog_title_layout, null);
        return titleView;
    }

    public void setTitleText(String string) {
        // Looks the label up again when the constructor's lookup has not stored it.
        if (titleLabel == null) {
            this.releaseBlur();
        }
        this.titleLabel.setText(string);
    }

    @Override
    protected View[] createBodyViews() {
        contentViews = new View[1];
        contentViews[0] = LayoutInflater.from(this.getContext()).inflate(R.layout.musicalarm_after_timing_content_layout, null);
        return contentViews;
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
