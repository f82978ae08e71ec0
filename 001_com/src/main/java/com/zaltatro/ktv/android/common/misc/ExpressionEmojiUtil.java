/*
 * Handles an expression tag written at the very end of a message as a newline followed by a
 * bracketed three-digit code. replaceEmojiTag splits the text into body and tag with EMOJI_REGEX,
 * then uses the shared static configInfo to map the code to an emoji entry. Depending on the mode,
 * it either strips the tag or puts the emoji content before or after the body. configInfo must be
 * assigned before useful results appear; while it is null every tag is just removed.
 */
package com.zaltatro.ktv.android.common.misc;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvUrlPaths;
import com.zaltatro.ktv.android.main.entity.KtvExpressionConfigInfo;
import com.zaltatro.ktv.android.main.entity.KtvExpressionInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionEmojiUtil {

    /**前方拼接*/
    public static int MODE_PREPEND = 1;
    /**后方拼接*/
    public static int MODE_APPEND = 2;
    /**普通模式*/
    public static int MODE_PLAIN = 0;

    public static KtvExpressionConfigInfo configInfo;

    public static String expressionDir = KtvUrlPaths.apkDir;

    public static String expressionApkUrl = "http://res.ktv.example/Assets/ktvgame/ktv_260/KtvExpression.apk";

    public static String expressionImageUrl = "http://img.sing.example/v2/sing_img/20171215181421665637.jpg";

    /**
     * Returns the shared config unchanged and only logs when it is still null, so callers must
     * handle null themselves.
     */
    public static KtvExpressionConfigInfo getConfigInfo2() {
        if(ExpressionEmojiUtil.configInfo == null){
            if (DebugLog.isLogEnabled()) {
                DebugLog.debug("KtvExclusiveExpressionUtil", "getConfigInfo() is null");
            }
        }
        return configInfo;
    }


    static Pattern pattern;
    /**
     * Group 1 takes any characters, newlines included, because it uses [\D\d]. Group 2 must be a
     * newline, '[', three digits and one or more ']' at the end. Example: "hi\n[601]" gives g1
     * "hi" and g2 "\n[601]".
     */
    static String EMOJI_REGEX = "([\\D\\d]*)(\n\\[\\d{3}\\]+)$" ;


    public static String replaceEmojiTag(String content, int mode){
        String src =  content;
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // The pattern is compiled on first use and then reused by later calls.
        if (pattern == null) {
            pattern = Pattern.compile(EMOJI_REGEX);
        }
        Matcher matcher = pattern.matcher(content);
        // Text with no trailing tag, or a tag not at the end, is returned untouched.
        if (!matcher.find()) {
            return src;
        }
        String g2 = matcher.group(2);
        String g1 = matcher.group(1);
        // Without config or an emoji list the tag cannot be resolved, so only the body is kept.
        if (getConfigInfo2() == null || getConfigInfo2().getEmojiList() == null) {
            return g1;
        }
        if (mode == MODE_PLAIN) {
            return g1;
        }
        // A match always gives g2 at least 6 characters, so the substrings below stay in range.
        if (!TextUtils.isEmpty(g2) && g2.length() >= 5) {
            try {
                // Characters 2 to 4 are the three digits and codes start at 600. Example:
                // "\n[601]" gives index 1; "\n[599]" gives -1.
                int index = Integer.parseInt(g2.substring(2, 5)) - 600;
                if (index >= 0 && getConfigInfo2().getEmojiList().size() > index) {
                    KtvExpressionInfo info = getConfigInfo2().getEmojiList().get(index);
                    if (info != null) {
                        if (mode == MODE_PREPEND)
                            return info.getEmojiContent() + g1;
                        else
                            return g1 + info.getEmojiContent();
                    }
                }
                else {
                    // For an out-of-range code the tag is kept but the leading newline is dropped.
                    // Example: "hi\n[599]" becomes "hi[599]".
                    return g1 + g2.substring(1, 6);
                }
            } catch (Exception e) {
            }
        }
        // Reached when the list entry is null or parsing throws; the tag is removed.
        return g1;
    }

}
