package com.zaltatro.android.netmusic.search;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.utils.LyricLoader;
import com.zaltatro.framework.lyric.LyricResult;
import com.zaltatro.framework.lyric.entiy.LyricNetInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads the lyric of one lyric search result (by its file hash and name) and keeps, in
 * SearchCache under the hash, the first row that holds the keyword together with the ranges of
 * the keyword in it. A row wider than textWidth at textSize loses leading characters, shown as
 * "…", until the keyword fits. A lyric that fails to load or holds no such row keeps nothing.
 */
class LyricDownloadTask implements Runnable {

    /** How long the task waits for the lyric before giving up. */
    private static final long TIMEOUT_SECONDS = 15;

    private final String hash;
    private final String fileName;
    private final String query;
    private final int textWidth;
    private final int textSize;

    LyricDownloadTask(String hash, String fileName, String query, int textWidth, int textSize) {
        this.hash = hash;
        this.fileName = fileName;
        this.query = query;
        this.textWidth = textWidth;
        this.textSize = textSize;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(query)) {
            return;
        }
        String[] rows = loadRows();
        if (rows == null) {
            return;
        }
        String keyword = query.toLowerCase(Locale.getDefault());
        for (String row : rows) {
            if (row != null && row.toLowerCase(Locale.getDefault()).contains(keyword)) {
                SearchCache.getInstance().getCache().put(hash, buildEntry(row, keyword));
                return;
            }
        }
    }

    /** The lyric's rows, loaded through LyricLoader (a lyric kept for the hash first). */
    private String[] loadRows() {
        final CountDownLatch done = new CountDownLatch(1);
        final LyricResult[] loaded = new LyricResult[1];
        KGSong song = new KGSong("");
        song.setHashValue(hash);
        LyricLoader loader = new LyricLoader();
        loader.loadLyric(fileName, 0, null, null, 0, song, true, new LyricLoader.Callback() {
            @Override
            public void onLyricLoaded(LyricResult result) {
                loaded[0] = result;
                done.countDown();
            }

            @Override
            public void onLoadFailed(Exception e, LyricNetInfo netInfo) {
                done.countDown();
            }

            @Override
            public void onLoadSucceeded(LyricResult result) {
                loaded[0] = result;
                done.countDown();
            }

            @Override
            public void onRequestInfo(LyricNetInfo netInfo) {
            }
        });
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            loader.release();
        }
        LyricResult result = loaded[0];
        return result == null || result.lyricData == null ? null : result.lyricData.getRows();
    }

    private SearchCache.CacheEntry buildEntry(String row, String keyword) {
        String text = row;
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        int first = text.toLowerCase(Locale.getDefault()).indexOf(keyword);
        int cut = 0;
        while (textWidth > 0 && cut < first && paint.measureText("…" + text.substring(cut)) > textWidth) {
            cut++;
        }
        if (cut > 0) {
            text = "…" + text.substring(cut);
        }
        ArrayList<Integer[]> ranges = new ArrayList<Integer[]>();
        String lower = text.toLowerCase(Locale.getDefault());
        int from = lower.indexOf(keyword);
        while (from >= 0) {
            ranges.add(new Integer[]{from, from + keyword.length()});
            from = lower.indexOf(keyword, from + keyword.length());
        }
        SearchCache.CacheEntry entry = new SearchCache.CacheEntry();
        entry.text = new SpannableStringBuilder(text);
        entry.ranges = ranges;
        return entry;
    }
}
