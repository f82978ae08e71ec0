/*
 * Reads track metadata from a media file through a native handle. The constructor first loads the
 * native libraries and opens the handle only if that load succeeds. Later calls read the track
 * count, the sample rate and per-track fields through the same handle. release() closes the handle
 * and sets it to 0, after which track lookups return null. getAllTrackInfo runs the whole
 * sequence: open, count, read each track, release.
 */
package com.zaltatro.common.player.kugouplayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IsoInfo {
    private Boolean mLoadSuccess = false;
    private long nativeObject = 0;
    /**
     * -1 means not yet read. It stays -1 while the handle is 0, so getAllTrackInfo's loop then
     * runs zero times.
     */
    private int count = -1;
    private int sampleRate = -1;

    public IsoInfo(String path) {
        mLoadSuccess = LibraryManager.loadLibrary();
        if (mLoadSuccess) {
            nativeObject = native_open(path);
        }
    }

    /**
     * Cached after the first native read; a value read before release() is still returned
     * afterwards.
     */
    public int getIsoTrackCount() {
        if (count == -1) {
            if (nativeObject != 0) {
                count = native_getIsoCount(nativeObject);
            }
        }
        return count;
    }

    public int getSampleRate() {
        if (sampleRate == -1) {
            if (nativeObject != 0) {
                sampleRate = native_getSampleRate(nativeObject);
            }
        }
        return sampleRate;
    }

    /**
     * Expects the native map to hold "duration" as a Long and "title", "album" and "artist" as
     * byte arrays.
     */
    public IsoTrackInfo getIsoTrackInfo(int ntrackid) {
        if (nativeObject == 0) {
            return null;
        }

        Map<String, Object> trackInfo = native_getIsoTrackInfo(nativeObject, ntrackid);
        IsoTrackInfo trackinfo = new IsoTrackInfo();
        trackinfo.trackId = ntrackid;
        trackinfo.duration = ((Long) trackInfo.get("duration")).longValue();
        byte[] bytes_title = (byte[]) trackInfo.get("title");
        byte[] bytes_album = (byte[]) trackInfo.get("album");
        byte[] bytes_artist = (byte[]) trackInfo.get("artist");

        // One charset is used for all three fields. They are decoded as UTF-8 only if all three
        // are valid UTF-8; for example, a valid UTF-8 title with an invalid artist makes all three
        // GBK.
        String charset = "GBK";
        if (UTF8Util.isAllValidUTF8(bytes_title, bytes_album, bytes_artist)) {
            charset = "UTF-8";
        }
        // Each field is decoded in its own try, so a failed decode leaves only that field null.
        try {
            trackinfo.title = new String(bytes_title, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            trackinfo.album = new String(bytes_album, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            trackinfo.artist = new String(bytes_artist, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackinfo;
    }

    public void release() {
        if (nativeObject != 0) {
            native_close(nativeObject);
            nativeObject = 0;
        }
    }

    private native long native_open(String path);

    private final native Map<String, Object> native_getIsoTrackInfo(long nativeObject, int ntrackid);

    private native int native_getIsoCount(long nativeObject);

    private native int native_getSampleRate(long nativeObject);

    private native void native_close(long nativeObject);

    public class IsoTrackInfo {
        public int trackId;
        public Long duration = 0L;
        public String title = null;
        public String album = null;
        public String artist = null;
    }

    /**
     * Returns null only when the native library load failed. If the library loaded but the open
     * returned 0, it returns an empty list.
     */
    public static List<IsoTrackInfo> getAllTrackInfo(String path) {
        IsoInfo info = new IsoInfo(path);
        if (!info.mLoadSuccess) {
            return null;
        }
        List<IsoTrackInfo> ret = new ArrayList<IsoTrackInfo>();
        int count = info.getIsoTrackCount();
        Log.i("IsoInfo", "getAllTrackInfo track count:" + count);
        Log.i("IsoInfo", "getAllTrackInfo SampleRate:" + info.getSampleRate());

        for (int i = 0; i < count; i++) {
            IsoTrackInfo trackinfo = info.getIsoTrackInfo(i);
            if (trackinfo != null) {
                ret.add(trackinfo);
                Log.i("getAllTrackInfo IsoInfo", "IsoInfo track_id:" + trackinfo.trackId + " duration:" + trackinfo.duration +
                        " title:" + trackinfo.title + " album:" + trackinfo.album + " artist:" + trackinfo.artist);
            }
        }

        // Closes the native handle once every track has been read.
        info.release();
        return ret;
    }
}
