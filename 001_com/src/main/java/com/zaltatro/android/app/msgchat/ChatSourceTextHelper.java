/*
 * Builds a chat's source label from a numeric source code, starting from that code's registered
 * source name.
 */
package com.zaltatro.android.app.msgchat;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.commonui.MsgSourceNames;

public class ChatSourceTextHelper  {

    public static String getSourceText(int chatSource, String from, String groupName) {
        String sourceText = MsgSourceNames.getSourceName(chatSource);
        switch (chatSource) {
            // Source 5 with a group name appends the quoted name, then falls through to cases 1
            // and 2, which add " - " and from.
            case 5:
                if (TextUtils.isEmpty(groupName))
                    return "来自酷群";
                else
                    sourceText += "\"" + groupName + "\"";
            case 1:
            case 2:
                sourceText += " - " + from;
                break;
            case 3:
            case 4:
                sourceText = "来自" + sourceText;
                break;
           default:
            break;

        }
        return sourceText;
    }

}
