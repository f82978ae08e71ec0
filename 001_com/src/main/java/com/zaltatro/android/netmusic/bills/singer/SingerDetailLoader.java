package com.zaltatro.android.netmusic.bills.singer;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.bills.singer.protocol.AuthorDetailLoader;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Looks up the singer of a track by its hash, file name and mix id. The listener gets the author
 * when the track has exactly one; with none, several or a failed request it gets null, and the
 * caller falls back to a search by name. A cancelled load delivers nothing.
 */
public class SingerDetailLoader {

    public interface SingerDetailListener {
        void onLoaded(AuthorDetail author);
    }

    private SingerDetailListener listener;
    private Subscription subscription;

    public void setListener(SingerDetailListener listener) {
        this.listener = listener;
    }

    public void load(AbsFrameworkActivity activity, KGSong song) {
        load(song.getHash(), song.getDisplayName(), song.getMixId());
    }

    public void load(AbsFrameworkActivity activity, KGMusic music) {
        load(music.getHash(), music.getDisplayName(), music.getMixId());
    }

    public void load(AbsFrameworkActivity activity, KGFile file) {
        load(file.getHash(), file.getDisplayName(), file.getMixId());
    }

    private void load(final String hash, final String displayName, final long mixId) {
        cancel();
        subscription = Observable.just(hash)
                .map(new Func1<String, AuthorDetail>() {
                    @Override
                    public AuthorDetail call(String h) {
                        List<AuthorDetail> authors = AuthorDetailLoader.getAuthorDetails(h, displayName, mixId);
                        return authors != null && authors.size() == 1 ? authors.get(0) : null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthorDetail>() {
                    @Override
                    public void call(AuthorDetail author) {
                        if (listener != null) {
                            listener.onLoaded(author);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onLoaded(null);
                        }
                    }
                });
    }

    /** Stops a load in flight, so its listener is not called. */
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }
}
