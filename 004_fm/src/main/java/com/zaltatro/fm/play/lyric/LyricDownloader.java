package com.zaltatro.fm.play.lyric;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.framework.lyric.protocol.LyricDetail;
import com.zaltatro.framework.lyric.protocol.LyricRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches the lyric of a song by its hash: asks the lyric search for the song's lyrics and keeps
 * the first one found in the lyric cache as dir + name + ".krc" (or ".lrc", as the server says).
 */
public class LyricDownloader {

    private final String hash;
    private final String name;
    private final String dir;

    public LyricDownloader(String hash, String name, String dir) {
        this.hash = hash;
        this.name = name;
        this.dir = dir;
    }

    /** The path of the kept file; "" when the song has no lyric. A failed request throws. */
    public String download() throws Exception {
        LyricRequest search = new LyricRequest(null, 0, hash, 0);
        ArrayList<LyricDetail> found = search.requestUlList(false);
        found.addAll(search.requestPolyList());
        if (search.hasErrorInfo()) {
            throw new IOException("lyric search failed");
        }
        if (found.isEmpty()) {
            return "";
        }
        LyricDetail lyric = found.get(0);
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", String.valueOf(lyric.getLyricId()));
        params.put("source", lyric.getSource() == null ? "" : lyric.getSource());
        LyricRequest.Request request = new LyricRequest.Request(AppConfigKeys.LISTEN_LYRICMODULE_URL_DOWNLOAD);
        request.setParams(params);
        LyricRequest.TextCallback callback = new LyricRequest.TextCallback();
        RequestExecutor2.create().request(request, callback);
        JSONObject root = new JSONObject(String.valueOf(callback.getResponseString()));
        if (root.optInt("status") != 1) {
            return "";
        }
        File file = new File(dir, name + ("lrc".equals(root.optString("type")) ? ".lrc" : ".krc"));
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(root.optString("content").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
