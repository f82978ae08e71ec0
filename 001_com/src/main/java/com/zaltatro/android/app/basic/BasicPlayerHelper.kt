/*
 * Starts playback of a song by fetching its track URLs on a task handed to TaskExecutor, then
 * passing the first usable URL to the shared BasicPlayer while remembering which song is current.
 * The init block registers error, completion and state listeners on BasicPlayer once, the first
 * time this object is used, and every later call relies on them. State changes are rebroadcast
 * through MessageEvent. Missing network, a missing URL or a player error is reported with a toast,
 * and release clears the current song.
 */
package com.zaltatro.android.app.basic

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.zaltatro.android.app.basic.response.BasicApi
import com.zaltatro.android.app.basic.response.UrlResponse
import com.zaltatro.android.common.entity.KGMusicForUI
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.player.kgplayer.KGPlayer
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.TaskExecutor
import com.zaltatro.common.utils.ThreadUtil2
import com.zaltatro.common.utils.ToastUtils

object BasicPlayerHelper {

    init {
        BasicPlayer.getInstance().setErrorListener(PlayErrorListener)
        BasicPlayer.getInstance().setCompletionListener(PlayCompleteListener)
        BasicPlayer.getInstance().setCallback(object : BasicPlayer.StateCallback {
            override fun onPlayStateChanged(state: Int) {
                MessageEvent.post("STATE_CHANGED", state)
            }

            // Progress updates are dropped, so MessageEvent listeners only hear about state
            // changes.
            override fun onProgressChanged(progress: Int, total: Int) {}
        })
    }

    private var currentSong: KGMusicForUI? = null

    /**
     * Lets Java callers reach this singleton through BasicPlayerHelper.getInstance().
     */
    @JvmStatic
    fun getInstance() = this

    private fun setCurrentSong(song: KGMusicForUI?) {
        currentSong = song
    }

    fun isCurrentSong(ui: KGMusicForUI?): Boolean {
        // Matches by songId only, and returns false when either side is null, including after an
        // error or release has cleared the current song.
        return ui != null && currentSong != null && ui.songId == currentSong?.songId
    }

    fun pause() {
        BasicPlayer.getInstance().requestPause()
    }

    fun togglePlayback() {
        // A ready player is resumed. Otherwise the current song is fetched again, so currentSong
        // must be set by then or the !! throws.
        if (BasicPlayer.getInstance().isReady) {
            BasicPlayer.getInstance().requestResume()
            return
        }
        playSong(currentSong!!)
    }

    val isPlaying: Boolean
        get() = BasicPlayer.getInstance().isPlayerPlaying

    fun playSong(song: KGMusicForUI) {
        // The network check runs on the caller's thread, and without a connection no request is
        // made.
        if (!DisplayUtils.isNetworkAvailable()) {
            ThreadUtil2.post(NoNetworkToast)
            return
        }
        TaskExecutor.execute(PlaySongTask(song))
    }

    fun release() {
        BasicPlayer.getInstance().requestHalt()
        BasicPlayer.getInstance().release()
        currentSong = null
    }

    private class PlaySongTask(private val song: KGMusicForUI) : Runnable {

        override fun run() {
            val tracker = TrackerFactory.createTracker(song)
            // A null or empty URL list gives a null firstUrl, so playback is skipped and a failure
            // toast is posted instead.
            if (!TextUtils.isEmpty(tracker.firstUrl)) {
                // The song becomes current only once a URL exists, so a failed lookup leaves the
                // previous song current.
                setCurrentSong(song)
                val url = tracker.firstUrl
                BasicPlayer.getInstance().requestPlayPath(url!!)
                BasicPlayer.getInstance().requestStop()
                MessageEvent.post("EVENT_MATA_CHANGED")
            } else {
                ThreadUtil2.post(PlayFailedToast)
            }
        }

        private object PlayFailedToast : Runnable {

            override fun run() {
                Toast.makeText(KGCommonApplication.getContext(), "播放失败, 请点击重试", Toast.LENGTH_LONG).show()
            }

        }

    }

    private object PlayErrorListener : KGPlayer.ErrorListener {
        override fun onError(player: KGPlayer, what: Int, extra: Int) {
            Log.d("BasicPlayer", "error: $what, extra$extra")
            // Clearing the song makes isCurrentSong return false for every song after a playback
            // error.
            setCurrentSong(null)
            ToastUtils.show(KGCommonApplication.getContext(), "播放失败")
        }
    }

    private object PlayCompleteListener : KGPlayer.CompletionListener {
        override fun onCompletion(player: KGPlayer) {
            BasicPlayer.getInstance().requestResume()
        }
    }

    private object NoNetworkToast : Runnable {
        override fun run() {
            Toast.makeText(KGCommonApplication.getContext(), "未找到可用的网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    object TrackerFactory {
        fun createTracker(music: KGMusicForUI): UrlResponse {
            // The songId is passed as text; for example, songId 42 becomes "42".
            return BasicApi.fetchTrackerInfo(music.hashValue, music.songId.toString() + "")
        }
    }
}
