/*
 * Parses a song search response into a SongSearchResult2 and records request timing from network
 * events. getResponseData reads the JSON in responseString, copies the song and MV counts, and
 * turns each songdata entry into a KGSong. onRequestStart and onResponseCode stamp
 * requestStartTime and responseTime, so callers can compute latency. A parse failure leaves the
 * result with a null song list.
 */
package com.zaltatro.android.wxapi;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.channel.SongSearchResult2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索回包解析
 */
public class SearchResponseParser extends AbsResponseCallback<SongSearchResult2> implements NetworkListener {
    /**
     * Set in onRequestStart; it stays 0 until a request begins.
     */
    public long requestStartTime;
    /**
     * Set only on HTTP 200 or 206, so it keeps its previous value for any other code.
     */
    public long responseTime;

    @Override
    public void getResponseData(SongSearchResult2 paramT) {
        // A null result or an empty body leaves paramT untouched.
        if (paramT == null || TextUtils.isEmpty(responseString)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.getString("status") == null) {
                return;
            }
            // Only status "1", compared ignoring case, goes on; any other value returns with the
            // counts unset.
            if (!"1".equalsIgnoreCase(json.getString("status"))) {
                return;
            }
            ArrayList<KGSong> songs = new ArrayList();
            paramT.setSongCount(json.getInt("songcount"));
            paramT.setMvCount(json.getInt("mvcount"));

            JSONArray songArray = json.getJSONArray("songdata");
            final int size = songArray.length();
            // With an empty songdata array the counts are set, but setSongs is never called.
            if (size > 0) {
                long local = System.currentTimeMillis();
                for (int i = 0; i < size; i++) {
                    KGSong song = new KGSong("未知来源");
                    JSONObject info = songArray.getJSONObject(i);
                    song.setDisplayName(StringUtils.formatFileName(info.getString("filename")));
                    song.setHashValue(info.getString("hash"));
                    song.setSourceType(300);
                    song.setOwnerId(info.getLong("owner"));
                    song.setFileSize(info.getLong("size"));
                    song.setBitrate(info.getInt("bitrate"));
                    song.setExtName(info.getString("extname"));
                    // timelength is scaled by 1000 before it is stored, so 240 becomes 240000.
                    song.setDuration(info.getLong("timelength") * 1000);
                    song.setIsNew(info.getInt("isnew"));
                    // A zero m4a size is estimated as timelength × 4096, so 240 gives 983040. When
                    // both values are zero the size is left unset.
                    if (info.getInt("m4asize") > 0) {
                        song.setM4aSize(info.getInt("m4asize"));
                    } else if (info.getLong("timelength") > 0) {
                        song.setM4aSize(((int) info.getLong("timelength")) * 1024 * 4);
                    }
                    song.setM4aHash(info.getString("m4ahash"));
                    song.setHash320(info.getString("320hash"));
                    song.setSize320(info.getInt("320size"));
                    song.setSongType(1);
                    
                    songs.add(song);
                }
                paramT.setSongs(songs);
                long local1 = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.log("search", "数据解析：" + (local1 - local));
                }
            }
        } catch (Exception e) {
            // A missing key or wrong type in any entry drops the whole list, including songs
            // already parsed, because setSongs is reached only after the loop. Counts set earlier
            // remain.
            paramT.setSongs(null);
        }
    }

    @Override
    public void onRequestStart() {
        this.requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onResponseCode(int paramInt) {
        if ((paramInt == 200) || (paramInt == 206)) {
            this.responseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRequestEnd() {

    }
}
