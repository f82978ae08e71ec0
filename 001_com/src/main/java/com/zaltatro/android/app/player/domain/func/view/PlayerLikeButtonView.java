/*
 * Implements the player's favorite (like) button on the MVP base layout. A click, throttled to one
 * per second, runs initParams. With an empty queue it posts a player command instead. When the
 * current song cannot be favorited yet, it shows a toast and sends an update_fav_btn_state
 * broadcast. Otherwise it posts the favorite command. The nested presenter handles events through
 * methods named onEventMainThread: favorite-state changes, external requests, count results and
 * player state changes. It reads and fills the favorite count through the FavCountManager
 * singleton, whose requesting and last-playing markers hold back duplicate count requests.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.domain.func.event.DataEvent;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.command.SimpleCommand;
import com.zaltatro.android.app.player.fav.FavCountManager;
import com.zaltatro.android.app.player.fav.FavItem;
import com.zaltatro.android.app.player.fav.GetFavCountProtocol;
import com.zaltatro.android.app.player.musicpage.event.MusicPageEvent;
import com.zaltatro.android.app.player.state.PlayerStateEvent;
import com.zaltatro.android.app.player.widget.FavIconView;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.base.util.RateLimiter;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class PlayerLikeButtonView extends BaseMvpRelativeLayout implements MvpView {

    public PlayerLikeButtonView(Context context) {
        super(context);
        reload();
    }

    public PlayerLikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLikeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        // When a root is given, inflate attaches the layout to this view and returns that root.
        return LayoutInflater.from(getContext()).inflate(R.layout.viper_player_like_button_view_layout, this);
    }

    @Override
    protected void bindView(View contentView) {
        // Lets child views draw outside their own bounds.
        setClipChildren(false);
        likeButton = (FavIconView) findViewById(R.id.player_like_btn);
        likeButton.setClickListener(view -> onLikeClick(view));
    }

    private void onLikeClick(View view) {
        // A click counts only when RateLimiter does not report a call within 1000 ms.
        if (!RateLimiter.isTooFrequent(1000)) {
            initParams();
        }
    }

    private  void initParams() {
        // With an empty queue, a player CommandEvent with code 6 is posted instead, and no click
        // trace is recorded.
        if (PlaybackServiceUtil.getQueueSize() <= 0) {
            EventPoster.postPlayerEvent(new CommandEvent((short) 6));
            return;
        }
        TraceDispatcher.submitTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYER_LIKE_CLICK));
        // The checks run in order. NAS (ISO) playback, cue-track playback and cloud songs are
        // refused unless the current hash resolves to a local file, and then any special format is
        // refused. Each refusal shows a toast, sends the same broadcast and returns before the
        // favorite command.
        if (SpecialSongHelper.isIsoPlaying() && !ScanUtil.isLocalMusic(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "收藏失败，NAS歌曲需下载完成后才可收藏");
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_fav_btn_state"));
            return ;
        }
        //云盘
        if (SpecialSongHelper.isCueTrackPlaying() && !ScanUtil.isLocalMusic(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "收藏失败，百度云盘歌曲需下载完成后才可收藏");
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_fav_btn_state"));
            return ;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        // The cloud check needs the current wrapper; when it is null, only the special-format
        // check remains.
        if (wrapper != null) {
            KGMusic music = SongDao.findByHash(PlaybackServiceUtil.getCurrentHash());
            if (wrapper.isCloudMusic() && !ScanUtil.isLocalMusic(music)) {
                ToastUtils.showMessage(KGApplication.getContext(), "收藏失败，云盘歌曲需下载完成后才可收藏");
                BroadcastUtils.send(new Intent("com.zaltatro.viper.update_fav_btn_state"));
                return ;
            }
        }
        if (SpecialSongHelper.isSpecialPlaying()) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.viper_special_format_operation_not_support);
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_fav_btn_state"));
            return ;
        }

        // Command code 1 is posted only after every check has passed.
        EventPoster.postCommand(new SimpleCommand((short) 1));
    }

    @Override
    protected MvpPresenter createPresenter() {
        return createLikeButtonPresenter();
    }

    /**
     * Subclasses can override this to supply another presenter, but it must still be a
     * LikeButtonPresenter because setFavState casts to it.
     */
    protected LikeButtonPresenter createLikeButtonPresenter() {
        return new LikeButtonPresenter(this);
    }

    protected FavIconView likeButton;
    private long favCount;
    private String favCountStr;

    public void setFavState(boolean isFav, boolean animation) {
        // Clears the shown count first; the presenter then reloads it for the current song.
        likeButton.setHasFav(isFav);
        likeButton.setFavCountStr("");
        ((LikeButtonPresenter) presenter).refreshFav(animation);
    }

    private void refreshFavState(boolean isFav) {
        setFavState(isFav, true);
    }

    public void resetFavCountStr() {
        likeButton.setFavCountStr("");
    }

    public void updateFavCount(String countStr, long count, boolean show) {
        if (DebugLog.isDebug) DebugLog.log("PlayerLikeButton", "countStr:%s, count:%s", countStr, count);
        // When countStr parses to a positive number it is replaced by count, which may include a
        // local +1, so "12" with count 13 shows 13. A non-numeric string makes parseLong throw;
        // the exception is caught and printed, and the string is kept.
        if (!TextUtils.isEmpty(countStr)) {
            try {
                long countLong = Long.parseLong(countStr);
                if (countLong > 0) {
                    countStr = String.valueOf(count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setFavCount(countStr, count);
    }

    public void setFavCount(String countStr, long count) {
        if (DebugLog.isDebug) DebugLog.log("PlayerLikeButton", "setFavCount countStr:%s, count:%s", countStr, count);
        favCount = count;
        // An empty or "0" string falls back to StringUtils.formatCount of the number, so a zero
        // text never hides a nonzero count.
        if (TextUtils.isEmpty(countStr) || TextUtils.equals("0", countStr)) {
            countStr = StringUtils.formatCount(count, false);
        }
        favCountStr = countStr;
        likeButton.setFavCount(countStr, count);
    }

    /**
     * This getter is private, but the nested presenter can call it because both sit in the same
     * top-level class.
     */
    private FavIconView getLikeButton() {
        return likeButton;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public static class LikeButtonEvent extends MusicPageEvent {
    }

    public static class LikeButtonPresenter extends MvpPresenter<PlayerLikeButtonView> {
        /**
         * Set when player state 11 arrives and cleared on 14.
         */
        private boolean favPending = false;

        public LikeButtonPresenter(PlayerLikeButtonView someView) {
            super(someView);
        }

        public void onEventMainThread(DataEvent event) {
            // Each handler returns early once the presenter has no view.
            if (getView() == null) {
                return;
            }
            // Code 48 carries the favorite state as a Boolean payload. Animation is used only when
            // extra is a Boolean and defaults to false.
            if (event.code == 48) {
                boolean isFav = (boolean) event.payload;
                boolean animFav = false;
                if (event.extra instanceof Boolean) {
                    animFav = (boolean)event.extra;
                }
                getView().setFavState(isFav, animFav);
            }
        }

        public void onEventMainThread(LikeButtonEvent event) {
            if (getView() == null) {
                return;
            }
            // Code 2 answers the callback with the button's current state. Code 3 refreshes with
            // arg 0 as the animation flag. Code 5 favorites only a song not yet favorited, at most
            // once per 200 ms, so it never unfavorites.
            switch (event.getCode()) {
                case 2:
                    if (event.getCallback() != null && getView().getLikeButton() != null)
                        event.getCallback().onResult(getView().getLikeButton().hasFav);
                    break;
                case 3:
                    getView().refreshFavState((Boolean) event.getArg(0));
                    break;
                case 5:
                    if (RateLimiter.isTooFrequent(200))
                        return;
                    if (!getView().likeButton.hasFav) {
                        getView().initParams();
                    }
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(FavItem mFavItem) {
            if (getView() == null) {
                return;
            }
            // applyFavCount posts a FavItem on the default EventBus; here its name is taken as the
            // count text and its mix id as the number.
            getView().updateFavCount(mFavItem.getName(), mFavItem.getMixId(), mFavItem.isChecked());
        }

        public void onEventMainThread(PlayerStateEvent playerEvent) {
            if (getView() == null) {
                return;
            }
            switch (playerEvent.getType()) {
                // Clearing the requesting and last-playing markers lets the next refreshFav
                // request a count, even for the same song id.
                case 11:
                    FavCountManager favCountManager = FavCountManager.Companion.getInstance();
                    favCountManager.setRequestingSongId(0L);
                    favCountManager.setRequestingCountStr("");
                    favCountManager.setLastPlayingId(0L);
                    favCountManager.setLastCountStr("");
                    favPending = true;
                    break;
                case 14:
                    favPending = false;
                    break;
                default:
                    break;
            }
        }

        private boolean isFav(long songId) {
            // True only when the manager has not marked the song unfavorited and the button shows
            // it as favorited.
            return !FavCountManager.Companion.getInstance().isUnfavorited(songId) && getView().getLikeButton().hasFav;
        }

        public void refreshFav(boolean animation) {
            // A song id of 0 or less clears the count.
            long songId = PlaybackServiceUtil.getCurrentMixId();
            if (songId <= 0) {
                getView().setFavCount("", 0);
                return;
            }
            FavCountManager mManager = FavCountManager.Companion.getInstance();
            // A count that passes the strict freshness check is shown, and no request follows.
            // Otherwise any cached count is shown at once while a newer one may be fetched.
            if (mManager.isFavCountFresh(songId, true)) {
                applyFavState(animation, songId, mManager);
                return;
            }
            if (mManager.hasFavCount(songId)) {
                applyFavState(animation, songId, mManager);
            }
            // No request is sent when the count passes the looser check, when a request for this
            // song is already running, or when this is the last played song.
            if (mManager.isFavCountFresh(songId, false)) {
                return;
            }
            if (mManager.getRequestingSongId()==songId) {
                return;
            }
            if (mManager.getLastPlayingId()== songId) {
                return;
            }
            // The request is marked before subscribing, so calls made while it runs stop at the
            // guard above; both callbacks clear the mark.
            mManager.setRequestingSongId(songId);
            mManager.setRequestingCountStr("");
            mManager.loadFavCounts(false).subscribe(really -> {
                applyFavCount(songId,mManager,animation,really);
            }, e -> {
                logFavError(mManager,e);
            });
        }


        private void applyFavCount(long songId, FavCountManager mManager, boolean animation, GetFavCountProtocol.FavCountEntity.DataBean.ListBean really) {
            boolean favAdd = isFav(songId);
            // A favorited song adds one to the server count, so 99 becomes 100.
            long addCount = favAdd ? 1 : 0;
            mManager.setRequestingSongId(0);
            mManager.setRequestingCountStr("");
            // The result is applied only if it names a song that is still playing, so a late reply
            // for a previous song is dropped.
            if (really != null && really.getMixsongid() > 0 && PlaybackServiceUtil.getCurrentMixId() == really.getMixsongid()) {
                long showTotal = really.getCount() + addCount;
                getView().updateFavCount(really.getCountStr(), showTotal, animation);
                EventBus.getDefault().post(new FavItem(showTotal, really.getCountStr()).setChecked(animation));
            }
        }

        private static void logFavError(FavCountManager mManager, Throwable e) {
            // Clearing the marker lets a later refreshFav retry the request.
            mManager.setRequestingSongId(0);
            mManager.setRequestingCountStr("");
            DebugLog.logException(e);
        }

        private void applyFavState(boolean animation, long songId, FavCountManager mManager) {
            if (songId <= 0) {
                getView().setFavCount("", 0);
                return;
            }
            // Both branches push the same count, and the animated one first clears the shown text.
            // The count comes from the manager, adjusted for the button's current favorite state.
            if (!animation)
                getView().updateFavCount(mManager.getCountStr(songId),
                    mManager.getFavCountByFavStatus(songId, getView().getLikeButton().hasFav), animation);
            else {
                getView().resetFavCountStr();
                getView().updateFavCount(mManager.getCountStr(songId),
                        mManager.getFavCountByFavStatus(songId, getView().getLikeButton().hasFav), animation);
            }
        }

    }
}
