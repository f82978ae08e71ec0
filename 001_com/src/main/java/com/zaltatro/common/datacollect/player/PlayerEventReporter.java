package com.zaltatro.common.datacollect.player;

import android.os.Message;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.PlayerEvent;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.manager.BasePlayerManager;

/**
 * Turns one player manager's core callbacks into PlayerEvents for the support collector. The
 * events of one source share a sequence id, which advances after its completion or error. Info 0
 * and 1 are buffering start and end, as in BasePlayerManager.dispatchInfo.
 */
public class PlayerEventReporter {

    private final BasePlayerManager manager;
    private final String worker;
    private long seqId = 1;

    /** The core's messages match no PlayerEvent type, so none is recorded for them. */
    public final KGPlayer.OnMessageListener playerListener = new KGPlayer.OnMessageListener() {
        @Override
        public void onMessage(KGPlayer player, Message message) {
        }
    };

    public final KGPlayer.PlayerCallback playerStateListener = new KGPlayer.SimplePlayerCallback() {
        @Override
        public void onPrepared(KGPlayer player) {
            // No AudioInfo reaches this callback, so the event carries no media snapshot.
            report(PlayerEvent.openEnd(seqId, worker, null));
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra) {
            reportInfo(what);
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra, String jsonData) {
            reportInfo(what);
        }

        @Override
        public void onSeekComplete(KGPlayer player) {
            report(PlayerEvent.seeked(seqId, worker, player.getCurrentPosition()));
        }

        @Override
        public void onError(KGPlayer player, int what, int extra) {
            report(PlayerEvent.error(seqId++, worker, what));
        }

        @Override
        public void onCompletion(KGPlayer player) {
            report(PlayerEvent.complete(seqId++, worker, manager.getMedia()));
        }
    };

    public PlayerEventReporter(BasePlayerManager manager) {
        this.manager = manager;
        this.worker = manager.getClass().getSimpleName();
    }

    private void reportInfo(int what) {
        if (what == 0) {
            report(PlayerEvent.bufferStart(seqId, worker));
        } else if (what == 1) {
            report(PlayerEvent.bufferEnd(seqId, worker));
        }
    }

    private void report(PlayerEvent event) {
        DataCollector.getSupportCollector().onPlayerEvent(event);
    }
}
