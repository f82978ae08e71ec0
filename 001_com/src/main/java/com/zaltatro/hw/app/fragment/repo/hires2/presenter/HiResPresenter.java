/*
 * Loads the Hi-Res screen's cards on background threads and publishes loading, success or failure
 * states through stateSubject for the UI to observe. load runs four requests in parallel, three
 * album lists fetched by tag and the first page of bills, and zips them into one ordered card
 * list. If any request fails or comes back empty, the whole load fails. loadBills fetches later
 * bill pages separately and hands rows to caller callbacks instead of stateSubject. The
 * subscription field stops a second load from starting while one is running, and the APM tracker
 * is aborted, finished, flagged or restarted in load, onStop and onDestroy.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.presenter;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.hw.app.fragment.repo.hires2.cardlist.CardList;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.hires.HiResCardModel;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry.VipEntryCardModel;
import com.zaltatro.hw.app.fragment.repo.hires2.cards.title.SpacerCard;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.data.exception.LibraryException;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardData;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.observable.ObservableValue;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

public class HiResPresenter {

    /**
     * Receives Empty while loading, then one Success holding a CardList or one Failure with the
     * cause.
     */
    public final ObservableValue<Result> stateSubject = new ObservableValue<>();
    /**
     * Non-null only while a load is running; cleared in both onNext and onError so the next load
     * can start.
     */
    private Subscription subscription = null;
    private ApmDataTracker apmTracker = new ApmDataTracker(ApmDataEnum.APM_HIFI_MAIN_HiRes);

    /**
     * Bill queries go through billDataSource, which is handed billSource as the backend to read
     * from.
     */
    private HifiListSource billDataSource = new HifiAlbumRepository();
    private HifiDataSource billSource  = new HifiBillRepository();

    /**
     * Each bill request takes the next number, starting at 1000; atomic because load and loadBills
     * call it from io threads.
     */
    private AtomicLong requestSeq = new AtomicLong(1000L);

    /**
     * Must be called on the main thread, because stateSubject is set synchronously here and
     * results arrive on the main thread.
     */
    public void load(final Context context) {

        if (apmTracker.isReported()) {
            apmTracker.abortReport();
        }

        // With no network or without the service flag, it reports Failure right away and makes no
        // request, even if a load is already running.
        if (!DisplayUtils.isNetworkConnected(context) || !UserVipHelper.isServiceFlag()) {
            if (apmTracker.isReported()) {
                apmTracker.reportNoFee();
                apmTracker.finishReport();
            }
            stateSubject.setValue(new Failure(new LibraryException()));
            return;
        }

        // Returning here means a repeat call during a running load reuses that load's result
        // instead of starting another.
        if (subscription != null)
            return;

        // Empty marks the loading state before the zipped requests start.
        stateSubject.setValue(Empty.EMPTY);
        // zip waits for one item from each of the four sources; any one onError cancels the others
        // and goes straight to onError below.
        subscription = Observable.zip(
                    Observable.create(new OnSubscribe<CardData>() {
                        @Override
                        public void call(Subscriber<? super CardData> subscriber) {
                            try {
                                // The three album sources are the same except for the tag id and
                                // title string, and each is turned into one AlbumCardData.
                                List<HifiAlbum> bsdAlbums = HifiProtocol.getHifiAlbumsByTagId(91, "", 3, 1, 5, null, 0L);

                                // An empty album list is treated as an error, so it fails the
                                // whole screen rather than showing an empty card.
                                if (bsdAlbums.isEmpty()) {
                                    subscriber.onError(new Exception("album is empty"));
                                    return;
                                }

                                subscriber.onNext(new AlbumCardData(context.getString(R.string.kg_viper_hires_bsd), bsdAlbums));
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io()),
                    Observable.create(new OnSubscribe<CardData>() {
                        @Override
                        public void call(Subscriber<? super CardData> subscriber) {
                            try {
                                List<HifiAlbum> bsdAlbums = HifiProtocol.getHifiAlbumsByTagId(87, "", 3, 1, 5, null, 0L);

                                if (bsdAlbums.isEmpty()) {
                                    subscriber.onError(new Exception("album is empty"));
                                    return;
                                }

                                subscriber.onNext(new AlbumCardData(context.getString(R.string.kg_viper_hires_audio_test_disc), bsdAlbums));
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io()),
                    Observable.create(new OnSubscribe<CardData>() {
                        @Override
                        public void call(Subscriber<? super CardData> subscriber) {
                            try {
                                List<HifiAlbum> bsdAlbums = HifiProtocol.getHifiAlbumsByTagId(95, "", 3, 1, 5, null, 0L);

                                if (bsdAlbums.isEmpty()) {
                                    subscriber.onError(new Exception("album is empty"));
                                    return;
                                }

                                subscriber.onNext(new AlbumCardData(context.getString(R.string.kg_viper_hires_digital_album), bsdAlbums));
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io()),
                    Observable.create(new OnSubscribe<List<CardData>>() {
                        @Override
                        public void call(Subscriber<? super List<CardData>> subscriber) {
                            try {
                                // Page 1 with 10 bills; the same request shape as loadBills, which
                                // fetches later pages.
                                List<HiResBill> hiresBillList = billDataSource.queryHiResBills(billSource, 1, 10, requestSeq.getAndIncrement());
                                if (hiresBillList.isEmpty()) {
                                    subscriber.onError(new Exception("hiresBillList is empty"));
                                    return;
                                }

                                // Two bills per card row; the last row may hold only one
                                List<CardData> list = new ArrayList<>();
                                // For example, 5 bills give rows (0,1), (2,3) and (4,null), so 3
                                // HiResCardModel rows.
                                for (int i = 0; i < hiresBillList.size(); i += 2) {
                                    HiResBill leftBill = hiresBillList.get(i);
                                    HiResBill rightBill = i + 1 < hiresBillList.size() ? hiresBillList.get(i + 1) : null;
                                    list.add(new HiResCardModel(leftBill, rightBill));
                                }

                                subscriber.onNext(list);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io()),
                    new Func4<CardData, CardData, CardData, List<CardData>, List<CardData>>() {
                        @Override
                        public List<CardData> call(CardData card0, CardData card1, CardData card2, List<CardData> card3) {
                            List<CardData> cards = new ArrayList<>();
                            cards.add(new VipEntryCardModel());
                            cards.add(card0);
                            cards.add(card1);
                            cards.add(card2);
                            cards.add(new SpacerCard());
                            cards.addAll(card3);
                            cards.add(new BottomCardData());
                            return cards;
                        }
                    }
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<CardData>>() {
                    @Override
                    public void onNext(List<CardData> cards) {
                        super.onNext(cards);

                        // Cleared before publishing so an observer reacting to Success can call
                        // load again.
                        subscription = null;
                        if (apmTracker.isReported()) {
                            apmTracker.finishReport();
                            // The tracker flag records the outcome: true on success, false on
                            // failure.
                            apmTracker.setFlag(true);
                        }

                        stateSubject.setValue(new Success(new CardList(cards)));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Cleared on failure as well, so a retry through load is not blocked.
                        subscription = null;
                        if (apmTracker.isReported()) {
                            apmTracker.finishReport();
                            apmTracker.setFlag(false);
                        }
                        stateSubject.setValue(new Failure(throwable));
                    }
                });
    }

    /**
     * Loads one page of bill rows, paired two per card, and delivers them to success or error on
     * the main thread. The returned Subscription is not stored in subscription, so the caller must
     * cancel it; cancel() and the in-flight guard in load do not cover it.
     */
    public Subscription loadBills(final Context context, final int page, final Action1<List<CardData>> success, final Action1<Throwable> error) {
        return Observable.create(new OnSubscribe<List<CardData>>() {
                    @Override
                    public void call(Subscriber<? super List<CardData>> subscriber) {
                        try {
                            List<HiResBill> hiresBillList = billDataSource.queryHiResBills(billSource, page, 10, requestSeq.getAndIncrement());
                            // An empty page is delivered as an error, which is also how the caller
                            // sees that there are no more pages.
                            if (hiresBillList.isEmpty()) {
                                subscriber.onError(new Exception("hiresBillList is empty"));
                                return;
                            }

                            List<CardData> list = new ArrayList<>();
                            for (int i = 0; i < hiresBillList.size(); i += 2) {
                                HiResBill leftBill = hiresBillList.get(i);
                                HiResBill rightBill = i + 1 < hiresBillList.size() ? hiresBillList.get(i + 1) : null;
                                list.add(new HiResCardModel(leftBill, rightBill));
                            }

                            subscriber.onNext(list);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<CardData>>() {
                    @Override
                    public void onNext(List<CardData> cards) {
                        super.onNext(cards);

                        success.call(cards);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        error.call(throwable);
                    }
                });
    }

    /**
     * Unsubscribes only the load started by load, so no state is published for it afterwards.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * The tracker restarts reporting here, so the next load's abort and finish calls act on a
     * fresh report.
     */
    public void onDestroy() {
        apmTracker.startReport();
    }

    /**
     * Completes a pending report once and clears the reported flag, so later guarded tracker calls
     * are skipped until it is set again.
     */
    public void onStop() {
        if (apmTracker.isReported()) {
            apmTracker.completeReport();
            apmTracker.setReported(false);
        }
    }
}
