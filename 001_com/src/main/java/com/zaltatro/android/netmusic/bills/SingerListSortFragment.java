package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.adapter.SingerGridAdapter;
import com.zaltatro.android.netmusic.bills.singer.c.SingerBillItem;
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerListLoader;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The singers of one category (sex, region and the original-musician flag from the arguments), as
 * a grid; a tap opens the singer's detail page.
 */
public class SingerListSortFragment extends DelegateFragment {
    private static final int PAGE_SIZE = 100;

    public SingerGridAdapter singerAdapter;
    /** The statistics path of this page: the caller's "source2", else its "source". */
    public String sourcePath;

    private View loadingBar;
    private View refreshBar;
    private GridView gridView;
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_singer_list_sort_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title_key");
        sourcePath = args == null ? null : args.getString("source2", args.getString("source"));
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(title == null ? "" : title);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        gridView = (GridView) view.findViewById(R.id.singer_grid_view);
        singerAdapter = new SingerGridAdapter(getContext(), this);
        gridView.setAdapter(singerAdapter);
        view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSingers();
            }
        });
        loadSingers();
    }

    private void loadSingers() {
        Bundle args = getArguments();
        final int sex = args == null ? 0 : args.getInt(SingerApi.KEY_SINGER_TYPE);
        final int area = args == null ? 0 : args.getInt(SingerApi.KEY_SINGER_AREA);
        final int flag = args == null ? 0 : args.getInt(SingerApi.KEY_SINGER_FLAG);
        showView(loadingBar);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<SingerInfo>>() {
                    @Override
                    public ArrayList<SingerInfo> call(String s) {
                        SingerListLoader loader = new SingerListLoader(getContext());
                        SingerListLoader.SingerListResult result = loader.loadSingerList(
                                loader.new SingerListParams(area, 1, sex, 1, flag, 1, PAGE_SIZE));
                        if (result == null || result.status != 1 || result.singers == null) {
                            return null;
                        }
                        ArrayList<SingerInfo> singers = new ArrayList<SingerInfo>();
                        for (SingerBillItem item : result.singers) {
                            SingerInfo info = new SingerInfo();
                            info.id = item.getSortIndex();
                            info.name = item.getSingerName();
                            // The list parser keeps the avatar url in tags.
                            info.imgUrl = item.getTags();
                            singers.add(info);
                        }
                        return singers;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SingerInfo>>() {
                    @Override
                    public void call(ArrayList<SingerInfo> singers) {
                        if (!isAlive()) {
                            return;
                        }
                        if (singers == null) {
                            showView(refreshBar);
                            return;
                        }
                        singerAdapter.setItems(singers);
                        singerAdapter.notifyDataSetChanged();
                        showView(gridView);
                    }
                });
    }

    private void showView(View shown) {
        loadingBar.setVisibility(shown == loadingBar ? View.VISIBLE : View.GONE);
        refreshBar.setVisibility(shown == refreshBar ? View.VISIBLE : View.GONE);
        gridView.setVisibility(shown == gridView ? View.VISIBLE : View.GONE);
    }

    /** Opens the singer's detail page. */
    public void onSingerSelected(SingerInfo singer) {
        if (singer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singer.name);
        bundle.putInt("singer_id_search", (int) singer.id);
        bundle.putString("key_identifier", sourcePath);
        startFragment(SingerDetailFragment.class, bundle);
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }
}
