/*
 * Groups LyricLineInfo lines under a string key, with a flag, a type and an enabled switch. A flag
 * of 1 makes the section a header. The line list is created on first use, so getLines never
 * returns null.
 */
package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import java.util.ArrayList;

public class LyricSection {
    private int type;
    private int flag;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHeader() {
        return flag == 1;
    }

    public boolean isEmptyHeader() {
        // Calls getLines, so even this query creates the empty list if none exists.
        return flag == 1 && getLines().size() == 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private ArrayList<LyricLineInfo> lines;
    private String key;

    public LyricSection(String key, int flag) {
        this.key = key;
        this.flag = flag;
    }

    public boolean matchesKey(String key) {
        // Null or empty keys never match, including when both sides are empty.
        return (!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(this.key)) && key.equals(this.key);
    }

    public ArrayList<LyricLineInfo> getLines() {
        if (lines == null)
            lines = new ArrayList<LyricLineInfo>();
        return lines;
    }

    public static boolean isTypeOne(LyricSection section) {
        // Accepts null and returns false for it.
        return section != null && section.getType() == 1;
    }


    public void addLine(LyricLineInfo lineInfo) {
        if (lines == null)
            lines = new ArrayList<LyricLineInfo>();
        lines.add(lineInfo);
    }

}
