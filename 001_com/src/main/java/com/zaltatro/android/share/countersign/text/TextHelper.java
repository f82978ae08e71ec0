/*
 * Collects static text helpers: id generation from an incremented clock value, numeric-id checks,
 * name resolution through TextParserChain, span placement between two marker strings, personalized
 * names for default lists, and size placeholders in cover URLs.
 */
package com.zaltatro.android.share.countersign.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.viper.R;

public class TextHelper {
    /**
     * Ten, the digit count of Integer.MAX_VALUE; it caps the length that isNumeric accepts.
     */
    private static final int MAX_LENGTH_DIGITS = String.valueOf(Integer.MAX_VALUE).length();
    private static long lastTimeMillis = System.currentTimeMillis();

    public static String nextId() {
        // Starts at class-load time and grows by one per call, so ids from one process differ.
        // Each id is the MD5 of the counter's decimal text.
        lastTimeMillis++;
        return Md5Helper.getMd5(String.valueOf(lastTimeMillis));
    }

    public static boolean isNumeric(String text) {
        // Length is checked before trimming, so surrounding spaces count toward the 6 to 10 range.
        // "123456" passes, while "12345" and 11-digit text fail. 10-digit values above
        // Integer.MAX_VALUE fail in parseInt.
        if (text != null && isValidLength(text.length())) {
            try {
                Integer.parseInt(text.trim());
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static String resolveName(String text) {
        TextParserChain textParserChain = new TextParserChain(text);
        String result = textParserChain.apply();
        // The chain's result wins when it is non-empty; otherwise numeric text is returned as it
        // is.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        if (isNumeric(text)) {
            return text;
        }
        return null;
    }

    public static boolean isValidLength(int length) {
        return length >= 6 && length <= MAX_LENGTH_DIGITS;
    }

    public static SpannableString highlightBetween(String text, String start, String end) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        int startIndex = text.indexOf(start);
        int endIndex = text.indexOf(end);
        // Both indices are first occurrences. The span starts one character past start's index and
        // needs at least one character before end. Example: "a[bc]" with "[" and "]" gives 1 and
        // 4, highlighting "bc".
        if (endIndex - startIndex > 1) {
            spannableString.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), startIndex + 1, endIndex, 33);
        }
        return spannableString;
    }

    public static SpannableString highlightLink(boolean exclusive, String text, String start, String end, LinkSpan.ClickCallback clickCallback) {
        // The color is read from the skin when the span is created, not when it is drawn.
        LinkSpan linkSpan = new LinkSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        linkSpan.setClickCallback(clickCallback);
        return setSpanBetween(linkSpan, exclusive, text, start, end);
    }

    public static SpannableString setSpanBetween(Object span, boolean exclusive, String text, String start, String end) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        int startIndex = text.indexOf(start);
        int endIndex = text.indexOf(end);
        if (endIndex - startIndex > 1) {
            // 33 and 18 are Android's SPAN_EXCLUSIVE_EXCLUSIVE and SPAN_INCLUSIVE_INCLUSIVE flags.
            spannableString.setSpan(span, startIndex + 1, endIndex, exclusive ? 33 : 18);
        }
        return spannableString;
    }

    public static String localizeName(Context context, String name, String nickname, int flag) {
        // A null context returns the name untouched, even when it is empty. Otherwise an empty
        // name becomes "".
        if (context == null) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (!TextUtils.isEmpty(nickname)) {
            // Only the five default list titles are personalized, each by replacing every "sbs" in
            // its template with the nickname.
            if (context.getString(R.string.ku_my_like).equals(name)) {
                name = context.getString(R.string.ku_sbs_favourite_music).replace("sbs", nickname);
            } else if (context.getString(R.string.ku_def_collection).equals(name)) {
                name = context.getString(R.string.ku_sbs_def_collection).replace("sbs", nickname);
            } else if (context.getString(R.string.ku_def_list).equals(name)) {
                name = context.getString(R.string.ku_sbs_def_list).replace("sbs", nickname);
            } else if (context.getString(R.string.ku_playable_queue).equals(name)) {
                name = context.getString(R.string.ku_sbs_playable_queue).replace("sbs", nickname);
            } else if (context.getString(R.string.ku_local_list).equals(name)) {
                name = context.getString(R.string.ku_sbs_local_list).replace("sbs", nickname);
            }
        }
        return name;
    }

    public static String stripSizeTag(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("{size}/", "");
    }

    public static String replaceSizePlaceholder(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // yzone_songs URLs get 76 and stdmusic URLs get 93; other URLs lose the "{size}/" segment
        // as in stripSizeTag. Example: "x/stdmusic/{size}/a.jpg" becomes "x/stdmusic/93/a.jpg".
        if (url.contains("yzone_songs/{size}")) {
            return url.replace("{size}", "76");
        }
        return url.contains("stdmusic/{size}") ? url.replace("{size}", "93") : url.replace("{size}/", "");
    }
}
