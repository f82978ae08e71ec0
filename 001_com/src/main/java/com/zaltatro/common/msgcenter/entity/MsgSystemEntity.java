package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

/**
 * A system, special or recommendation message, read from its JSON body: what it says, how a tap on
 * it jumps (jumpType 1 a web page, 2 a playlist, 3 an album, ...) and where its button leads.
 */
public class MsgSystemEntity extends MsgEntityBaseForUI {
    private static final long serialVersionUID = 1L;

    public int jumpType;
    public String title;
    public String content;
    public String logoUrl;
    public String imgUrl;
    public ButtonInfo button;
    public ExtraInfo extra;

    /** In the listen page's bubble a system message is the "recommend" item. */
    @Override
    public String getKey() {
        return "recommend";
    }

    /** The message's button: its text and the page, playlist (list, owner, special id) or album it opens. */
    public static class ButtonInfo implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String url;
        public int listId;
        public long listUserId;
        public int specialId;
    }

    /** The message's extra part: the id that tells a recommendation apart from one already held. */
    public static class ExtraInfo implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        public int id;
    }
}
