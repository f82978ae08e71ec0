package com.zaltatro.framework.lyric.parser;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 逐行歌词(lrc)解析: "[mm:ss.xx]文字" 行(一行可带多个时间), 以及 [ti:] [ar:] [hash:] [offset:] 等标签。
 * 没有任何时间行的文件当作纯文本歌词, 每个非空行一行。
 */
public class LrcParser {

    /** 最后一行没有下一行的开始时间, 持续到歌曲结束 */
    protected static final long LAST_ROW_DELAY = Integer.MAX_VALUE;

    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z_]+):(.*)\\]$");

    /** 解析出的一行 */
    protected static class Row {
        long begin;
        long delay = -1;
        String[] words;

        Row(long begin, String[] words) {
            this.begin = begin;
            this.words = words;
        }
    }

    protected final Map<String, String> tags = new HashMap<>();

    /**
     * @return null when the file can't be read; otherwise the info, whose lyricContent is null when no row was found
     */
    public LyricInfo parse(String path) {
        File file = new File(path);
        String text;
        try {
            text = read(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String[] lines = text.split("\r\n|\n|\r");
        List<Row> rows = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        tags.clear();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher tag = TAG.matcher(line);
            if (tag.matches() && !TIME.matcher(line).lookingAt()) {
                tags.put(tag.group(1).toLowerCase(), tag.group(2).trim());
                continue;
            }
            if (!parseRow(line, rows)) {
                plain.add(line);
            }
        }
        LyricInfo info = new LyricInfo();
        info.line = lines.length;
        info.lyricSize = file.length();
        info.lyricName = file.getName();
        info.lyricHash = tags.get("hash");
        info.lyricContent = rows.isEmpty() ? buildText(plain) : build(rows);
        info.num = info.lyricContent == null ? 0 : info.lyricContent.getWords().length;
        return info;
    }

    /**
     * Adds the rows of one line; false when the line holds no row.
     */
    protected boolean parseRow(String line, List<Row> rows) {
        Matcher m = TIME.matcher(line);
        List<Long> times = new ArrayList<>();
        int end = 0;
        while (m.find(end) && m.start() == end) {
            times.add(toMillis(m.group(1), m.group(2), m.group(3)));
            end = m.end();
        }
        if (times.isEmpty()) {
            return false;
        }
        String[] words = {line.substring(end)};
        for (long time : times) {
            rows.add(new Row(time, words));
        }
        return true;
    }

    protected int getLyricType() {
        return LyricData.TYPE_LRC;
    }

    /**
     * Sorts the rows by time, applies the [offset:] tag (a positive offset shows the lyric earlier)
     * and lets each row last until the next begins.
     */
    protected LyricData build(List<Row> rows) {
        Row[] sorted = rows.toArray(new Row[0]);
        Arrays.sort(sorted, (a, b) -> Long.compare(a.begin, b.begin));
        long offset = parseLong(tags.get("offset"));
        int n = sorted.length;
        String[][] words = new String[n][];
        long[] begin = new long[n];
        long[] delay = new long[n];
        for (int i = 0; i < n; i++) {
            words[i] = sorted[i].words;
            begin[i] = Math.max(0, sorted[i].begin - offset);
        }
        for (int i = 0; i < n; i++) {
            if (sorted[i].delay >= 0) {
                delay[i] = sorted[i].delay;
            } else {
                delay[i] = i + 1 < n ? begin[i + 1] - begin[i] : LAST_ROW_DELAY;
            }
        }
        LyricData data = new LyricData(tags.get("hash"), getLyricType(), words, begin, delay);
        onBuilt(data);
        return data;
    }

    /** Lets a subclass add what its tags hold (translations). */
    protected void onBuilt(LyricData data) {
    }

    private LyricData buildText(List<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        int n = lines.size();
        String[][] words = new String[n][];
        for (int i = 0; i < n; i++) {
            words[i] = new String[]{lines.get(i)};
        }
        return new LyricData(tags.get("hash"), LyricData.TYPE_TEXT, words, new long[n], new long[n]);
    }

    private static long toMillis(String min, String sec, String fraction) {
        long ms = Long.parseLong(min) * 60000L + Long.parseLong(sec) * 1000L;
        if (fraction != null) {
            // "5" is tenths, "50" hundredths, "500" milliseconds
            String f = fraction.length() > 3 ? fraction.substring(0, 3) : fraction;
            ms += Long.parseLong(f) * (f.length() == 1 ? 100 : f.length() == 2 ? 10 : 1);
        }
        return ms;
    }

    protected static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.replace("+", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        }
    }
}
