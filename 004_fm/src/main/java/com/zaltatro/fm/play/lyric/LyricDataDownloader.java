package com.zaltatro.fm.play.lyric;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the lyric file at the song's lyric address and keeps it in the lyric cache as
 * dir + name + ".krc" when the address names a krc file, else ".lrc".
 */
public class LyricDataDownloader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final String name;
    private final String dir;

    public LyricDataDownloader(String url, String name, String dir) {
        this.url = url;
        this.name = name;
        this.dir = dir;
    }

    /**
     * The path of the kept file; "" when the song has no lyric address or the server sends an
     * empty one. A failed request throws.
     */
    public String download() throws IOException {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("lyric request failed: " + response.code());
            }
            ResponseBody body = response.body();
            byte[] data = body == null ? new byte[0] : body.bytes();
            if (data.length == 0) {
                return "";
            }
            String path = Uri.parse(url).getPath();
            String ext = path != null && path.toLowerCase(Locale.US).endsWith(".krc") ? ".krc" : ".lrc";
            File file = new File(dir, name + ext);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } finally {
            response.close();
        }
    }
}
