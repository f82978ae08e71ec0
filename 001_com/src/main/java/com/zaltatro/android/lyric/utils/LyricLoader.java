package com.zaltatro.android.lyric.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricResult;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.entiy.LyricNetInfo;
import com.zaltatro.framework.lyric.entiy.LyricTag;
import com.zaltatro.framework.lyric.parser.KrcParser;
import com.zaltatro.framework.lyric.parser.LrcParser;
import com.zaltatro.framework.lyric.protocol.LyricDetail;
import com.zaltatro.framework.lyric.protocol.LyricRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载并解析歌词。给出歌词id和下载源(source)时直接下载; 没有id时先按歌名和时长搜索(LyricRequest),
 * 取第一条结果。下载的歌词存在 DOWNLOAD_LYRIC_DIR 下, 名为 "名字-歌词id.krc" 或 ".lrc", 用 KrcParser 或
 * LrcParser 解析。加载在 loader 自己的线程上进行, 回调在主线程。
 */
public class LyricLoader {

    /** 按歌词id加载一条搜索结果时的回调 */
    public interface LoadCallback {
        /** data is null when the lyric came down but holds no lyric row */
        void onLoaded(LyricLoadResult data);

        void onCacheLoaded(LyricLoadResult data);

        void onFailed(LyricTag tag);

        void onError(Exception error, LyricTag tag);
    }

    /** 为一首歌加载歌词时的回调 */
    public interface Callback {
        void onLyricLoaded(LyricResult result);

        void onLoadFailed(Exception e, LyricNetInfo netInfo);

        void onLoadSucceeded(LyricResult result);

        void onRequestInfo(LyricNetInfo netInfo);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** lyric id -> the file it was kept in */
    private final Map<String, String> savePaths = new ConcurrentHashMap<String, String>();
    private volatile boolean released;

    /**
     * Loads one search result by its id and download source.
     *
     * @param useCache with true, a file kept earlier for this id is parsed without a download
     *                 (onCacheLoaded)
     */
    public void loadLyric(final String title, final String author, final String id, final String source,
                          final int size, final KGSong song, final boolean useCache, final LoadCallback callback) {
        if (released || callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String kept = savePaths.get(id);
                if (useCache && kept != null && FileUtils.isFileExist(kept)) {
                    final LyricLoadResult cached = toLoadResult(parse(kept));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCacheLoaded(cached);
                        }
                    });
                    return;
                }
                final Download download = download(title, id, source);
                if (download.error != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(download.error, download.tag);
                        }
                    });
                } else if (download.tag != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(download.tag);
                        }
                    });
                } else {
                    final LyricLoadResult result = toLoadResult(parse(download.path));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the lyric of a song: with no id, the first result of a search by name and length.
     *
     * @param duration the song's length, as the search takes it
     * @param useCache with true, a lyric kept for the song's hash in LYRIC_DIR is parsed without a
     *                 request
     */
    public void loadLyric(final String songName, final long duration, final String id, final String source,
                          final int size, final KGSong song, final boolean useCache, final Callback callback) {
        if (released || callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String hash = song == null ? null : song.getHashValue();
                if (useCache) {
                    String kept = findKeptLyric(hash);
                    if (kept != null) {
                        LyricData data = parse(kept);
                        if (data != null) {
                            deliver(callback, new LyricResult(data));
                            return;
                        }
                    }
                }
                String lyricId = id;
                String lyricSource = source;
                String name = songName;
                if (TextUtils.isEmpty(lyricId)) {
                    LyricRequest request = new LyricRequest(songName, duration, hash,
                            song == null ? 0 : song.getMixId());
                    ArrayList<LyricDetail> found = request.requestUlList(false);
                    found.addAll(request.requestPolyList());
                    final LyricNetInfo searchInfo = new LyricNetInfo();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestInfo(searchInfo);
                        }
                    });
                    if (found.isEmpty()) {
                        fail(callback, null);
                        return;
                    }
                    LyricDetail first = found.get(0);
                    lyricId = String.valueOf(first.getLyricId());
                    lyricSource = first.getSource();
                    name = first.getTitle();
                }
                Download download = download(name, lyricId, lyricSource);
                final LyricNetInfo downloadInfo = new LyricNetInfo();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestInfo(downloadInfo);
                    }
                });
                if (download.path == null) {
                    fail(callback, download.error);
                    return;
                }
                LyricData data = parse(download.path);
                if (data == null) {
                    fail(callback, null);
                    return;
                }
                if (!TextUtils.isEmpty(hash)) {
                    keep(download.path, lyricId, hash);
                }
                deliver(callback, new LyricResult(data));
            }
        });
    }

    /** The file the lyric of this id was kept in, or null when it was not loaded here. */
    public String getSavePath(String id) {
        return id == null ? null : savePaths.get(id);
    }

    /** Stops the loads; callbacks of loads still running are dropped. */
    public void release() {
        released = true;
        executor.shutdownNow();
    }

    private void deliver(final Callback callback, final LyricResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLyricLoaded(result);
                callback.onLoadSucceeded(result);
            }
        });
    }

    private void fail(final Callback callback, final Exception e) {
        final LyricNetInfo info = new LyricNetInfo();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadFailed(e, info);
            }
        });
    }

    private void post(Runnable r) {
        if (!released) {
            mainHandler.post(r);
        }
    }

    private static LyricLoadResult toLoadResult(LyricData data) {
        return data == null ? null : new LyricLoadResult(data);
    }

    /** A lyric that the search page kept for this song: LYRIC_DIR/"name-hash.krc" or ".lrc". */
    private static String findKeptLyric(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        File[] files = new File(CommonConstants.LYRIC_DIR).listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith("-" + hash + ".krc") || name.endsWith("-" + hash + ".lrc")) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Keeps a downloaded lyric as the song's, LYRIC_DIR/"name-hash.krc" or ".lrc", where findKeptLyric finds it, and
     * records it for the hash (PlaybackServiceUtil.getLyricPath).
     */
    private void keep(String path, String id, String hash) {
        String name = new File(path).getName().replace("-" + id + ".", "-" + hash + ".");
        FileUtils.createDirectory(CommonConstants.LYRIC_DIR);
        String kept = new File(CommonConstants.LYRIC_DIR, name).getAbsolutePath();
        if (FileUtils.moveFile(path, kept)) {
            savePaths.put(id, kept);
            // recorded for the song's hash, as the lyric search page records the lyric it keeps
            LyricListDao.deleteByFileName(kept);
            LyricListBean bean = new LyricListBean();
            bean.setLyricId(Integer.parseInt(id));
            bean.setFileName(kept);
            bean.setHash(hash);
            bean.setLocal(true);
            bean.setLastDownTime(System.currentTimeMillis() + "");
            LyricListDao.insert(bean);
        }
    }

    /** The lyric in the file, parsed by its extension; null when it holds no lyric row. */
    private static LyricData parse(String path) {
        if (path == null) {
            return null;
        }
        LyricInfo info = path.endsWith(".krc") ? new KrcParser().parse(path) : new LrcParser().parse(path);
        return info == null ? null : info.lyricContent;
    }

    /** What a download gave: the kept file, or the failure (tag alone for a server answer). */
    private static class Download {
        String path;
        Exception error;
        LyricTag tag;
    }

    private Download download(String name, String id, String source) {
        Download result = new Download();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", id == null ? "" : id);
        params.put("source", source == null ? "" : source);
        LyricRequest.Request request = new LyricRequest.Request(AppConfigKeys.LISTEN_LYRICMODULE_URL_DOWNLOAD);
        request.setParams(params);
        LyricRequest.TextCallback callback = new LyricRequest.TextCallback();
        try {
            RequestExecutor2.create().request(request, callback);
        } catch (Exception e) {
            result.error = e;
            result.tag = LyricRequest.errorTag("E1", e.getClass().getSimpleName());
            return result;
        }
        JSONObject root;
        try {
            root = new JSONObject(String.valueOf(callback.getResponseString()));
        } catch (Exception e) {
            result.tag = LyricRequest.errorTag("E3", "parse");
            return result;
        }
        if (root.optInt("status") != 1) {
            result.tag = LyricRequest.errorTag("E3", String.valueOf(root.optInt("errcode")));
            return result;
        }
        String ext = "lrc".equals(root.optString("type")) ? ".lrc" : ".krc";
        String content = root.optString("content");
        String fileName = (TextUtils.isEmpty(name) ? "lyric" : name.replaceAll("[\\\\/:*?\"<>|]", "_"))
                + "-" + id + ext;
        FileUtils.createDirectory(CommonConstants.DOWNLOAD_LYRIC_DIR);
        File file = new File(CommonConstants.DOWNLOAD_LYRIC_DIR, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            result.error = e;
            result.tag = LyricRequest.errorTag("E1", e.getClass().getSimpleName());
            return result;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        result.path = file.getAbsolutePath();
        if (id != null) {
            savePaths.put(id, result.path);
        }
        return result;
    }
}
