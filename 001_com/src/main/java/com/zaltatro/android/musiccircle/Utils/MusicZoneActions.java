/*
 * Holds static helpers for the music-zone screens: a config switch check, follow/unfollow with
 * relationship bookkeeping, a local toggle of a post's collect flag and count, and an asynchronous
 * collect submission. toggleFollow calls the relation protocols on the calling thread, then posts
 * EventBus events and saves the new relation locally. collectMusic runs the network submission on
 * the io scheduler and handles the result on the main thread. Both collectMusic and its error path
 * call syncFavoritePlaylist, which queues work on TaskExecutor to bring the favourites playlist in
 * line with bean.stat.is_collect.
 */
package com.zaltatro.android.musiccircle.Utils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneCollectEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.event.MusicZoneRefreshEvent2;
import com.zaltatro.android.musiccircle.protocol.MusicZoneCollectProtocol;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.userCenter.FollowChangedEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.MusicZoneDao;
import com.zaltatro.framework.database.MusicZoneRecommendDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicZoneActions {

    /**
     * Returns true only when the config value is exactly "0"; null, an empty string or any other
     * value gives false.
     */
    public static boolean isSettingDisabled() {
        return "0".equals(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SAMPLEPARAM_MUSICHUB_RECOMMEND_TAB));
    }

    /**
     * Returns the attempted direction in isFollow and the raw protocol result in fResult, which
     * may be null. On failure final_status keeps currentStatus, and that unchanged value is still
     * written to the recommend table.
     */
    public static FollowResult toggleFollow(final long userId, final int currentStatus) {
        FollowResult result = new FollowResult();
        FollowResult2 fResult;
        int final_status = currentStatus;
        // status 1 or 3: the user is already followed, so unfollow
        if (currentStatus == 1 || currentStatus == 3) {
            result.isFollow = false;
            fResult = new FriendAddProtocol().addFriend(0, userId);
            if (fResult != null && fResult.isSuccess()) {
                // The unfollow mapping is 1 to 0 and 3 to 2.
                if (currentStatus == 1) {
                    final_status = 0;
                } else {
                    final_status = 2;
                }
                // FollowChangedEvent, the saved RelationshipEntity and MsgRefreshEvent all carry
                // the same final_status, so other screens and the message centre get one value.
                EventBus.getDefault().post(new FollowChangedEvent(0, userId, final_status));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = final_status;
                MsgParser.saveRelationship(entity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
            }
        } else {
            result.isFollow = true;
            fResult = new UserRelationApi().requestFollowState(0, userId);
            if (fResult != null && fResult.isSuccess()) {
                // The follow mapping reads the server's reply: a reply status of 1 gives 3, and
                // any other reply gives 1.
                int result_status = fResult.getFollowStatus();
                if (result_status == 1) {
                    final_status = 3;
                } else {
                    final_status = 1;
                }
                EventBus.getDefault().post(new FollowChangedEvent(0, userId, final_status));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = final_status;
                MsgParser.saveRelationship(entity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
            }
        }
        result.fResult = fResult;

        // updateFollowTypes takes a batch map, so a one-entry map is built for this single user.
        HashMap<Long, Integer> statusList = new HashMap<>();
        statusList.put(userId, final_status);
        MusicZoneRecommendDao.updateFollowTypes(statusList);

        return result;
    }

    /**
     * Changes only the in-memory bean and persists nothing; collectMusic's error path calls it a
     * second time to undo an earlier flip. A null stat is first replaced with an empty
     * MusicZoneVariableBean.
     */
    public static void toggleCollectState(final MusicZoneBean bean) {
        if (bean == null) return ;
        if (bean.stat == null) {
            bean.stat = new MusicZoneVariableBean();
        }
        int is_collect_v = bean.stat.is_collect;
        int collect_num_v = bean.stat.collect_num;
        // The count is clamped both before and after the change. For example, is_collect 1 with
        // collect_num 0 gives is_collect 0 and collect_num -1, which is clamped back to 0.
        if (collect_num_v < 0) {
            collect_num_v = 0;
        }

        if (is_collect_v == 1) {
            is_collect_v = 0;
            collect_num_v = collect_num_v - 1;
        } else {
            is_collect_v = 1;
            collect_num_v = collect_num_v + 1;
        }
        if (collect_num_v < 0) {
            collect_num_v = 0;
        }
        bean.stat.is_collect = is_collect_v;
        bean.stat.collect_num = collect_num_v;
    }

    /**
     * Expects bean.stat to already hold the new collect state, because the error handler flips it
     * back. target picks the table that is updated on success: 0 selects the recommend table, 1
     * the music-zone table, and any other value updates neither. Returns the Subscription so the
     * caller can unsubscribe.
     */
    public static Subscription collectMusic(final MusicZoneBean bean, final FeeCallback callback, final int target) {

        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, MusicZoneCollectEntity>() {
            @Override
            public MusicZoneCollectEntity call(Object result) {
                // syncFavoritePlaylist only queues a task, so the playlist sync can run at the
                // same time as the submitCollect request on the next line.
                syncFavoritePlaylist(bean, callback);
                MusicZoneCollectProtocol protocol = new MusicZoneCollectProtocol();
                return protocol.submitCollect(bean);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MusicZoneCollectEntity>() {
            @Override
            public void call(MusicZoneCollectEntity musicZoneCollectEntity) {
                // The local row is updated only when the server reports status 1; any other status
                // leaves the tables as they were.
                if (musicZoneCollectEntity.status == 1) {
                    if (target == 0) {
                        MusicZoneRecommendDao.updateStat(bean.userid, bean.fileid, bean.stat);
                    } else if (target == 1) {
                        MusicZoneDao.updateStat(bean.userid, bean.fileid, bean.stat);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // Reverts the stat flip, syncs the playlist again with the reverted flag, and
                // posts a refresh event so that lists show the restored state.
                toggleCollectState(bean);
                syncFavoritePlaylist(bean, callback);
                EventBus.getDefault().post(new MusicZoneRefreshEvent2());
            }
        });
        return subscription;
    }

    private static void syncFavoritePlaylist(final MusicZoneBean bean, final FeeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the playlist found by this name with type 2. When no user is logged in (id
                // 0) or that lookup finds nothing, it uses the playlist with id 1.
                Playlist list = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserVipHelper.getLoginUserId() == 0 || list == null) {
                    list = KGPlayListDao.getPlaylistById(1);
                }
                long playId = list.getPlaylistId();
                boolean isExist = PlaylistSongDao.existsSong(playId, bean.music.getSongId());

                // Four cases: if the song is missing and is_collect is 1, it is added; if present
                // and is_collect is 0, it is removed; any other pairing, or a null stat, changes
                // nothing.
                if (!isExist) {
                    if (bean.stat != null && bean.stat.is_collect == 1) {
                        List existCollectList = new ArrayList<>();
                        existCollectList.add(bean.music);
                        CloudFavoriteTool.getInstance().addToPlaylist(true, existCollectList, list, false, true,
                                null, null, false, callback);
                    }
                } else {
                    if (bean.stat != null && bean.stat.is_collect == 0) {
                        // The local row is read, then deleted. The cloud removal runs only when
                        // the row was there and its delete went through.
                        KGPlaylistMusic playlistMusic = PlaylistSongDao.findByHash(playId, bean.music.getHash());
                        if (playlistMusic != null && PlaylistSongDao.deleteSong(playId, bean.music.getSongId()) > 0) {
                            List<KGPlaylistMusic> deleteList = new ArrayList<KGPlaylistMusic>();
                            deleteList.add(playlistMusic);
                            CloudFavoriteTool.getInstance().removeFromPlaylist(KGApplication.getContext(), deleteList, list.getPlaylistId(), false);
                        }
                    }
                }
            }
        });
    }
}
