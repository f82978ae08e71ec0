package com.zaltatro.common.msgcenter.entity;

import java.io.Serializable;

/**
 * The karaoke part of a comment-centre message (types 601 to 607): the opus it is about, the
 * player who acted and, for comments, the comment itself.
 */
public class KtvMsgInfo implements Serializable {

    /** The player who acted on the opus. */
    public static class PlayerBase implements Serializable {
        private String nickname;
        private String headImg;
        private String authExplain;
        private int playerId;
        private int sex;
        private int star;
        private int fx;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setAuthExplain(String authExplain) {
            this.authExplain = authExplain;
        }

        public void setPlayerId(int playerId) {
            this.playerId = playerId;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public void setFx(int fx) {
            this.fx = fx;
        }
    }

    private PlayerBase playerBase;
    private String opusHash;
    private int msgType;
    private String alert;
    private String opusName;
    private String opusSinger;
    private long opusId;
    private int forwardOpusId;
    private String commentId;
    private int airTime;
    private String content;
    private int commentSource;
    private String replyContent;

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public void setPlayerBase(PlayerBase playerBase) {
        this.playerBase = playerBase;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public void setOpusSinger(String opusSinger) {
        this.opusSinger = opusSinger;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public void setForwardOpusId(int forwardOpusId) {
        this.forwardOpusId = forwardOpusId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setAirTime(int airTime) {
        this.airTime = airTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentSource(int commentSource) {
        this.commentSource = commentSource;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
