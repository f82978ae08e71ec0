/*
 * Turns a raw MsgEntity and its parsed JSON into a MsgCommentEntity. Problems are recorded as an
 * errorType code instead of being thrown, so callers decide whether to keep or drop the result.
 * parseSimple handles unknown business types, parseComment handles music comments, and parseKtv
 * handles ktv messages. The type and account lookups sort their public static arrays in place
 * before each binary search.
 */
package com.zaltatro.android.msgcenter.presenter;

import android.text.TextUtils;

import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.entity.KtvMsgInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgParserHelper {
    /**
     * KTV_MSG_TYPES is exactly the union of FORWARD_MSG_TYPES and COMMENT_MSG_TYPES; these arrays
     * are public and mutable, and the lookup methods sort them in place on every call.
     */
    public static final int[] KTV_MSG_TYPES = new int[]{601, 603, 604, 605, 607};
    public static final int[] FORWARD_MSG_TYPES = new int[]{603, 605};
    public static final int[] COMMENT_MSG_TYPES = new int[]{601, 604, 607};

    /**
     * An entity whose code appears here counts as displayable in isDisplayable.
     */
    public static final String[] BLOCKED_ACCOUNTS = new String[]{"fc4be23b4e972707f36b8a828a93ba8a", "94f1792ced1df89aa68a7939eaf2efca",
            "db3664c219a6e350b00ab08d7f723a79", "ca53b96fe5a1d9c22d71c8f522ef7c4f",
            "ca13e713e1fa5d23554a162606b0f721", "5e89f46253bd219bb39c08a37d28ce15", "137f95631b6c93ca635718c0aaa86845",
            "kugouaccount", "kugouaccountlike",
            "5f66f4966c3fc622ac4b8bee77a546fb"};

    /**
     * Reads no JSON; the entity carries only what the MsgEntity constructor copies and always has
     * errorType 1.
     */
    public static MsgCommentEntity parseSimple(MsgEntity msgEntity) {
        MsgCommentEntity commentEntity = new MsgCommentEntity(msgEntity);
        commentEntity.errorType = 1;
        return commentEntity;
    }


    /**
     * Each failing check assigns errorType and replaces any earlier value, so the last check that
     * fails decides the code. For example, user_id "12x" sets 32, but opt_type "3" then sets 2 and
     * returns early, so the entity ends with 2 and none of the later fields are filled.
     */
    public static MsgCommentEntity parseComment(MsgEntity msgEntity, JSONObject jsonObject) throws JSONException {
        MsgCommentEntity bzmusicEntity = new MsgCommentEntity(msgEntity);
        String userId = jsonObject.optString("user_id");
        if (!TextUtils.isEmpty(userId)) {
            try {
                bzmusicEntity.userId = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                bzmusicEntity.errorType = 32;
            }
        }

        if (!MsgFilter.isMsgTypeLegal(bzmusicEntity.msgtype)) {
            bzmusicEntity.errorType = 8;
        }

        bzmusicEntity.userPic = jsonObject.optString("user_pic");
        bzmusicEntity.userName = jsonObject.optString("user_name");
        bzmusicEntity.originContent = jsonObject.optString("origin_content");
        bzmusicEntity.objectId = jsonObject.optString("object_id");
        bzmusicEntity.objectName = jsonObject.optString("object_name");
        bzmusicEntity.time = jsonObject.optString("time");
        bzmusicEntity.code = jsonObject.optString("code");
        bzmusicEntity.optType = jsonObject.optString("opt_type", "0");
        try {
            // Integer.decode also accepts hex and octal forms, so "0x2" is read as 2 and passes,
            // while "3", "-1" and "" take the error path and return early.
            switch (Integer.decode(bzmusicEntity.optType)) {
                case 1:
                case 2:
                    bzmusicEntity.setPosition(Integer.decode(bzmusicEntity.optType));
                    break;
                default:
                    bzmusicEntity.errorType = 2;
                    return bzmusicEntity;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            bzmusicEntity.errorType = 2;
            return bzmusicEntity;
        }
        bzmusicEntity.alert = jsonObject.optString("alert");
        bzmusicEntity.commentId = jsonObject.optLong("comment_id");
        bzmusicEntity.mvHash = jsonObject.optString("mvhash");
        bzmusicEntity.replyParams = jsonObject.optString("reply_params", "");
        bzmusicEntity.oneCommentParams = jsonObject.optString("getonecomment_params", "");
        bzmusicEntity.allCommentParams = jsonObject.optString("getallcomment_params", "");
        bzmusicEntity.albumPic = jsonObject.optString("album_pic");
        bzmusicEntity.objectHash = jsonObject.optString("object_hash");
        bzmusicEntity.tid = jsonObject.optString("tid");
        bzmusicEntity.objectPic = jsonObject.optString("object_pic");
        JSONObject openMethodJo = jsonObject.optJSONObject("open_method");
        if (openMethodJo != null) {
            JSONObject common = openMethodJo.optJSONObject("common");
            if (common != null) {
                bzmusicEntity.url = common.optString("url");
                bzmusicEntity.title = common.optString("title");
                bzmusicEntity.method = common.optString("method");
                bzmusicEntity.theme = common.optInt("theme", 0);
            }
        }
        // Because of the early return above, optType here is always 1 or 2, so the mcomment2
        // branch always parses musicZoneBean; other tags parse dynamicParam with the entity's tid.
        if (jsonObject.has("msginfo")) {
            if ("mcomment2".equals(bzmusicEntity.tag)) {
                switch (Integer.decode(bzmusicEntity.optType)) {
                    case 1:
                    case 2:
                        bzmusicEntity.musicZoneBean = MusicZoneMsgCenterBean.parseJson(jsonObject.optJSONObject("msginfo").toString());
                        break;
                    default:
                        break;
                }
            } else {
                bzmusicEntity.dynamicParam = DynamicParam.parseJson(jsonObject.optJSONObject("msginfo"), bzmusicEntity.tid);
            }
        }
        JSONObject jsonButtonsShow = jsonObject.optJSONObject("buttons_show");
        if (jsonButtonsShow != null) {
            // When buttons_show is present without a reply key, replyButton becomes 1; when
            // buttons_show is absent, the field keeps its constructor value.
            bzmusicEntity.replyButton = jsonButtonsShow.optInt("reply", 1);
        }
        bzmusicEntity.notice = jsonObject.optString("notice", "");
        if (!isDisplayable(bzmusicEntity)) {
            bzmusicEntity.errorType = 16;
        }

        return bzmusicEntity;
    }

    // Listed account codes, or entries that carry both an open url and a title
    public static boolean isDisplayable(MsgCommentEntity entity) {
        // binarySearch needs ascending order, so the array is sorted before every search.
        // entity.code comes from optString, so it is a string and never null.
        Arrays.sort(BLOCKED_ACCOUNTS);
        return (Arrays.binarySearch(BLOCKED_ACCOUNTS, entity.code) >= 0)
                ||
                (!TextUtils.isEmpty(entity.url) && !TextUtils.isEmpty(entity.title));
    }

    public static boolean isKtvMsgType(int type) {
        Arrays.sort(KTV_MSG_TYPES);
        return Arrays.binarySearch(KTV_MSG_TYPES, type) >= 0;
    }

    public static boolean isCommentMsgType(int type) {
        Arrays.sort(COMMENT_MSG_TYPES);
        return Arrays.binarySearch(COMMENT_MSG_TYPES, type) >= 0;
    }

    public static boolean isForwardMsgType(int type) {
        Arrays.sort(FORWARD_MSG_TYPES);
        return Arrays.binarySearch(FORWARD_MSG_TYPES, type) >= 0;
    }

    /**
     * Types outside KTV_MSG_TYPES, or types MsgFilter rejects, get a fresh entity with errorType 4
     * and no JSON fields. The msgType stored in msgInfo comes from the JSON, not from msgE.
     */
    public static MsgCommentEntity parseKtv(MsgEntity msgE, JSONObject jsonObject) throws JSONException {
        if (!isKtvMsgType(msgE.msgtype) || !MsgFilter.isMsgTypeLegal(msgE.msgtype)) {
            MsgCommentEntity commentEntity = new MsgCommentEntity(msgE);
            commentEntity.errorType = 4;
            return commentEntity;
        } else {
            if (msgE.msgtype == 604 && DebugLog.isDebug) {
                DebugLog.error("parselog MSGparserHelper", "parserKTV_bztype --- jsonObj:" + jsonObject);
            }
        }
        MsgCommentEntity entity = new MsgCommentEntity(msgE);
        KtvMsgInfo msgInfo = new KtvMsgInfo();
        KtvMsgInfo.PlayerBase playerBase = new KtvMsgInfo.PlayerBase();
        msgInfo.setPlayerBase(playerBase);
        entity.ktvMsgInfo = msgInfo;
        JSONObject playerBaseJo = jsonObject.optJSONObject("playerBase");
        if (playerBaseJo != null) {
            playerBase.setNickname(playerBaseJo.optString("nickname"));
            playerBase.setHeadImg(playerBaseJo.optString("headImg"));
            playerBase.setAuthExplain(playerBaseJo.optString("authExplain"));
            playerBase.setPlayerId(playerBaseJo.optInt("playerId"));
            playerBase.setSex(playerBaseJo.optInt("sex"));
            playerBase.setStar(playerBaseJo.optInt("isStar"));
            playerBase.setFx(playerBaseJo.optInt("isFx"));
        }
        msgInfo.setOpusHash(jsonObject.optString("opusHash"));
        msgInfo.setMsgType(jsonObject.optInt("msgtype"));
        msgInfo.setAlert(jsonObject.optString("alert"));
        msgInfo.setOpusName(jsonObject.optString("opusName"));
        msgInfo.setOpusSinger(jsonObject.optString("opusSinger"));
        msgInfo.setOpusId(jsonObject.optLong("opusId"));
        entity.albumPic = jsonObject.optString("album_pic");
        entity.objectHash = jsonObject.optString("object_hash");
        // Extra fields depend on type: 603 adds forwardOpusId, 601 and 607 add comment fields, and
        // 607 also adds replycontent. Types 604 and 605 get only the common fields above.
        if (603 == msgE.msgtype) {
            msgInfo.setForwardOpusId(jsonObject.optInt("forwardOpusId"));
        } else if (601 == msgE.msgtype || 607 == msgE.msgtype) {
            msgInfo.setCommentId(jsonObject.optString("commentId"));
            msgInfo.setAirTime(jsonObject.optInt("airTime"));
            msgInfo.setContent(jsonObject.optString("content"));
            msgInfo.setCommentSource(jsonObject.optInt("commentSource"));
            if (607 == msgE.msgtype) {
                msgInfo.setReplyContent(jsonObject.optString("replycontent"));
            }
        }

        return entity;
    }
}
