/*
 * Static front end for run mode over the playback service: run statistics, the run playlist and
 * the recorded location fixes. Pace, elapsed time, step count and distance live in one RunModeData
 * object, restored from CacheManager under "run_mode_data" when the singleton is built and written
 * back after updates, so the last values stay readable while the service is unbound. Service reads
 * go through checkServiceBinded and getService from PlaybackServiceUtil; when unbound or a remote
 * call fails, methods fall back to cached values, null or empty collections.
 */
package com.zaltatro.android.app.player.runmode.player;

import android.content.Context;
import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.zaltatro.android.app.player.runmode.common.RunTimeFormatter;
import com.zaltatro.android.app.player.runmode.map.MapLocationCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.EmptyArrays;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.request.StatReporter;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class RunModePlayer extends PlaybackServiceUtil {
    /**
     * Last speed the service reported; kept, starting at 0, when the service is unbound or the
     * call fails.
     */
    private static float speed;
    private CacheManager prefs = CacheManager.get(KGCommonApplication.getContext());
    /**
     * Null when nothing was cached yet; getData creates it on demand.
     */
    private RunModeData runModeData = (RunModeData) prefs.getAsObject("run_mode_data");

    public static RunModePlayer getInstance() {
        return SingletonHolder.instance;
    }

    private RunModePlayer() {
    }

    public RunModeData getData() {
        // Never returns null, so the static getters can write fields straight away.
        if (runModeData == null) {
            runModeData = new RunModeData();
        }
        return runModeData;
    }

    public void save() {
        if (runModeData != null && prefs != null) {
            prefs.put("run_mode_data", runModeData);
        }
    }

    /**
     * Without refresh, returns the cached pace unchanged. With refresh, outdoor mode uses the
     * service speed and indoor mode derives one from the cached step count, then pace is 30000
     * divided by that value, shown as minutes and seconds: a value of 100 gives 300 s, "05’00”".
     */
    public static String getPaceText(boolean refresh) {
        final RunModeData data = getInstance().getData();
        if (refresh) {
            double spd;
            if (AudioSettingsPreferences.getInstance().isOutsideRunMode()) {
                spd = getSpeed();
            } else {
                spd = getStepCount(false) * 0.9 * 0.5;
            }
            // Values below 0.01 would give huge or infinite results, so they count as 0, shown as
            // "00’00”"; results over 10 hours (36000 s) are also reset to 0.
            double fly = spd < 0.01 ? 0 : 30000 / spd;
            if (fly > 10 * 3600) {
                fly = 0;
            }
            data.pace = RunTimeFormatter.formatTime((int) fly);
            getInstance().save();
        }
        return data.pace;
    }

    /**
     * Refresh pulls the runner duration from the service and clamps negatives to 0; the cached
     * value is saved and returned either way.
     */
    public static long getElapsedTime(boolean refresh) {
        final RunModeData data = getInstance().getData();
        if (refresh) {
            data.elapsedTime = PlaybackServiceUtil.getRunnerDuration();
            if (data.elapsedTime < 0) {
                data.elapsedTime = 0;
            }
        }
        getInstance().save();
        return data.elapsedTime;
    }

    /**
     * Refresh replaces the cached count with PlaybackServiceUtil.getLyricState(30); getPaceText
     * reads this cache without refreshing.
     */
    public static int getStepCount(boolean refresh) {
        final RunModeData data = getInstance().getData();
        if (refresh) {
            data.stepCount = PlaybackServiceUtil.getLyricState(30);
        }
        getInstance().save();
        return data.stepCount;
    }

    /**
     * Refreshes whenever the service is bound, whatever the caller wants: outdoors the run
     * distance is divided by 1000, so 2500 becomes 2.5, indoors the value comes from getBpm.
     * Unbound or failing, the last cached distance is returned.
     */
    public static double getDistance() {
        final RunModeData data = getInstance().getData();
        boolean isOutside = AudioSettingsPreferences.getInstance().isOutsideRunMode();
        if (checkServiceBinded()) {
            try {
                if (isOutside) {
                    data.distance = getService().getRunDistance() / 1000f;
                } else {
                    data.distance = PlaybackServiceUtil.getBpm();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        getInstance().save();
        return data.distance;
    }

    public static float getSpeed() {

        if (checkServiceBinded()) {
            try {
                speed = (float) getService().getRunSpeed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return speed;
    }

    /**
     * Lists larger than 100 are fetched in pages of 100 plus one remainder page. Example: 250
     * songs load offsets 0 and 100, then the last 50 from 200. Exactly 100 songs are read whole.
     * The service's run-mode list: getMode() is its size, getTrackRange(start, count) one page and
     * getPlayedTracks() all of it.
     */
    public synchronized static KGMusicWrapper[] getRunPlaylist() {
        // Page size; lists at or under it take the single getPlayedTracks call.
        int PLAYLIST_LOAD_PER_PAGE = 100;
        if (checkServiceBinded()) {
            try {
                int size = getService().getMode();

                if (size > PLAYLIST_LOAD_PER_PAGE) {
                    KGMusicWrapper[] mAllPlaylistMusics = new KGMusicWrapper[size];

                    int i = 0;
                    // load the playlist page by page; the offset only advances once a page has been read
                    while (i + PLAYLIST_LOAD_PER_PAGE < size) {
                        if (getService() != null) {
                            KGMusicWrapper[] pl = getService().getTrackRange(i, PLAYLIST_LOAD_PER_PAGE);
                            // An empty page stops paging early; the final request then asks for
                            // everything from the current offset, and slots it does not fill stay
                            // null.
                            if (pl.length > 0) {
                                int read = Math.min(pl.length, PLAYLIST_LOAD_PER_PAGE);
                                for (int j = 0; j < read; j++) {
                                    mAllPlaylistMusics[i + j] = pl[j];
                                }
                                i += read;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // The strict less-than leaves the last full page for this step: with 200 songs
                    // the loop reads one page at 0, then 100 songs are fetched here from offset
                    // 100.
                    size -= i;
                    if (getService() != null) {
                        KGMusicWrapper[] pl = getService().getTrackRange(i, size);
                        if (pl.length > 0) {
                            // Bounded by both the remainder and the returned length, so a short
                            // reply leaves trailing nulls.
                            for (int j = 0; j < size && j < pl.length; j++) {
                                mAllPlaylistMusics[i + j] = pl[j];
                            }
                        }
                    }
                    return mAllPlaylistMusics;
                } else if (getService() != null) {
                    return getService().getPlayedTracks();
                }
            } catch (RemoteException e) {
                // Reported, then the empty array below is returned, dropping any pages already
                // read.
                StatReporter.getInstance().reportError(e);
            }
        }

        // Shared empty array when the service is unbound or the call failed.
        return EmptyArrays.EMPTY_MUSIC_WRAPPERS;
    }

    /** Set until the map has placed the run's first fix; cleared with the run's data. */
    private static boolean firstLocation = true;

    public static boolean isRunning() {
        return PlaybackServiceUtil.isRunnerRunning();
    }

    public static boolean isRunPaused() {
        return PlaybackServiceUtil.isRunnerPaused();
    }

    public static boolean isFirstLocation() {
        return firstLocation;
    }

    public static void setFirstLocation(boolean first) {
        firstLocation = first;
    }

    /** The fixes the service recorded for this run, oldest first; empty while it is unbound. */
    public static List<KGMaplocation> getTrackPoints(Context context) {
        if (checkServiceBinded()) {
            try {
                List<KGMaplocation> points = getService().getLocations();
                // A null list from the service becomes a new empty list, so callers can iterate
                // without checks.
                if (points != null) {
                    return points;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<KGMaplocation>();
    }

    /** Where the run started; null while the service is unbound or after the data is cleared. */
    public static KGMaplocation getStartPoint(Context context) {
        if (checkServiceBinded()) {
            try {
                return getService().getHomeLocation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** The run's latest fix; null while the service is unbound or after the data is cleared. */
    public static KGMaplocation getEndPoint(Context context) {
        if (checkServiceBinded()) {
            try {
                return getService().getLocation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static AMapLocation getStartLocation(Context context) {
        return toAMapLocation(getStartPoint(context));
    }

    public static AMapLocation getEndLocation(Context context) {
        return toAMapLocation(getEndPoint(context));
    }

    /** The run's track as map points, oldest first. */
    public static ArrayList<LatLng> getRoutePoints(Context context) {
        // Built fresh on each call from the service's current fixes; empty when unbound.
        ArrayList<LatLng> route = new ArrayList<LatLng>();
        for (KGMaplocation point : getTrackPoints(context)) {
            route.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return route;
    }

    /**
     * Returns null for null input; copies only latitude, longitude and error code, leaving other
     * location fields at their defaults.
     */
    private static AMapLocation toAMapLocation(KGMaplocation point) {
        if (point == null) {
            return null;
        }
        AMapLocation location = new AMapLocation("");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        location.setErrorCode(point.getErrorCode());
        return location;
    }

    /** The callback hears each fix the service records from now on. */
    public static void registerMapLocationCallback(MapLocationCallback callback) {
        // A null callback or unbound service makes this do nothing, with no signal to the caller.
        if (callback != null && checkServiceBinded()) {
            try {
                getService().addListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unregisterMapLocationCallback(MapLocationCallback callback) {
        // Same silent no-op as registration for a null callback or unbound service.
        if (callback != null && checkServiceBinded()) {
            try {
                getService().removeListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** Drops the run's recorded fixes in the service; the next run's map starts at its first fix. */
    public static void clearData() {
        // Reset before the service call, so the flag is restored even when the service is unbound.
        firstLocation = true;
        if (checkServiceBinded()) {
            try {
                getService().onRelease();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, which is also when the cached run data is read.
         */
        private static RunModePlayer instance = new RunModePlayer();
    }
}
