/*
 * A singleton around two MediaPlayers that play app assets: one loops a single file until
 * stopLoop, the other plays a list of files in order. playList stores the context, clears any
 * earlier list and starts the first entry. Each completion calls playNext, which plays the next
 * entry, or clears the list after the last. stop clears the list and the context, after which
 * playCurrent returns without playing.
 */
package com.zaltatro.android.netmusic.radio.runner.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 跑步电台音频播放器
 * <ol>
 * <li>分为“循环播放”和“播放列表（播放完毕一次即自动停止）”两种模式“</li>
 * </ol>
 */
public class SoundManager {

    private static SoundManager instance;
    private MediaPlayer loopPlayer;
    /**
     * 播放列表
     */
    private List<String> playlist = new Vector<String>();
    private MediaPlayer playlistPlayer;
    private Context context;
    private int playIndex = 0;

    public static SoundManager getInstance() {
        // Created lazily on first use, with the null check repeated inside the class lock.
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化播放列表播放器
     */
    private void initPlaylistPlayer() {
        if (playlistPlayer == null) {
            playlistPlayer = new MediaPlayer();
            // This listener is what advances the list: each finished file triggers playNext.
            playlistPlayer.setOnCompletionListener(new CompletionListener());
        }
    }

    /**
     * 初始化循环播放器
     */
    private void initLoopPlayer() {
        if (loopPlayer == null) {
            loopPlayer = new MediaPlayer();
        }
    }

    /**
     * 循环播放
     *
     * @param filePath asset文件路径
     */
    public void playLoop(Context context, String filePath) {
        initLoopPlayer();

        try {
            // openFd comes before reset, so a missing asset leaves any current loop untouched; the
            // IOException is only printed.
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            loopPlayer.reset();
            loopPlayer.setLooping(true);
            loopPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getDeclaredLength()
            );
            loopPlayer.prepare();
            loopPlayer.start();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止循环播放
     */
    public void stopLoop() {
        if (loopPlayer != null) {
            // The player is not released; playLoop resets it before setting the next source.
            loopPlayer.stop();
        }
    }

    /**
     * 以列表方式播放，播放列表完结后自动停止
     */
    public void playList(Context context, List<String> playlist) {
        this.context = context;
        initPlaylistPlayer();
        // Must follow initPlaylistPlayer because reset uses playlistPlayer; it drops any earlier
        // list, so each call replaces rather than appends.
        reset();

        this.playlist.addAll(playlist);

        playCurrent();
    }

    public void playList(Context context, String[] playlist) {
        playList(context, Arrays.asList(playlist));
    }

    /**
     * 停止播放列表
     */
    public void stop() {
        // Only a playing player is stopped; the list, index and context are cleared either way.
        if (playlistPlayer != null && playlistPlayer.isPlaying()) {
            playlistPlayer.stop();
        }
        playlist.clear();
        playIndex = 0;
        context = null;
    }

    private void playNext() {
        if (DebugLog.isDebug)
            DebugLog.debug("SoundManager",
                    "next() " + "playIndex:" + playIndex + "    size:"
                            + playlist.size());
        // E.g. with three files, finishing index 0 or 1 plays the next one; finishing index 2
        // clears the list and resets the index.
        if (playIndex < playlist.size() - 1) {
            playIndex++;
            playCurrent();
        } else {
            playlist.clear();
            playIndex = 0;
        }
    }

    private void playCurrent() {
        try {
            // context is set by playList and cleared by stop, so nothing plays after stop.
            if (context == null) {
                return;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("SoundManager", "play() " + "playIndex:"
                        + playIndex + "    size:" + playlist.size());

            String filePath = playlist.get(playIndex);
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            playlistPlayer.reset();
            playlistPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            playlistPlayer.prepare();// 准备同步
            playlistPlayer.start();// 开始播放
            afd.close();
        } catch (IllegalArgumentException e) {
            if (DebugLog.isDebug)
                DebugLog.debug("SoundManager", "播放音频失败：" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            if (DebugLog.isDebug)
                DebugLog.debug("SoundManager", "播放音频失败：" + e.getLocalizedMessage());

            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception is logged only when DebugLog.isDebug is set.
            if (DebugLog.isDebug)
                DebugLog.error("SoundManager", e);
        }
    }

    /**
     * 复位、重置
     */
    private void reset() {
        playlistPlayer.reset();
        playlist.clear();
        playIndex = 0;
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playNext();
        }
    }
}
