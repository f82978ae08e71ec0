/*
 * Remembers at most one selected code. updateCode records a code when matches is true and clears
 * the record when a different code arrives with matches false; empty codes are ignored.
 * matchesCode is true only for a non-empty code equal to the recorded one.
 */
package com.zaltatro.android.app.player.comment.helper;

import android.text.TextUtils;

public class SelectedCommentHolder {
    private String currentCode = null;
    public void updateCode(String code,boolean matches){
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if(matches){
            currentCode = code;
            return;
        }
        if(!TextUtils.equals(currentCode,code)){
            currentCode = null;
            return;
        }
    }

    public boolean matchesCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (TextUtils.isEmpty(currentCode)) {
            return false;
        }
        return TextUtils.equals(code, currentCode);
    }
}
