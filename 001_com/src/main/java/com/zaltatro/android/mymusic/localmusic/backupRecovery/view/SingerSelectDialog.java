/*
 * Shows a bottom sheet that lists an AbsDeviceListAdapter's items vertically under a title, with a
 * close button; tapping an item or closing reports the selected index to OnItemSelectedListener.
 * The constructor reads contentView right after super(context), and contentView is assigned only
 * in applyBlur, so the superclass constructor must already have called applyBlur. The list area is
 * sized to three and a half rows of 53dp, and selection starts at 0.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public class SingerSelectDialog extends BottomDialog implements KGRecyclerView.OnItemClickListener {

    /**
     * These fields have no initializers, so values set by initLayout and applyBlur during the
     * superclass constructor are not overwritten afterwards.
     */
    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Unlike the fields above, this initializer runs after the superclass constructor;
     * setSelection(0) in the constructor then replaces it when an adapter is given.
     */
    private int selectedIndex = -1;
    private OnItemSelectedListener itemSelectedListener;
    private TextView titleView;
    private AbsDeviceListAdapter adapter;
    private View contentView;

    public SingerSelectDialog(Context context, AbsDeviceListAdapter adapter) {
        super(context);
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.mv_singer_dialog_recycle_view);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        setSelection(0);
        setNegativeText("关闭");

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Three and a half rows of 53dp; if dipToPx gives 106 px for 53dp, the height is 371 px.
        layoutParams.height = (int) (3.5 * DisplayUtils.dipToPx(this.context, 53f));
        contentView.setLayoutParams(layoutParams);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        itemSelectedListener = l;
    }

    public void setTitleText(String title) {
        // A title set before initLayout has created the view is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    public void setSelection(int selection) {
        // Without an adapter the selection is not recorded either.
        if (adapter != null) {
            selectedIndex = selection;
            adapter.setSelectedPosition(selection);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View initLayout() {
        titleView = new TextView(context);
        styleTitle(titleView);
        return titleView;
    }

    private void styleTitle(TextView view) {
        view.setTextSize(17f);
        view.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(lp);
        view.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }


    @Override
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        // Records the tapped index without updating the adapter's highlighted position; the
        // listener receives it through dismiss.
        if (selectedIndex != position) {
            selectedIndex = position;
        }
        dismiss();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int which);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Every dismissal reports selectedIndex, including closing through the negative button,
        // which reports the last selection (0 if none was tapped).
        super.dismiss();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(selectedIndex);
        }
    }

    @Override
    protected View[] applyBlur() {
        // The content view is created here rather than in the constructor body, because that body
        // reads it right after the superclass constructor.
        contentView = LayoutInflater.from(context).inflate(R.layout.mv_singer_dialog_content, null);
        return new View[]{contentView};
    }
}
