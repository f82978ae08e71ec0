package com.zaltatro.common.msgcenter.entity;

import java.io.Serializable;

/**
 * The author of a KTV message in the message center, with the user who wrote it.
 */
public class MsgAuthor implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    /**
     * The writing user, as the reply box names them.
     */
    public static class User implements Serializable {

        private static final long serialVersionUID = 1L;

        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}
