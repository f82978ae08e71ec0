package com.zaltatro.android.netmusic.bills.singer;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.bills.singer.protocol.AuthorDetailLoader;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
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
 * caller falls back to a search by name. A list listener gets every author found (empty when
 * none or the request failed). A cancelled load delivers nothing.
 */
public class SingerDetailLoader {

    public interface SingerDetailListener {
        void onLoaded(AuthorDetail author);
    }

    /** Gets all the track's authors, for a page that shows or picks among several. */
    public interface OnSingerListLoadedListener {
        void onSingerListLoaded(ArrayList<AuthorDetail> singers);
    }

    private SingerDetailListener listener;
    private OnSingerListLoadedListener listListener;
    private Subscription subscription;

    public void setListener(SingerDetailListener listener) {
        this.listener = listener;
    }

    public void setListener(OnSingerListLoadedListener listener) {
        this.listListener = listener;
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

    public void load(AbsFrameworkActivity activity, KGMusicWrapper wrapper) {
        load(wrapper.getHash(), wrapper.getDisplayName(), wrapper.getMixId());
    }

    private void load(final String hash, final String displayName, final long mixId) {
        cancel();
        subscription = Observable.just(hash)
                .map(new Func1<String, ArrayList<AuthorDetail>>() {
                    @Override
                    public ArrayList<AuthorDetail> call(String h) {
                        List<AuthorDetail> authors = AuthorDetailLoader.getAuthorDetails(h, displayName, mixId);
                        return authors != null ? new ArrayList<AuthorDetail>(authors) : new ArrayList<AuthorDetail>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<AuthorDetail>>() {
                    @Override
                    public void call(ArrayList<AuthorDetail> authors) {
                        if (listener != null) {
                            listener.onLoaded(authors.size() == 1 ? authors.get(0) : null);
                        }
                        if (listListener != null) {
                            listListener.onSingerListLoaded(authors);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onLoaded(null);
                        }
                        if (listListener != null) {
                            listListener.onSingerListLoaded(new ArrayList<AuthorDetail>());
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
