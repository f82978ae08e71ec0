package com.zaltatro.android.app.personalfm.middlepage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.player.comment.protocol.AudioCommentProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fills the personal FM page through its ViewProvider: the current song's name, singer, covers,
 * favourite, download and comment count, the load state and the 30-second mode's ring. Calls that
 * come from a background thread (mode events, progress ticks) are posted to the page's handler.
 */
public class MiddlePagePresenter {
    private final String tag = getClass().getSimpleName();
    private final MiddlePageViewRegistry.ViewProvider views;
    private final SubscriptionHolder tasks = SubscriptionHolder.create();
    /** The shown song info belongs to the current song; cleared when the song changes. */
    private boolean preloaded;
    /** The comment count of the shown song has been fetched. */
    private boolean commentLoaded;
    /** Songs were loaded for the page; without them the stop tip shows. */
    private boolean hasData;
    /** Nothing plays (the play icon shows); the 30-second ring is then left empty. */
    private boolean idle = true;
    private boolean paused;
    /** Hash of the song whose info is shown. */
    private String shownHash;

    public MiddlePagePresenter(MiddlePageViewRegistry.ViewProvider views) {
        this.views = views;
    }

    public void init() {
        PersonalFmManager.getInstance().bindFragment(views.getDelegateFragment());
        refreshState();
    }

    public void destroy() {
        tasks.clear();
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public void setCommentLoaded(boolean commentLoaded) {
        this.commentLoaded = commentLoaded;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Shows the current song. Without force, a song already shown is not read again.
     *
     * @param source who asks (1283 song changed, 1284 page opened, 1285 songs loaded, 1296 preload
     *               refreshed); only logged
     */
    public void updateSongInfo(boolean force, int source) {
        if (DebugLog.isDebug) {
            DebugLog.debug(tag, "updateSongInfo force=" + force + " source=" + source);
        }
        if (preloaded && !force) {
            return;
        }
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        if (song == null) {
            return;
        }
        preloaded = true;
        if (!TextUtils.equals(shownHash, song.getHash())) {
            commentLoaded = false;
        }
        shownHash = song.getHash();
        views.getSongNameView().setText(song.getSongName());
        views.getSingerNameView().setText(song.getSingerName());
        views.getSingerNameLayout().setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(song.getImgUrl())) {
            Glide.with(views.getDelegateFragment()).load(song.getImgUrl()).into(views.getAlbumAvatar());
        }
        refreshState();
        updateDownloadState(song.toKGMusic());
        if (!commentLoaded) {
            loadCommentCount(song.getHash());
        }
    }

    public void resetSongInfo() {
        preloaded = false;
        commentLoaded = false;
        shownHash = null;
        views.getSongNameView().setText("");
        views.getSingerNameView().setText("");
        views.setProgress(-1);
        views.getFavButton().setHasFav(false);
        views.getDownloadSpan().setVisibility(View.GONE);
    }

    /**
     * Loads the singer's picture into the avatar and keeps its address for the next page open.
     */
    public void loadAvatar(String url, Drawable placeholder) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PersonalFmManager.getInstance().getPlayData().setAvatarUrl(url);
        Glide.with(views.getDelegateFragment()).load(url).placeholder(placeholder).into(views.getSingerAvatar());
    }

    /**
     * Marks the span of the download button when the song is already on the device.
     */
    public void updateDownloadState(final KGMusic music) {
        if (music == null) {
            views.getDownloadSpan().setVisibility(View.GONE);
            return;
        }
        tasks.add(Observable.just(music).observeOn(Schedulers.io()).map(new Func1<KGMusic, Boolean>() {
            @Override
            public Boolean call(KGMusic m) {
                return KGFileDao.existsLocalFile(m.getHash(), m.getDisplayName());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean downloaded) {
                views.getDownloadSpan().setVisibility(downloaded ? View.VISIBLE : View.GONE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                t.printStackTrace();
            }
        }));
    }

    /**
     * A load starts: the stop tip and the recommend-setting entry are hidden until it ends.
     */
    public void resetLoadState() {
        hasData = false;
        views.getStopTipView().setVisibility(View.GONE);
        views.getRecommendSettingView().setVisibility(View.GONE);
    }

    /**
     * A load ended (state 1) or playback of the loaded songs started (state 2). Without songs
     * the stop tip and the recommend-setting entry show.
     */
    public void showLoadState(int state) {
        boolean empty = state != 2
                && (!hasData || PersonalFmManager.getInstance().getCurPersonalSong() == null);
        views.getStopTipView().setVisibility(empty ? View.VISIBLE : View.GONE);
        views.getRecommendSettingView().setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-reads the favourite state of the shown song.
     */
    public void refreshState() {
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        views.getFavButton().setHasFav(song != null && MyFavUtils.isFavorite(song.toKGMusic()));
    }

    /**
     * FM stopped: nothing plays and the stop tip shows.
     */
    public void onStopped() {
        idle = true;
        paused = false;
        hasData = false;
        views.getStopTipView().setVisibility(View.VISIBLE);
        views.getRecommendSettingView().setVisibility(View.VISIBLE);
    }

    public void openSinger() {
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        if (song == null) {
            return;
        }
        SingerInfo[] singers = song.getSingerInfos();
        if (singers != null && singers.length > 0 && singers[0] != null) {
            NavigationUtils.startSingerDetail(views.getDelegateFragment(), singers[0].getName(), singers[0].getId(), 0, false);
        } else if (!TextUtils.isEmpty(song.getSingerName())) {
            NavigationUtils.startSingerDetail(views.getDelegateFragment(), song.getSingerName(), 0, 0, false);
        }
    }

    public void showMoreMenu() {
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        if (song == null) {
            return;
        }
        KGMusic music = song.toKGMusic();
        DelegateFragment fragment = views.getDelegateFragment();
        MusicMenuDialog.show(fragment.getContext(), fragment, music, music.getSongId() > 0);
    }

    /**
     * Adds the song to or removes it from the favourites; the cloud answers with the
     * "personal_fm" tag that the page listens for.
     */
    public void toggleFavorite() {
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        if (song == null) {
            return;
        }
        KGMusic music = song.toKGMusic();
        boolean fav = !MyFavUtils.isFavorite(music);
        MyFavUtils.getInstance().toggleFavorite(views.getDelegateFragment().getThisPage(), music, "personal_fm",
                null);
        views.getFavButton().setHasFav(fav);
    }

    public void openComments() {
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        if (song == null) {
            return;
        }
        CommentMenuHelper.openComments(views.getDelegateFragment(), song.getHash(), song.getDisplayName(), 3, null,
                "私人FM", song.toKGMusic());
    }

    /**
     * Before the service skips: the shown song and its ring are no longer current.
     */
    public void onNextClick() {
        preloaded = false;
        commentLoaded = false;
        views.getDonutProgress().setProgress(0f);
        views.getDonutProgress().setText("");
    }

    /**
     * The singers of the current song, offered as reasons in the garbage dialog.
     */
    public ArrayList<GarbageItems.GarbageTag> getDialogSource() {
        ArrayList<GarbageItems.GarbageTag> list = new ArrayList<>();
        KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
        SingerInfo[] singers = song != null ? song.getSingerInfos() : null;
        if (singers != null) {
            for (SingerInfo info : singers) {
                GarbageItems.GarbageTag tag = new GarbageItems.GarbageTag();
                tag.setName(info.getName());
                tag.setTagId(info.getId());
                list.add(tag);
            }
        }
        return list;
    }

    public void playNormalMode() {
        views.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                views.getDonutProgress().setVisibility(View.GONE);
            }
        });
    }

    public void playClimaxMode() {
        views.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                views.getDonutProgress().setVisibility(View.VISIBLE);
                views.getDonutProgress().setProgress(0f);
                views.getDonutProgress().setText("");
            }
        });
    }

    /**
     * Progress tick in the 30-second mode (from the work looper): the ring shows how much of the
     * segment from start to end (ms) has played and the seconds left.
     */
    public void updateClimax(final int seconds, final int start, final int end, final long position) {
        if (idle || paused || end <= start) {
            return;
        }
        views.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                long played = Math.max(0, Math.min(position - start, end - start));
                views.getDonutProgress().setProgress(played * 100f / (end - start));
                views.getDonutProgress().setText(String.valueOf(Math.max(0, seconds - played / 1000)));
            }
        });
    }

    /**
     * The comment count of a song changed; it is fetched again when that song is shown.
     */
    public void updateCommentTitle(String hash) {
        if (TextUtils.equals(hash, shownHash)) {
            commentLoaded = false;
            loadCommentCount(hash);
        }
    }

    private void loadCommentCount(final String hash) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        tasks.add(Observable.just(hash).observeOn(Schedulers.io()).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String h) {
                ArrayList<CommentCountItem> items = new AudioCommentProtocol().loadByHash(h);
                return items == null || items.isEmpty() ? -1 : (int) items.get(0).count;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                if (TextUtils.equals(hash, shownHash)) {
                    commentLoaded = count >= 0;
                    views.setProgress(count);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                t.printStackTrace();
            }
        }));
    }
}
