/*
 * Serves as one TransformChain step that extracts the text enclosed by '#' marks, using a
 * three-state scan.
 */
package com.zaltatro.android.share.countersign.text;

import android.text.TextUtils;

public class HashtagParser implements TransformChain.TransformStep {
    // Returns the trimmed text between the first two '#' characters, or null
    @Override
    public String transform(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int length = text.length();
        StringBuffer stringBuffer = new StringBuffer();
        // 0 means no '#' seen yet, 1 means collecting characters, and 2 means the closing '#' was
        // found and the scan stops.
        int state = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == '#') {
                if (state == 0) {
                    state = 1;
                } else if (state == 1) {
                    state = 2;
                    break;
                }
            } else if (state == 1) {
                stringBuffer.append(ch);
            }
        }
        // Example: "a # hi # b" yields "hi". "##" yields an empty string, and a lone '#' or no '#'
        // returns null.
        if (state == 2) {
            return stringBuffer.toString().trim();
        }
        return null;
    }
}
