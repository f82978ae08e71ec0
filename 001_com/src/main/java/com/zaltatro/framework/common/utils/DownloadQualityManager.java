/*
 * Decides how a batch of songs is handed on for download at a requested audio quality.
 * checkAndDownload maps the quality to a numeric level and compares it with the account's maximum
 * download level. It rejects users who are not logged in at levels ranked from highest upward. It
 * then looks up charge status for songs whose status is -1 and calls dispatchDownload.
 * dispatchDownload splits the songs by charge status 1 and reports the outcome through
 * DownloadListener2 as a whole batch, a split batch, or a message. The singleton holds no per-call
 * state.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.download.request.DownloadStatusQuery;
import com.zaltatro.framework.download.request.SongChargeQuery;
import com.zaltatro.framework.useraccount.query.AccountInfoLoader;

import java.util.ArrayList;

/**
 * 下载音质处理类
 */
public class DownloadQualityManager {
    private static DownloadQualityManager instance;

    public interface DoneListener {
        void onDone();
    }

    public interface DownloadListener2 {
        void onMessage(String msg);

        void onSongs(KGSong[] notChargeSongs, AudioQuality quality);

        void onSplitSongs(KGSong[] notChargeSongs, KGSong[] chargeSongs, AudioQuality quality);
    }

    private DownloadQualityManager() {
    }

    /**
     * Creates the instance lazily. The inner block locks the same class monitor that the static
     * synchronized method already holds.
     */
    public static synchronized DownloadQualityManager getInstance() {
        DownloadQualityManager downloadQualityManager;
        synchronized (DownloadQualityManager.class) {
            if (instance == null) {
                instance = new DownloadQualityManager();
            }
            downloadQualityManager = instance;
        }
        return downloadQualityManager;
    }

    /**
     * LOW through DSD map to levels 1 to 6. The two viper qualities return their own codes, and
     * any other value, including null, returns 0.
     */
    public static int getQualityLevel(AudioQuality quality) {
        if (quality == AudioQuality.QUALITY_LOW) {
            return 1;
        }
        if (quality == AudioQuality.QUALITY_HIGH) {
            return 2;
        }
        if (quality == AudioQuality.QUALITY_HIGHEST) {
            return 3;
        }
        if (quality == AudioQuality.QUALITY_SUPER) {
            return 4;
        }
        if (quality == AudioQuality.QUALITY_HI_RES) {
            return 5;
        }
        if (quality == AudioQuality.QUALITY_DSD) {
            return 6;
        }
        if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
            return AudioQuality.QUALITY_VIPER_CLEAR.getCode();
        }
        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
            return AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
        }
        return 0;
    }

    /**
     * 下载之前的计费校验
     */
    public void checkAndDownload(final KGSong[] songs, AudioQuality quality, final DownloadListener2 listener) {
        int quality2 = getQualityLevel(quality);
        // A null or non-numeric maximum leaves 0, so any requested level above 0 counts as over
        // the limit.
        String maxDownQuality = LoginManager.getMaxDownloadQuality();
        int maxDownloadQualityInt = 0;
        try {
            maxDownloadQualityInt = Integer.parseInt(maxDownQuality);
        } catch (Exception e) {
        }
        if (DebugLog.isDebug) {
            DebugLog.d("downcontrol", "quality=" + quality2 + " maxDownloadQualityInt=" + maxDownloadQualityInt);
        }
        final Context context = KGCommonApplication.getContext();
        // The account refresh runs on a separate thread and is not awaited, so this check uses the
        // values already read.
        if (!LoginManager.hasAccountInfo() && DisplayUtils.isNetworkAvailable(context)) {
            new Thread() {
                @Override
                public void run() {
                    AccountInfoLoader uil = new AccountInfoLoader(context, UserVipHelper.getLoginUserId(), DisplayUtils.getClientVersion(context));
                    uil.requestAccountInfo();
                }
            }.start();
        }
        // A logged-out user (id 0) who requests a level that compareQuality ranks at or above
        // HIGHEST gets a message, and nothing is dispatched.
        if (AudioQuality.compareQuality(quality2, getQualityLevel(AudioQuality.QUALITY_HIGHEST)) >= 0 && UserVipHelper.getLoginUserId() == 0) {
            listener.onMessage("登录后才能下载此音质");
            return;
        }
        // Only songs with charge status -1 need a status lookup.
        ArrayList<KGSong> releateSong = new ArrayList();
        for (int i = 0; i < songs.length; i++) {
            if (songs[i].getChargeStatus() == -1) {
                releateSong.add(songs[i]);
            }
        }
        // The lookup is skipped when no status is unknown or the level is within the limit. For
        // example, a maximum of 2 with a HIGH (2) request dispatches straight away with over set
        // to false.
        if (releateSong == null || releateSong.size() <= 0 || quality2 <= maxDownloadQualityInt) {
            dispatchDownload(quality2 > maxDownloadQualityInt, songs, quality, listener);
            return;
        }
        SongChargeQuery chargeQuery = new SongChargeQuery(releateSong);
        // The query runs on the calling thread before any listener callback.
        ArrayList<KGSong> songList = chargeQuery.querySongCharge();
        // Results are matched back by hash and written into the caller's song objects. Songs with
        // an empty hash keep their old status.
        for (int i2 = 0; i2 < songs.length; i2++) {
            KGSong song = songs[i2];
            for (int j = 0; j < songList.size(); j++) {
                KGSong song1 = (KGSong) songList.get(j);
                if (!TextUtils.isEmpty(song.getHashValue()) && song.getHashValue().equals(song1.getHashValue())) {
                    song.setChargeStatus(song1.getChargeStatus());
                }
            }
        }
        dispatchDownload(quality2 > maxDownloadQualityInt, songs, quality, listener);
    }

    /**
     * over means the requested level exceeds the account maximum. songs1 holds songs with charge
     * status 1, and songs2 holds all the others.
     */
    public void dispatchDownload(boolean over, KGSong[] songs, AudioQuality quality, DownloadListener2 listener) {
        ArrayList<KGSong> songs1 = new ArrayList();
        ArrayList<KGSong> songs2 = new ArrayList();
        for (int i = 0; i < songs.length; i++) {
            if (songs[i].getChargeStatus() == 1) {
                songs1.add(songs[i]);
            } else {
                songs2.add(songs[i]);
            }
        }
        if (songs1.size() > 0) {
            if (over) {
                // Over the limit with every song charged, or with no listener, the method sends an
                // empty message where it can and stops.
                if (listener == null || songs2.size() <= 0) {
                    if (listener != null) {
                        listener.onMessage("");
                    }
                    return;
                }
                KGSong[] chargeSongs = new KGSong[songs1.size()];
                songs1.toArray(chargeSongs);
                KGSong[] notChargeSongs = new KGSong[songs2.size()];
                songs2.toArray(notChargeSongs);
                // Songs that are not charged come first and charged songs second.
                listener.onSplitSongs(notChargeSongs, chargeSongs, quality);
            } else if (LoginManager.isDownloadCheckEnabled()) {
                KGSong[] cSongs = new KGSong[songs1.size()];
                songs1.toArray(cSongs);
                KGSong[] ncSongs = new KGSong[songs2.size()];
                songs2.toArray(ncSongs);
                Context context = KGCommonApplication.getContext();
                DownloadStatusQuery statusQuery = new DownloadStatusQuery(context, cSongs, (short) quality.getCode());
                DownloadStatusQuery.StatusResult dcd = statusQuery.queryStatus();
                if (DebugLog.isDebug) {
                    DebugLog.d("downcontrol", "dcd=" + dcd);
                }
                if (dcd != null) {
                    // Status 144 passes the whole batch on and 152 to 157 split it. Any other
                    // status, or a null result, calls no listener method at all.
                    if (dcd.status == 144) {
                        if (listener != null) {
                            listener.onSongs(songs, quality);
                        }
                    } else if (dcd.status >= 152 && dcd.status <= 157) {
                        if (listener != null){
                            listener.onSplitSongs(ncSongs, cSongs,quality);
                        }
                    }
                }
            } else if (listener != null) {
                listener.onSongs(songs, quality);
            }
        } else if (listener != null) {
            listener.onSongs(songs, quality);
        }
    }
}
