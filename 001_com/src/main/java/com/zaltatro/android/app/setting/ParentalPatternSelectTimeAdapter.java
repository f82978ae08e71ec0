/*
 * Shows a list of day counts for a parental-mode time picker in a recycler view. Each row reads
 * "N天", or "永久" when the value is Integer.MAX_VALUE. The adapter inflates rows and passes each
 * item to ItemHolder, which compares it with the shared selectedDays field to pick the text color
 * and show or hide the selection flag.
 */
package com.zaltatro.android.app.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ParentalPatternSelectTimeAdapter extends AbstractRecyclerEditModeAdapter<Integer> {
    private DelegateActivity delegateActivity;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Zero by default, so no row is highlighted unless the list contains 0.
     */
    private int selectedDays = 0;//已选中的时间(天数)

    /**
     * This setter does not notify the adapter, so rows must be rebound for bindData to rerun the
     * comparison.
     */
    public void setSelectedDays(int selectedDays) {
        this.selectedDays = selectedDays;
    }

    public ParentalPatternSelectTimeAdapter(DelegateActivity delegateActivity) {
        this.context = delegateActivity.getActivity();
        this.delegateActivity = delegateActivity;
        this.layoutInflater = delegateActivity.getLayoutInflater();
    }

    @Override
    public int[] getAllPositions() {
        return new int[0];
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(ResourceIds.Layout2.parental_select_time_item, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            // The item at position i is handed to ItemHolder.bindData along with its position.
            viewHolder.bindData(getItem(i), i);
        }
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {

    }


    public class ItemHolder extends KGRecyclerView.ViewHolder<Integer> {
        TextView timeText;
        ImageButton selectedFlag;

        public ItemHolder(View view) {
            super(view);
            this.timeText = view.findViewById(ResourceIds.Id.parental_time_tv);
            this.selectedFlag = view.findViewById(ResourceIds.Id.parental_time_selected_flag);
        }

        @Override
        public void bindData(Integer time, int pos) {
            // The Integer is unboxed for this comparison, so a null item throws
            // NullPointerException.
            if (time == Integer.MAX_VALUE) {
                timeText.setText("永久");
            } else
                timeText.setText(time + "天");
            // For example, with selectedDays set to 7, item 7 gets blue text and a visible flag.
            // Item 30 gets white text, and its flag is GONE, so it takes no space.
            timeText.setTextColor(time == selectedDays ? context.getResources().getColor(ResourceIds.ColorIds.young_mode_text_blue) : context.getResources().getColor(ResourceIds.ColorIds.white));
            selectedFlag.setVisibility(time == selectedDays ? ImageButton.VISIBLE : ImageButton.GONE);
        }
    }
}
