package com.zaltatro.android.musiczone;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A report of a playlist (or other target) to the service, sent through UserStatusRequester:
 * the target's type and id ("userId-listId-playType" for a playlist), its name, the reporter,
 * the reason chosen, and the playlist's owner and own id.
 */
public class ReportRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The kind of target (2: a playlist) */
    public int type;
    /** The target's id */
    public String key;
    /** The target's name */
    public String title;
    /** The reporting user */
    public long userId;
    /** The reason chosen (0 until one is picked) */
    public int reportType;
    /** The playlist owner's user id (op_user_id) */
    public long listUserId;
    /** The playlist's own id (special_id) */
    public int createListId;
    /** The reason written out, for the "other reason" choice */
    public String content;

    /** The request's query parameters; names of fields left empty are left out. */
    public Hashtable<String, String> toParams() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", String.valueOf(type));
        if (key != null) {
            params.put("key", key);
        }
        if (title != null) {
            params.put("title", title);
        }
        params.put("userid", String.valueOf(userId));
        params.put("reason", String.valueOf(reportType));
        params.put("op_user_id", String.valueOf(listUserId));
        params.put("special_id", String.valueOf(createListId));
        if (content != null) {
            params.put("content", content);
        }
        return params;
    }
}
