/*
 * Loads the library cards, publishes progress through the observable state and keeps an APM
 * tracker for the load. load publishes Failure at once when offline or when the service flag is
 * off. Otherwise it publishes Empty and runs three background requests, song lists, new albums and
 * hot albums, zipped into one card list that arrives on the main thread as Success or Failure. The
 * subscription field marks a load in flight: it blocks overlapping loads and is cleared on
 * completion, on error or by unsubscribe. Most statistics calls first check isReported.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.presenter;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepository;
import com.zaltatro.hw.app.fragment.record.config.AlbumRepositoryImpl;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album.AlbumCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom.BottomCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song.SongCardData;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.model.CardList;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.data.exception.LibraryException;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.observable.ObservableValue;
import com.zaltatro.hw.app.support.observable.result.Empty;
import com.zaltatro.hw.app.support.observable.result.Failure;
import com.zaltatro.hw.app.support.observable.result.Result;
import com.zaltatro.hw.app.support.observable.result.Success;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.ViperRecommEntity;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class MusicLibraryPresenter {

    /**
     * Listeners receive the old and new value; load publishes Empty, Failure or Success wrapping a
     * CardList.
     */
    public final ObservableValue<Result> state = new ObservableValue<>();
    /**
     * Non-null only while a zipped load is running; set at the end of load and cleared by either
     * callback or by unsubscribe.
     */
    private Subscription subscription = null;
    private ApmDataTracker statistics = new ApmDataTracker(ApmDataEnum.APM_HIFI_MAIN_MUSIC_LIBRARY);

    private final HifiRepository repository = new ViperRecommRepo();
    private final AlbumRepository albumRepository = new AlbumRepositoryImpl();

    public void load(final Context context) {
        // A report still active when a load begins is aborted first.
        if (statistics.isReported()) {
            statistics.abortReport();
        }
        // No network, or the service flag being off, publishes Failure with a LibraryException at
        // once, even while an earlier load is still running.
        if (!DisplayUtils.isNetworkAvailable(context) || !UserVipHelper.isServiceFlag()) {
            if (statistics.isReported()) {
                statistics.reportNoFee();
                statistics.finishReport();
            }
            state.setValue(new Failure(new LibraryException()));
            return;
        }
        // A load already in flight makes this call a no-op, so repeated refresh taps do not start
        // parallel requests.
        if (subscription != null) return;
        // Empty goes out before the requests so the fragment shows its loading view.
        state.setValue(Empty.EMPTY);
        Observable<List<CardData>> newSongObservable =
                Observable.create(new Observable.OnSubscribe<List<CardData>>() {
            @Override
            public void call(Subscriber<? super List<CardData>> subscriber) {
                // One request fetches both the new and the hot lists; both must be non-empty, or
                // this source errors and fails the whole zip.
                ViperRecommEntity entity = repository.getViperRecomm("new,hot");
                List<CardData> cards = new ArrayList<>();
                if (EmptyUtils.isNotEmpty(entity.getNewSingSong()) && EmptyUtils.isNotEmpty(entity.getHotSingSong())) {
                    // The new-song card is always index 0 and the hot-song card index 1, the order
                    // the zip function reads.
                    cards.add(new SongCardData(context.getString(R.string.kg_viper_music_library_new_song),
                            entity.getNewSingSong()));
                    cards.add(new SongCardData(context.getString(R.string.kg_viper_music_library_hot_song),
                            entity.getHotSingSong()));
                    subscriber.onNext(cards);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("result is empty"));
                }
            }
        }).subscribeOn(Schedulers.io());
        Observable<CardData> newAlbumObservable =
                Observable.create(new Observable.OnSubscribe<CardData>() {
                    @Override
                    public void call(Subscriber<? super CardData> subscriber) {
                        try {
                            // Repository exceptions are caught and sent to onError, so they end up
                            // as a Failure state.
                            List<HifiAlbum> albums = albumRepository.getNewAlbums(89);
                            if (EmptyUtils.isNotEmpty(albums)) {
                                subscriber.onNext(
                                        new AlbumCardData(context.getString(R.string.kg_viper_music_library_new_album),
                                                albums));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Exception("result is empty"));
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io());
        Observable<CardData> hotAlbumObservable =
                Observable.create(new Observable.OnSubscribe<CardData>() {
                    @Override
                    public void call(Subscriber<? super CardData> subscriber) {
                        try {
                            List<HifiAlbum> albums = albumRepository.getHotAlbums(89);
                            if (EmptyUtils.isNotEmpty(albums)) {
                                subscriber.onNext(
                                        new AlbumCardData(context.getString(R.string.kg_viper_music_library_hot_album),
                                                albums));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Exception("result is empty"));
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io());
        // zip waits for one item from each of the three sources; an error in any of them fails the
        // whole load, and no partial list is shown.
        subscription = Observable.zip(newSongObservable, newAlbumObservable, hotAlbumObservable,
                new Func3<List<CardData>, CardData, CardData, List<CardData>>() {
                    @Override
                    public List<CardData> call(List<CardData> newSingSong,
                                               CardData newAlbum, CardData hotAlbum) {
                        // album cards alternate with song cards, footer last
                        List<CardData> cards = new ArrayList<>();
                        // Five cards in all: new album, new songs, hot album, hot songs, then the
                        // footer.
                        cards.add(newAlbum);
                        cards.add(newSingSong.get(0));
                        cards.add(hotAlbum);
                        cards.add(newSingSong.get(1));
                        cards.add(new BottomCardData());
                        return cards;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object value) {
                        // SimpleSubscriber is used raw here, so the value is cast back to the card
                        // list.
                        handleCards((List<CardData>) value);
                    }

                    public void handleCards(List<CardData> cards) {
                        super.onNext(cards);
                        // Clearing the field before publishing lets the next load call proceed.
                        subscription = null;
                        if (statistics.isReported()) {
                            statistics.finishReport();
                            // The flag records the outcome: true here, false in onError.
                            statistics.setFlag(true);
                        }
                        state.setValue(new Success(new CardList(cards)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        subscription = null;
                        if (statistics.isReported()) {
                            statistics.finishReport();
                            statistics.setFlag(false);
                        }
                        // Failure wraps whichever error ended the zip, including the "result is
                        // empty" errors.
                        state.setValue(new Failure(e));
                    }
                });
    }

    public void unsubscribe() {
        // Clearing the field lets a later load start again after a cancelled one.
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.subscription = null;
        }
    }

    public void startStatistics() {
        // Starts unconditionally; the load callbacks and pauseStatistics end the report only while
        // isReported holds.
        statistics.startReport();
    }

    public void pauseStatistics() {
        // Completing the report and clearing the reported flag makes later isReported checks skip
        // reporting until startStatistics runs again.
        if (statistics.isReported()) {
            statistics.completeReport();
            statistics.setReported(false);
        }
    }
}
