package com.zaltatro.android.concerts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.protocol.ConcertDetailProtocol;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 演出详情页：参数 key_item_id 为演出 id，key_item_performers 为其表演者
 */
public class ConcertsDetailsFragment extends DelegateFragment {
    private int itemId;
    private ArrayList<ConcertSinger> singers;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_concert_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("演出详情");
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemId = arguments.getInt("key_item_id");
            singers = arguments.getParcelableArrayList("key_item_performers");
        }
        loadDetails();
    }

    private void loadDetails() {
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        subscription = Observable.create(new Observable.OnSubscribe<Concert>() {
            @Override
            public void call(Subscriber<? super Concert> subscriber) {
                subscriber.onNext(new ConcertDetailProtocol().queryByItemId(itemId));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Concert>() {
                    @Override
                    public void call(Concert concert) {
                        showDetails(concert);
                    }
                });
    }

    private void showDetails(Concert concert) {
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        if (concert == null) {
            TextView emptyText = (TextView) findViewById(R.id.kg_concert_empty_text);
            emptyText.setText(getString(R.string.commond_retry_title));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.kg_concert_details_content).setVisibility(View.VISIBLE);
        getTitleDelegate().setTitle(concert.getItemName());
        ((TextView) findViewById(R.id.kg_concert_item_name)).setText(concert.getItemName());
        ((TextView) findViewById(R.id.kg_concert_item_time)).setText(concert.getShowTime());
        ((TextView) findViewById(R.id.kg_concert_item_venue)).setText(
                concert.getVenueName() + " " + concert.getVenueAddress());
        ((TextView) findViewById(R.id.kg_concert_item_price)).setText(concert.getPriceStr());
        ((TextView) findViewById(R.id.kg_concert_details_desc)).setText(concert.getItemDesc());
        ArrayList<ConcertSinger> performers = singers != null && !singers.isEmpty() ? singers : concert.getSingers();
        if (performers != null && !performers.isEmpty()) {
            ArrayList<String> names = new ArrayList<String>();
            for (ConcertSinger singer : performers) {
                names.add(singer.getName());
            }
            ((TextView) findViewById(R.id.kg_concert_singer_name)).setText(TextUtils.join("、", names));
        }
        Glide.with(this).load(concert.getPosterUrl()).placeholder(R.drawable.default_album)
                .into((ImageView) findViewById(R.id.kg_concert_item_poster));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
