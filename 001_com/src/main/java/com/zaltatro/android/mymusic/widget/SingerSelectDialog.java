/*
 * Bottom dialog that lists singer entries and opens a page for the one tapped. At construction it
 * starts one background lookup per entry to fill in its singer id and sizes the list from the
 * entry count. A tapped entry with a positive id opens the singer detail page; any other entry
 * opens search with its name as the key. A one-shot layout listener then turns overscroll on only
 * when the rows are taller than the list.
 */
package com.zaltatro.android.mymusic.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.dialog.singer.MVSingerDialogAdapter;
import com.zaltatro.android.mv.dialog.singer.data.SingerItem;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.dialog8.sizebottom.SizeBottomDialog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SingerSelectDialog extends SizeBottomDialog {

    private View contentView;
    private View titleLayout;
    private TextView titleText;
    private LayoutInflater inflater;
    private KGRecyclerView recyclerView;
    private MVSingerDialogAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<SingerItem> singers;
    private ViewTreeObserverRegister layoutObserver;
    private DelegateFragment fragment;

    /**
     * singers must be non-null; the same list object is shared with the adapter and with the
     * background lookups.
     */
    public SingerSelectDialog(DelegateFragment fragment, ArrayList<SingerItem> singers) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.singers = singers;
        // Lookups run alongside the rest of setup and alongside user taps, so an entry tapped
        // before its lookup finishes is handled with the id it had then.
        releaseBlur();
        // Relies on initLayout having assigned titleLayout during the superclass constructor.
        titleText = (TextView) titleLayout.findViewById(R.id.common_botton_dialog_titleview);
        inflater = LayoutInflater.from(fragment.getContext());
        contentView = inflater.inflate(R.layout.mv_singer_dialog_content, null, false);
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.mv_singer_dialog_recycle_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // More than five entries get the fixed dialog height and scroll. Otherwise the list is
        // exactly one row height per entry, so three entries take three rows.
        params.height = singers.size() > 5 ? getContext().getResources().getDimensionPixelOffset(R.dimen.mv_singer_dialog_height) : singers.size() * getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height);
        layoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MVSingerDialogAdapter();
        adapter.setSingers(singers);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener(){
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                SingerItem item = singers.get(position);
                //正常歌手
                if(item.getSingerId() > 0){
                    openSingerDetail(item);
                } else {//其他名称
                    Bundle bundle = new Bundle();
                    bundle.putString("search_key", item.getName());
                    SingerSelectDialog.this.fragment.startFragment(SearchMainFragment.class, bundle);
                }
            }
        });

        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.register(recyclerView, new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Waits for a layout with real height; the listener removes itself after that
                // first check, so the check runs once.
                if (recyclerView.getMeasuredHeight() > 0) {
                    // Overscroll is allowed only when the rows would not fit; when they all fit it
                    // is switched off.
                    int totalHeight = singers.size() * getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height);
                    if (totalHeight > recyclerView.getMeasuredHeight()) {
                        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    } else {
                        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                    layoutObserver.unregister();
                }
            }
        });

        // init title
        titleText.setText("选择歌手");
        // init negative button
        setNegativeText("取消");
        addBodyViews(getContentViews());
    }

    private void releaseBlur() {
        for (final SingerItem item : singers) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        SingerApi.SingerResponse response = SingerApi.getSingerDetail(item.getName());
                        // The id is cast to int. A failed lookup is only printed and leaves the
                        // entry's earlier id, so a tap sends the entry to search unless that id is
                        // positive.
                        item.setSingerId((int) response.singer.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected View initLayout() {
        titleLayout = this.getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout, null);
        return titleLayout;
    }


    protected View[] getContentViews() {
        return new View[]{contentView};
    }


    /**
     * Builds the arguments for SingerDetailFragment: the name as title, a fixed title type, a
     * SingerInfo with name and id, and the id again as a long.
     */
    private void openSingerDetail(SingerItem item) {
        Bundle args = new Bundle();
        args.putString("title_key", item.getName());
        args.putInt("title_type_key", 2);
        SingerInfo info = new SingerInfo();
        info.name = item.getName();
        info.id = item.getSingerId();
        args.putParcelable("singer_info", info);
        args.putLong("singer_id", item.getSingerId());
        fragment.startFragment(SingerDetailFragment.class, args);
    }
}
