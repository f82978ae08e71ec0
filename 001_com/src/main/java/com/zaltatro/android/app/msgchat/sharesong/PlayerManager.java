package com.zaltatro.android.app.msgchat.sharesong;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.kuqun.KuqunCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Hands the song picked in the share-song screens to the screen that opened them: the opener sets
 * itself as the pending target with its source id, and each pick is posted as a ShareSongEvent
 * carrying that id, so only the opener takes it.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private Class<?> pendingTarget;
    private long pendingSourceId;
    /** Held weakly: the picker screen registers itself on each resume. */
    private WeakReference<KuqunCallback> callback;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPendingTarget(Class<?> target, long sourceId) {
        this.pendingTarget = target;
        this.pendingSourceId = sourceId;
    }

    /** The picker screen that shows the outcome of a pick that could not be handed on. */
    public synchronized void setCallback(KuqunCallback callback) {
        this.callback = new WeakReference<KuqunCallback>(callback);
    }

    /**
     * Hands on a song picked from a list; type is the event's type. A song without a hash can't
     * be shared: the picker is told that nothing was found to add.
     */
    public void selectSong(KGSong song, int type) {
        if (song == null || TextUtils.isEmpty(song.getHashValue())) {
            KuqunCallback cb = getCallback();
            if (cb != null) {
                cb.onSuccess(song);
            }
            return;
        }
        ShareSongEvent event = new ShareSongEvent(type);
        event.setSong(song);
        post(event);
    }

    public void shareLocalMusic(LocalMusic localMusic, int type) {
        ShareSongEvent event = new ShareSongEvent(type);
        event.localMusic = localMusic;
        post(event);
    }

    public void shareMusic(KGMusic music) {
        ShareSongEvent event = new ShareSongEvent(0);
        event.songItem = music;
        post(event);
    }

    private synchronized KuqunCallback getCallback() {
        return callback == null ? null : callback.get();
    }

    private void post(ShareSongEvent event) {
        synchronized (this) {
            if (pendingTarget == null) {
                return;
            }
            event.setSourceId(pendingSourceId);
        }
        EventBus.getDefault().post(event);
    }
}
