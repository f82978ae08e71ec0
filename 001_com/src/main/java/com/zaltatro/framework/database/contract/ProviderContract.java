/*
 * Collects the content URIs the app uses to reach its provider tables. Each nested class holds a
 * contentUri under the viper provider authority and a table URI. The table URI appends, as its
 * last path segment, the class name of either the songs provider or the statistical provider.
 * Songs and PlaylistSongs also carry batch URIs, and the three static helpers put a row id before
 * that segment.
 */
package com.zaltatro.framework.database.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.BatchProviderUris;
import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;
import com.zaltatro.framework.database.KugouStatisticalProvider;

public class ProviderContract implements ViperProviderUris {

    /**
     * Gives every table class the BaseColumns constants _ID and _COUNT.
     */
    public interface ProviderColumns extends BaseColumns {
    }

    /**
     * recordPath and providerPath hold the same string, so URIs built from either one are
     * identical.
     */
    public static final String recordPath = KugouSongsProvider.class.getName();
    public static final String statisticsPath = KugouStatisticalProvider.class.getName();
    public static final String providerPath = KugouSongsProvider.class.getName();
    /**
     * rawQueryUri is inherited from ViperProviderUris.
     */
    public static final Uri baseUri = Uri.withAppendedPath(rawQueryUri, recordPath);

    /**
     * Builds uri, then the id, then the songs provider's class name; for a uri ending in /songs
     * and id 5 the result ends in /songs/5/ followed by that class name.
     */
    public static Uri appendProviderId(Uri uri, long id) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(uri, id), recordPath);
    }

    /**
     * Gives the same result as appendProviderId, since providerPath equals recordPath.
     */
    public static Uri appendRecordId(Uri uri, long id) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(uri, id), providerPath);
    }

    /**
     * Works like appendProviderId but ends with the statistical provider's class name, matching
     * the table URIs of the statistics tables such as PlayRecords.
     */
    public static Uri appendStatisticsId(Uri uri, long id) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(uri, id), statisticsPath);
    }

    public static final class ThirdDownloadSongs implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/thirddownloadsongs");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class MvDownloads implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/mv_downloads");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    /**
     * ApplicationFocus, StatisticalDownloadProfile, CrashLog and PlayRecords are the only tables
     * here whose table URI ends in statisticsPath; all the others use recordPath.
     */
    public static final class ApplicationFocus implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/applicationfocus");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, statisticsPath);
    }

    public static final class StatisticalDownloadProfile implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/statisticaldownloadprofile");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, statisticsPath);
    }

    public static final class CrashLog implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/crashlog");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, statisticsPath);
    }

    /**
     * Unlike the other tables, Alarms also implements ViperProviderUris directly, so it inherits
     * those constants itself.
     */
    public static final class Alarms implements ViperProviderUris, ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/alarms");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class FullScreenAvatar implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/full_screen_avatar");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class ArtistFollow implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/artist_follow");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class PlaylistOperate implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/playlist_operate");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    /**
     * DiscoveryDependStore uses this table for subscription dependency rows.
     */
    public static final class Subscribe implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/subscribe");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    /**
     * Uses contentTableUri for the single-row path instead of tableUri, next to batchTableUri for
     * the batch path; both end in recordPath.
     */
    public static final class PlaylistSongs implements BatchProviderUris, ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/playlistsongs");
        public static final Uri batchContentUri = Uri.parse("content://com.zaltatro.viper.provider/batchplaylistsongs");
        public static final Uri contentTableUri = Uri.withAppendedPath(contentUri, recordPath);
        public static final Uri batchTableUri = Uri.withAppendedPath(batchContentUri, recordPath);
    }

    public static final class ChannelLists implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/channellists");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class Playlists implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/playlists");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class PlayRecords implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/playrecords");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, statisticsPath);
    }

    /**
     * Has the same two-URI layout as PlaylistSongs, with single-row and batch paths that both end
     * in recordPath.
     */
    public static final class Songs implements BatchProviderUris, ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/songs");
        public static final Uri batchContentUri = Uri.parse("content://com.zaltatro.viper.provider/batchsongs");
        public static final Uri contentTableUri = Uri.withAppendedPath(contentUri, recordPath);
        public static final Uri batchTableUri = Uri.withAppendedPath(batchContentUri, recordPath);
    }

    public static final class Downloads implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/downloads");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }

    public static final class LyrOffsets implements ProviderColumns {
        public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/lyroffsets");
        public static final Uri tableUri = Uri.withAppendedPath(contentUri, recordPath);
    }
}
