package com.zaltatro.android.app.player.domain.similarsong;

import android.content.Context;

import com.zaltatro.android.app.player.recommpage.entity.CardData;
import com.zaltatro.android.app.player.remote.SimilarSongLoader;
import com.zaltatro.android.common.RequestResult;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * Asks the similar-songs service for the songs like one song, off the calling thread, and
 * reports the outcome to a callback (on the worker thread).
 */
public class SimilarSongsApi {

    public interface Callback {
        /** The request failed or the service answered with an error status. */
        void onNetError(NetTaskInfo info, RequestResult result);

        /** The service answered, but with no songs. */
        void onNoData(NetTaskInfo info, RequestResult result);

        /** Called after onSongs, once the songs have been handed over. */
        void onSuccess();

        void onSongs(KGSong[] songs);
    }

    private final Context context;

    private SimilarSongsApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SimilarSongsApi with(Context context) {
        return new SimilarSongsApi(context);
    }

    /**
     * Loads the first page of up to limit similar songs of hash. The service identifies the
     * logged-in user by itself, and looks the song up by its hash, so albumId and userId only
     * mark which song and user the request was made for.
     */
    public void requestSimilar(final String hash, String albumId, String userId, final long limit,
            final Callback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CardData data = new SimilarSongLoader().loadSimilarSongs(context, hash, "", 1,
                        (int) limit, false);
                if (callback == null) {
                    return;
                }
                NetTaskInfo trace = data == null ? null : data.netTrace;
                if (data == null || data.card == null) {
                    callback.onNetError(trace, null);
                    return;
                }
                if (data.card.songs == null || data.card.songs.isEmpty()) {
                    callback.onNoData(trace, null);
                    return;
                }
                callback.onSongs(data.card.songs.toArray(new KGSong[0]));
                callback.onSuccess();
            }
        });
    }
}
