package com.zaltatro.android.concerts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.adapter.ConcertAdapter;
import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.protocol.ConcertsByPerformerProtocol;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashSet;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 演出列表页：列出 key_item_performers 中各表演者的线下演出，点击进入演出详情
 */
public class ConcertListFragment extends DelegateFragment {
    private ArrayList<ConcertSinger> singers;
    private ConcertAdapter adapter;
    private Subscription subscription;

    private View.OnClickListener concertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Concert concert = adapter.getItem((Integer) view.getTag());
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_id", Integer.parseInt(concert.getItemId()));
            bundle.putString("extra_key_from", "演出列表/演出详情页");
            if (concert.getSingers() != null && !concert.getSingers().isEmpty()) {
                bundle.putParcelableArrayList("key_item_performers", concert.getSingers());
            }
            startFragment(ConcertsDetailsFragment.class, bundle);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_concert_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("演出");
        if (getArguments() != null) {
            singers = getArguments().getParcelableArrayList("key_item_performers");
        }
        adapter = new ConcertAdapter(this);
        adapter.setOnConcertClickListener(concertClickListener);
        ((ListView) findViewById(R.id.kg_concert_list)).setAdapter(adapter);
        loadConcerts();
    }

    private void loadConcerts() {
        subscription = Observable.create(new Observable.OnSubscribe<ArrayList<Concert>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Concert>> subscriber) {
                subscriber.onNext(queryConcerts());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Concert>>() {
                    @Override
                    public void call(ArrayList<Concert> concerts) {
                        showConcerts(concerts);
                    }
                });
    }

    /** 逐个表演者查询，同一场演出只留一次；全部请求失败时为 null */
    private ArrayList<Concert> queryConcerts() {
        if (singers == null || singers.isEmpty()) {
            return new ArrayList<Concert>();
        }
        ConcertsByPerformerProtocol protocol = new ConcertsByPerformerProtocol();
        ArrayList<Concert> concerts = null;
        HashSet<String> itemIds = new HashSet<String>();
        for (ConcertSinger singer : singers) {
            if (singer.getName() == null) {
                continue;
            }
            ConcertsByPerformerProtocol.ConcertListResult result = protocol.queryByPerformer(singer.getName());
            if (result == null) {
                continue;
            }
            if (concerts == null) {
                concerts = new ArrayList<Concert>();
            }
            if (result.concerts != null) {
                for (Concert concert : result.concerts) {
                    if (itemIds.add(concert.getItemId())) {
                        concerts.add(concert);
                    }
                }
            }
        }
        return concerts;
    }

    private void showConcerts(ArrayList<Concert> concerts) {
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        TextView emptyText = (TextView) findViewById(R.id.kg_concert_empty_text);
        if (concerts == null || concerts.isEmpty()) {
            emptyText.setText(concerts == null ? getString(R.string.commond_retry_title) : "暂时没有线下演出哦");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        adapter.setConcerts(concerts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
