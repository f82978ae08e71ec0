/*
 * Maps a message-center entity to the notify class for its type, filling in a missing type from
 * the JSON body first. Each class parses its body while being constructed here. Types 110 and 154
 * yield null, and unknown types yield the unsupported-message placeholder.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生产酷群Notify消息实体类
 *
 */
public class NotifyEntityFactory {

    public static KuqunNotifyEntityBase create(MsgEntity entity) {
        // Callers must handle null both here and for types 110 and 154.
        if (entity == null) {
            return null;
        }
        // msgtype缺失时从消息体中读取
        if (entity.msgtype == 0) {
            try {
                JSONObject obj = new JSONObject(entity.message);
                // This writes the type back onto the caller's entity. If the body is not JSON or
                // has no "msgtype", it stays 0 and falls to the default case.
                entity.msgtype = obj.getInt("msgtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (entity.msgtype) {
            case 104://PLAYLIST_CHANGED(104,播放歌单变化通知)
                return new EntityPlaylistChanged(entity);
            case 106:
                return new EntityContriSuc(entity);
            case 107://APPLY_GROUP_RESULT（107,申请建群结果）
            // 152 shares the creation-result class with 107; likewise 159 reuses the report class,
            // where only 119 selects the severe text.
            case 152:
                return new EntityApplyGroupResult(entity);
            case 108://DISMISS（108,你的群被解散通知）
            case 109://KIC_GROUP（109,你被移出群通知）
                return new EntityExitGroup(entity);
            case 110:
            case 154:
                return null;
            case 111://DISMISS_FINAL（111,你的群被最终解散）
                return new EntityDissolve(entity);
            case 112://FREEZE_GROUP（112,群被冻结通知）
                return new EntityGroupFreeze(entity);
            case 113:
            case 114:
            case 122:
                return new EntityActiveUpgrade(entity);
            case 117://ROLE_CHANGE（117,角色变化，管理员/非管理员）
                return new EntityRoleChange(entity);
            case 119://SEVERE_REPORT（119,严重违规通知，关闭）
            case 159:
                return new EntityReportNotify(entity);
            case 156:
                return new EntityActLow(entity);
            case 160://REPORT_REPLY(160,举报回复)
                return new EntityReportReply(entity);
            // Only 120 reaches this class here, so its state is set to 2 rather than read from the
            // body.
            case 120://MODIFY_GROUP_NOTIFY（120，群资料审核通知）
                return new EntityModifyNotify(entity);
            case 121://GROPU_CHANGE(121,群资料修改通知)
                return new EntityChangeDetail(entity);
            case 150://NEW_APPLY_GROUP(150,建群申请比赛结果：进入下阶段)
                return new EntityApplyGroup(entity);
            case 151://NEW_APPLY_GROUP_RESULT（151,建群申请比赛结果：成功与否）
                return new EntityNewGroupResult(entity);
            case 153://MODIFY_GROUP_NOTIFY_V2（153，群资料审核通知升级）
                return new EntityModifyNotifyNew(entity);
            case 161:
                return new EntityInviteApplyGroup(entity);
            case 162:
                return new EntityApplyInviteGroupResult(entity);
            case 170: // 授权回复
                return new EntityLiveAuthReply(entity);
            case 254:
            case 255:
            case 256:
                // The type doubles as the share type: 256 song, 255 album, 254 playlist.
                return new KuqunShareNotice(entity, entity.msgtype);
            default:
                return new EntityNotSupport(entity);
        }
    }
}
