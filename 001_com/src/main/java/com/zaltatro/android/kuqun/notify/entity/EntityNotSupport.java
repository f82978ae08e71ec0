/*
 * Placeholder for unknown message types: it reads nothing from the body, reports group and extra
 * id 0, and its buildMessage returns a fixed ask-to-upgrade line.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

/**
 * 当前版本不支持的消息类型
 *
 */
public class EntityNotSupport extends KuqunNotifyEntityBase {


    public EntityNotSupport(MsgEntity messageEntity) {
        super(messageEntity);
    }

    @Override
    public String[] buildMessage() {
        return new String[]{"当前版本暂不支持此消息，请升级后查看。"};
    }

    @Override
    protected void parseBody(String body) {

    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public long getExtraId() {
        return 0;
    }
}
