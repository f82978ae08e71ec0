package com.zaltatro.framework.lyric.parser;

import android.util.Base64;

import com.zaltatro.framework.lyric.LyricData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 逐字歌词(krc)解析: 每行 "[开始,持续]<字偏移,字持续,0>字<...>字", 时间单位毫秒。
 * [language:] 标签是 base64 的 JSON: {"content":[{"type":1,"lyricContent":[[...]]}, ...]},
 * type 1 为翻译(PlainLyricParser), type 0 为音译(SpacedLyricParser), 每行对应歌词的一行。
 */
public class KrcParser extends LrcParser {

    private static final Pattern ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("<\\d+,\\d+,\\d+>([^<]*)");

    @Override
    protected boolean parseRow(String line, List<Row> rows) {
        Matcher m = ROW.matcher(line);
        if (!m.matches()) {
            return super.parseRow(line, rows);
        }
        String body = m.group(3);
        List<String> words = new ArrayList<>();
        Matcher w = WORD.matcher(body);
        while (w.find()) {
            words.add(w.group(1));
        }
        if (words.isEmpty()) {
            words.add(body);
        }
        Row row = new Row(Long.parseLong(m.group(1)), words.toArray(new String[0]));
        row.delay = Long.parseLong(m.group(2));
        rows.add(row);
        return true;
    }

    @Override
    protected int getLyricType() {
        return LyricData.TYPE_KRC;
    }

    @Override
    protected void onBuilt(LyricData data) {
        String language = tags.get("language");
        if (language == null || language.isEmpty()) {
            return;
        }
        try {
            String json = new String(Base64.decode(language, Base64.DEFAULT), StandardCharsets.UTF_8);
            JSONArray content = new JSONObject(json).optJSONArray("content");
            for (int i = 0; content != null && i < content.length(); i++) {
                JSONObject item = content.getJSONObject(i);
                int type = item.optInt("type", -1);
                if (type == 1) {
                    data.setTranslationWords(new PlainLyricParser().parse(item));
                } else if (type == 0) {
                    data.setTransliterationWords(new SpacedLyricParser().parse(item));
                }
            }
        } catch (Exception e) {
            // 翻译损坏时只显示原文
            e.printStackTrace();
        }
    }
}
