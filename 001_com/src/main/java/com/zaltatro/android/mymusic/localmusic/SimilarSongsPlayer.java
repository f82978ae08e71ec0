/*
 * Singleton that starts a similar-songs load for a file and can later put the player back to an
 * earlier queue. play builds a fresh SimilarSongsLoader tagged with the current sourceTag and
 * starts it; when the loader reports onFinished through RecoverCallback, the current queue,
 * position and, for radio, channel are saved into the public fields. recover replays that saved
 * state, or clears the queue when nothing was saved. Set the source with withSource or
 * setSourceTag before play, since play reads it then.
 */
package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.domain.func.event.ViewEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class SimilarSongsPlayer implements SongActionListener {
    private static volatile SimilarSongsPlayer instance;
    SimilarSongsLoader loader;
    /**
     * Snapshot written by savePlayState and read by restorePlayState; savedChannel changes only
     * when radio was playing at save time.
     */
    public KGMusicWrapper[] savedQueue;
    public Channel savedChannel;
    public boolean wasChannelPlaying;
    public int savedPosition;
    public String sourceTag;
    /**
     * One shared callback passed to every loader this player creates.
     */
    RecoverCallback loadListener = new RecoverCallback();

    @Override
    public SongActionListener withSource(String sourceTag) {
        return this.setSourceTag(sourceTag);
    }

    public static SimilarSongsPlayer getInstance() {
        if (instance == null) {
            instance = new SimilarSongsPlayer();
        }
        return instance;
    }

    public SimilarSongsPlayer setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    private SimilarSongsPlayer() {
    }

    @Override
    public void play(AbsBaseActivity oris, KGFile kgFile) {
        this.loader = new SimilarSongsLoader(oris, this.loadListener);
        this.loader.setSourceTag(this.sourceTag);
        if (kgFile != null) {
            this.loader.setFile(kgFile);
            this.loader.startSimilarSongs();
        }
    }

    public void recover(AbsBaseActivity oris) {
        this.restorePlayState(oris);
    }

    /**
     * Both branches save the queue and position; only the radio branch sets the channel, so an
     * older savedChannel stays after a normal save but is ignored because wasChannelPlaying is
     * then false.
     */
    private void savePlayState() {
        if (PlaybackServiceUtil.isRadioPlaying()) {
            this.wasChannelPlaying = true;
            this.savedChannel = PlaybackServiceUtil.getChannel();
            this.savedQueue = PlaybackServiceUtil.getQueue();
            this.savedPosition = PlaybackServiceUtil.getQueuePosition();
        } else {
            this.savedQueue = PlaybackServiceUtil.getQueue();
            this.savedPosition = PlaybackServiceUtil.getQueuePosition();
            if (DebugLog.isDebug) {
                DebugLog.log("CreateSimilarSongs", "lastPlayPos" + this.savedPosition);
            }
            this.wasChannelPlaying = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("CreateSimilarSongs", "saveBeforPlaySimilarSongsQue被调用");
        }
    }

    /**
     * A radio snapshot with a channel restores the channel and reopens the queue from index 0, not
     * the saved position; a radio snapshot with a null channel does nothing; a normal snapshot
     * plays the saved queue from savedPosition. A null or empty queue instead clears the song list
     * and queue, posts a ViewEvent with code 33 and sets queue mode 0.
     */
    private void restorePlayState(AbsBaseActivity oris) {
        if (this.savedQueue != null && this.savedQueue.length != 0) {
            if (this.wasChannelPlaying) {
                if (this.savedChannel != null) {
                    PlaybackServiceUtil.setChannel(this.savedChannel);
                    PlaybackServiceUtil.openPlaylist(oris, this.savedQueue, 0, -4L, oris.getMusicFeesDelegate());
                    if (DebugLog.isDebug) {
                        DebugLog.log("CreateSimilarSongs", "isPlayChanelMusic");
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("CreateSimilarSongs", "lastPlayPos" + this.savedPosition);
                }
                PlaybackServiceUtil.playAll(oris, this.savedQueue, this.savedPosition, 0L, false, oris.getMusicFeesDelegate());
            }
        } else {
            BackgroundServiceUtil.setSongList((KGSong[]) null);
            PlaybackServiceUtil.clearQueueAll();
            EventPoster.postPlayerEvent(new ViewEvent((short) 33));
            PlaybackServiceUtil.setQueueMode(0);
            if (DebugLog.isDebug) {
                DebugLog.log("CreateSimilarSongs", "beforeSimilarSongsQue.length=0");
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.log("CreateSimilarSongs", "recoverPlay被调用");
        }
    }

    /**
     * Its one hook, onFinished, makes the player save the current playback state.
     */
    class RecoverCallback implements SimilarSongsLoader.Callback2 {
        @Override
        public void onFinished() {
            SimilarSongsPlayer.this.savePlayState();
        }

        RecoverCallback() {
        }
    }
}
