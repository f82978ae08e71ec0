package com.zaltatro.android.app.player.domain.rec;

import com.zaltatro.android.app.player.domain.rec.entity.RecAlbum;
import com.zaltatro.android.app.player.domain.rec.entity.RecSinger;
import com.zaltatro.android.app.player.domain.rec.entity.RecSpecial;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.network.ipcheck.LoginStateEvent;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * Loads the old player page's recommend panel for the song that plays (through
 * {@link RecommDataLoader}) and turns the answer into the panel's {@link Data}. It also tells its
 * listener when the login or the VIP state changes, which the panel's tabs follow.
 */
public class RecommendLoader {

    /** Result codes. */
    public static final int CODE_OK = 0;
    public static final int CODE_EMPTY = 1;
    public static final int CODE_ERROR = 2;

    public interface Listener {
        /** On the main thread; clean is true when the panel should drop what it shows. */
        void onResult(Result data, boolean clean);

        void onLoginChanged(boolean isLogin);

        void onVipChanged(boolean isVip);
    }

    /** What the recommend panel shows for one song. */
    public static class Data {
        public ArrayList<RecSinger> singers;
        /** The first playlist that holds the song; its cover is the menu's playlist cover. */
        public RecSpecial special;
        public ArrayList<RecSpecial> specials;
        public RecAlbum album;
        public PlayerRecommendDetailEntity.AlbumInfo albumInfo;
        public ArrayList<SingerAlbum> otherAlbums;
        public List<KGMusic> otherVersions;
        public int otherVersionTotal;
        public String hash;
    }

    public static class Result {
        public int code;
        public Data data;

        public Result(int code, Data data) {
            this.code = code;
            this.data = data;
        }
    }

    private final RecommDataLoader loader = new RecommDataLoader();
    private Listener listener;
    private Subscription subscription;
    private Result cached;
    private boolean clean;

    public RecommendLoader() {
        loader.setCallback(new RecommDataLoader.Callback() {
            @Override
            public void onStart(boolean isLocal) {
            }

            @Override
            public void onDataLoaded(RecommDataLoader.LoadResult result, boolean transition) {
                Data data = toData(result.entity);
                deliver(new Result(data == null ? CODE_EMPTY : CODE_OK, data));
            }

            @Override
            public void onError(boolean isLocal) {
                deliver(new Result(CODE_ERROR, null));
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else if (listener == null && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shows the panel for the song that plays: the cached result when there is one, else a new
     * request.
     */
    public void showRec(boolean clean, boolean transition) {
        if (cached != null && listener != null) {
            listener.onResult(cached, clean);
            return;
        }
        request(clean, transition);
    }

    /** Asks the server again for the song that plays. */
    public void refreshState(boolean clean, boolean transition) {
        request(clean, transition);
    }

    /** Drops the cached result; a request in flight still delivers. */
    public void clear() {
        cached = null;
    }

    /**
     * The album that the menu shows for a song: the album id found for it and the wrapper's album
     * name.
     */
    public PlayerRecommendDetailEntity.AlbumInfo createAlbumInfo(KGMusicWrapper music, int albumId) {
        if (music == null) {
            return null;
        }
        PlayerRecommendDetailEntity.AlbumInfo info = new PlayerRecommendDetailEntity.AlbumInfo();
        info.albumId = albumId;
        info.albumName = music.getAlbumName();
        info.singerName = music.getSingerName();
        return info;
    }

    private void request(boolean clean, boolean transition) {
        this.clean = clean;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = loader.load(false, transition);
    }

    private void deliver(Result result) {
        if (result.code == CODE_OK) {
            cached = result;
        }
        if (listener != null) {
            listener.onResult(result, clean);
        }
    }

    public void onEventMainThread(LoginStateEvent event) {
        if (listener != null) {
            listener.onLoginChanged(event.state == 1);
        }
    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        if (listener != null) {
            listener.onVipChanged(UserVipHelper.isVipValid());
        }
    }

    private static Data toData(PlayerRecommendDetailEntity entity) {
        if (entity == null) {
            return null;
        }
        Data data = new Data();
        data.hash = entity.songHash;
        if (entity.singerList != null && !entity.singerList.isEmpty()) {
            data.singers = new ArrayList<>();
            for (PlayerRecommendDetailEntity.SingerInfo2 info : entity.singerList) {
                RecSinger singer = new RecSinger();
                singer.singerId = info.singerId;
                singer.singerName = info.singerName;
                singer.musicHash = info.hash;
                data.singers.add(singer);
            }
        }
        if (entity.specialList != null && !entity.specialList.isEmpty()) {
            data.specials = new ArrayList<>();
            for (PlayerRecommendDetailEntity.SpecialInfo info : entity.specialList) {
                RecSpecial special = new RecSpecial();
                special.specialId = info.specialId;
                special.specialName = info.specialName;
                special.userId = info.userId;
                special.playCount = info.totalPlayCount;
                special.coverUrl = info.image;
                data.specials.add(special);
            }
            data.special = data.specials.get(0);
        }
        if (entity.albumInfo != null) {
            data.albumInfo = entity.albumInfo;
            RecAlbum album = new RecAlbum();
            album.albumId = entity.albumInfo.albumId;
            album.albumName = entity.albumInfo.albumName;
            album.singerName = entity.albumInfo.singerName;
            album.singerId = entity.albumInfo.singerId;
            data.album = album;
        }
        data.otherAlbums = entity.singerAlbumList;
        data.otherVersions = entity.otherSingerList;
        data.otherVersionTotal = entity.otherSingerTotal;
        if (data.singers == null && data.specials == null && data.album == null
                && (data.otherAlbums == null || data.otherAlbums.isEmpty())
                && (data.otherVersions == null || data.otherVersions.isEmpty())) {
            return null;
        }
        return data;
    }
}
