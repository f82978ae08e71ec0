/*
 * Shows a bottom dialog listing an MV's singers and opens a singer detail page when an enabled row
 * is tapped. The constructor sets up the title, list, adapter and click handling, and sizes the
 * list from the singer count. A one-shot layout listener decides over-scroll once the list has a
 * height. initLayout supplies the title bar view, and applyBlur supplies the content view that is
 * added as the dialog body.
 */
package com.zaltatro.android.mv.dialog.singer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.dialog.singer.data.SingerItem;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.dialog8.sizebottom.SizeBottomDialog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Locale;

public class MvSingerDialog extends SizeBottomDialog {
    /**
     * The same list given to the adapter. Item clicks index into it directly, so its positions
     * must match the adapter's rows.
     */
    private ArrayList<SingerItem> singers;
    private DelegateFragment fragment;
    private TextView titleText;
    private View contentView;
    private KGRecyclerView recyclerView;
    private MVSingerDialogAdapter adapter;
    private ViewTreeObserverRegister layoutRegister;

    private LinearLayoutManager layoutManager;

    private LayoutInflater inflater;

    private View titleBarView;

    public MvSingerDialog(DelegateFragment fragment, final ArrayList<SingerItem> singers) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.singers = singers;
        // titleBarView is assigned only in initLayout, so this line relies on initLayout having
        // run inside the base constructor. The field has no initializer, so that value is not
        // reset when this constructor body starts.
        titleText = (TextView) titleBarView.findViewById(R.id.common_botton_dialog_titleview);
        inflater = LayoutInflater.from(fragment.getContext());
        contentView = inflater.inflate(R.layout.mv_singer_dialog_content,null,false);
        // The list height is set right after this. More than five singers use the fixed
        // mv_singer_dialog_height; otherwise the height is the count times the row height, so 3
        // singers give three row heights.
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.mv_singer_dialog_recycle_view);
        ((LinearLayout.LayoutParams)recyclerView.getLayoutParams()).height = singers.size()>5?getContext().getResources().getDimensionPixelOffset(R.dimen.mv_singer_dialog_height):singers.size()*getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height);
        layoutManager = new LinearLayoutManager(fragment.getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MVSingerDialogAdapter();
        adapter.setSingers(singers);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
                SingerItem singer = singers.get(position);
                if (singer.isEnabled()){
                    openSingerDetail(singer);
                }
            }
        });
        // Global layout fires many times, so the listener removes itself after the first pass that
        // has a measured height above zero.
        layoutRegister = new ViewTreeObserverRegister();
        layoutRegister.register(recyclerView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the full content height with the measured list height. For example, 7
                // rows overflow whenever seven row heights exceed the list's measured height, and
                // only then is over-scroll turned on.
                if (recyclerView.getMeasuredHeight()>0){
                    // Only allow over-scrolling when the rows do not fit into the list height
                    if (singers.size() * getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height)> recyclerView.getMeasuredHeight()){
                        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    }else{
                        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                    if (layoutRegister != null){
                        layoutRegister.unregister();
                        layoutRegister = null;
                    }
                }
            }
        });

        // The title holds the singer count, formatted with Locale.CHINA. The negative button reads
        // Cancel.
        titleText.setText(String.format(Locale.CHINA,"该MV有%s名歌手",singers.size()));
        setNegativeText("取消");
        // applyBlur returns only contentView, so that view becomes the dialog body.
        addBodyViews(applyBlur());
    }

    @Override
    protected View initLayout() {
        titleBarView = getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout, null);
        return titleBarView;
    }

    @Override
    protected View[] applyBlur() {
        return new View[]{contentView};
    }

    /**
     * Passes the singer both as a SingerInfo parcel and as a long id, with title type 2 and the MV
     * tab flag set. The detail fragment is started from the host fragment.
     */
    private void openSingerDetail(SingerItem item){
        Bundle bundle = new Bundle();
        bundle.putString("title_key", item.getName());
        bundle.putInt("title_type_key", 2);
        SingerInfo info = new SingerInfo();
        info.name = item.getName();
        info.id = item.getSingerId();
        bundle.putParcelable("singer_info", info);
        bundle.putLong("singer_id", (long) item.getSingerId());
        bundle.putBoolean("singer_show_mv_tab", true);
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }


}
