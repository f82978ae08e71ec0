/*
 * Singleton that keeps one snapshot of playback so it can be restored later.
 * saveBeforePlaySongsQue pauses both the FM player and the main player, then records the queue,
 * the position in it, the play order, the last play mode, the playback position and, for radio,
 * the channel and its song list. recoverPlay consumes that snapshot once, rebuilding the queue
 * through KGPlayerManager and seeking back to the saved position. hasSaved links the two calls,
 * and the recovering flag is only stored for callers to set and read.
 */
package com.zaltatro.android.app.player;

import android.content.Intent;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * @Description: 记录下原始的播放内容，并在指定条件下恢复播放
 */
public class PlayQueueRecoverHelper {

    private static PlayQueueRecoverHelper instance;
    private boolean hasSaved = false;//标记是否还有保存的数据，以此对数据进行恢复
    private int savedVolumeMode=0;

    /**播放内容恢复相关**/
    private KGMusicWrapper[] playQueue;//上一次播放的歌单
    private int songIndex;//上一次播放的index
    private Channel channel;//上一次播放的频道信息
    private boolean isPlayingChannel;//判断上次播出是否为频道
    private KGSong[] channelSongs;//上次播放的频道歌曲
    private int playMode=0;//上一次播放的模式
    private int lastPlayMode;
    boolean recovering=false;
    private boolean wasPlaying;//播放暂停状态
    private long lastPlayPosition;//上次播放的位置


    /**
     * Lazily creates the shared instance, taking the class lock only while it is still null.
     */
    public static PlayQueueRecoverHelper getInstance() {
        if (instance == null) {
            synchronized (PlayQueueRecoverHelper.class) {
                if (instance == null) {
                    instance = new PlayQueueRecoverHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 保存当前的播放内容
     */
    public  void saveBeforePlaySongsQue(KGPlayerManager manager, boolean stopPlay) {
        // A second save while a snapshot is held stops playback but keeps the earlier snapshot:
        // save A, then save B without recovering, and recover restores A.
        if (hasSaved){
            if(DebugLog.isDebug){
                DebugLog.log("recover_debug","PlayQueueRecoverHelper-->saveBeforePlaySongsQue,hasSaved = true");
            }
            PlaybackServiceUtil.stop();
            return;
        }
        if(manager==null){
            return;
        }
        // Set only after the null-manager check, so a null manager leaves nothing saved.
        hasSaved=true;
        // The player owner at save time is pushed back during recover.
        savedVolumeMode=PlayerOwner.getInstance().getOwner();
        if (KGFmPlaybackServiceUtil.isPlayerReady()){
            if(KGFmPlaybackServiceUtil.isPlaying()||KGFmPlaybackServiceUtil.isBuffering()) {
                KGFmPlaybackServiceUtil.pause();
            }
        }

        if (PlaybackServiceUtil.isPlayerReady() ){
            if( PlaybackServiceUtil.isPlaying()||PlaybackServiceUtil.isBuffering()){
                PlaybackServiceUtil.pause();
            }
        }

        // For radio, the channel and its song list are kept so recover can restore them.
        if(PlaybackServiceUtil.isRadioPlaying()){
            isPlayingChannel=true;
            channel=PlaybackServiceUtil.getChannel();
            channelSongs= BackgroundServiceUtil.getSongList();
            songIndex=PlaybackServiceUtil.getQueuePosition();
        }else {
            isPlayingChannel=false;
        }

        playQueue=PlaybackServiceUtil.getQueue();
        lastPlayMode= PlaybackServiceUtil.getLastPlayMode();
        playMode=PlaybackServiceUtil.getPlayOrder();
        songIndex=PlaybackServiceUtil.getQueuePosition();
        wasPlaying=PlaybackServiceUtil.isPlaying();
        lastPlayPosition=PlaybackServiceUtil.getPosition();
        if(DebugLog.isDebug){
            DebugLog.log("recover_debug","PlayQueueRecoverHelper-->saveBeforePlaySongsQue,lastPlayPosition="+lastPlayPosition+"t"
            +"hasSaved="+hasSaved);
        }
        // With stopPlay false, the main player is left paused rather than stopped.
        if (stopPlay)
        PlaybackServiceUtil.stop();
    }

    public  boolean isSaved() {
        return hasSaved;
    }

    public  void setRecovering(boolean recovering) {
        this.recovering = recovering;
    }

    public  boolean isRecovering(){
        return this.recovering;
    }

    public  void recoverPlay(KGPlayerManager manager) {
        if(!hasSaved) {
            if(DebugLog.isDebug){
                DebugLog.log("recover_debug","PlayQueueRecoverHelper-->recoverPlay,havaSaved=false");
            }
            // Every early exit still broadcasts the play-state change so listeners refresh.
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
            return;
        }


        // Cleared before the manager check, so a null manager still discards the snapshot.
        hasSaved=false;

        if(manager==null){
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
            return;//KGPlayerManager还未创建
        }

        PlayerOwner.getInstance().pushOwner(savedVolumeMode);
        // An empty saved queue resets the player to an empty queue at position 0, unpaused.
        if((playQueue == null) || (playQueue.length == 0))
        {
            if(DebugLog.isDebug){
                DebugLog.log("recover_debug","PlayQueueRecoverHelper-->recoverPlay,beforeSongsQue=null");
            }

            manager.clearPlayQueue(true);
            BackgroundServiceUtil.setSongList((KGSong[]) null);
            PlaybackServiceUtil.resetPlayer();

            PlaybackServiceUtil.setQueuePosition(0);
            PlaybackServiceUtil.setPauseState(false);

            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }else {

            if(isPlayingChannel){
                if(DebugLog.isDebug){
                    DebugLog.log("recover_debug","PlayQueueRecoverHelper-->recoverPlay,isPlayChanelMusic");
                }
                if(channel!=null) {
                    PlaybackServiceUtil.setChannel(channel);
                    BackgroundServiceUtil.setSongList(channelSongs);
                    // Restoring a channel replaces the saved play order with 1.
                    playMode=1;
                }
            }

            // Order matters here: clear, set the mode, replace the queue, set the position and the
            // last play mode, and seek last so the seek applies to the restored song.
            manager.clearPlayQueue(false);
            manager.setPlayMode(playMode);
            manager.replaceQueue(playQueue,true);
            PlaybackServiceUtil.setQueuePosition(songIndex);
            manager.setLastPlayMode(lastPlayMode);

            if(DebugLog.isDebug){
                DebugLog.log("recover_debug","PlayQueueRecoverHelper-->KuQunChatFragment-->recoverPlay,lastPlayPosition="+lastPlayPosition);
            }
            manager.seekTo((int) lastPlayPosition);

        }
    }



    /**
     * Drops the snapshot without touching the player; the old values stay in the fields until the
     * next save overwrites them.
     */
    public  void clearSaved() {
        hasSaved=false;
    }
}
