/*
 * Base for the group push messages. The constructor parses the raw body at once, and subclasses
 * turn the parsed fields into message lines. Group info and a friend bound later through
 * setGroupInfo and setFriend supply the names in those lines. getDisplayText rebuilds the lines on
 * each call, so text read after binding shows the real names.
 */
package com.zaltatro.android.kuqun.notify.entity;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.entity.GroupInfoItem;
import com.zaltatro.common.msgcenter.entity.InfoBindable;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.FriendBindable;
import com.zaltatro.common.userinfo.entity.FriendEntity;

/**
 * 酷群推送消息实体基类
 *
 */
public abstract class KuqunNotifyEntityBase extends MsgEntityBaseForUI implements InfoBindable, FriendBindable {

    protected FriendEntity friend;
    protected GroupInfoItem groupInfo;

    public KuqunNotifyEntityBase(MsgEntity messageEntity) {
        super(messageEntity);
        // This runs before subclass field initializers and before a subclass constructor assigns
        // its own arguments. A field that parseBody sets must therefore have no initializer, or
        // the initializer overwrites the parsed value.
        parseBody(message);
    }

    protected abstract void parseBody(String body);

    public abstract String[] buildMessage();

    /**
     * Returns the first built line, or "" when buildMessage gives null, an empty array or a null
     * first element.
     */
    public String getDisplayText() {
        String texts[] = buildMessage();
        if (texts != null && texts.length > 0 && texts[0] != null) {
            return texts[0];
        }
        return "";
    }

    @Override
    public void setGroupInfo(GroupInfoItem item) {
        this.groupInfo = item;
    }

    @Override
    public boolean isGroupInfoMissing() {
        return groupInfo == null;
    }

    @Override
    public abstract int getGroupId();

    @Override
    public void setFriend(FriendEntity friend) {
        this.friend = friend;
    }

    @Override
    public boolean isFriendMissing() {
        return friend == null;
    }

    @Override
    public abstract long getExtraId();

    /**
     * Without a bound nickname this is the extra id as text, for example "0" for types that return
     * 0.
     */
    public String getDisplayName() {
        if (friend != null && !TextUtils.isEmpty(friend.getNickName())) {
            return friend.getNickName();
        } else {
            return String.valueOf(this.getExtraId());
        }
    }

    /**
     * Same fallback for groups: id 123 with no bound name gives "123".
     */
    public String getGroupName() {
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
            return groupInfo.name;
        } else {
            return String.valueOf(getGroupId());
        }
    }

    /**
     * Holds a label text and a highlight flag; being abstract, it is created as an anonymous
     * subclass.
     */
    public static abstract class Label {
        private String text;
        private boolean highlight;

        public Label(String text, boolean highlight) {
            this.text = text;
            this.highlight = highlight;
        }
    }
}
