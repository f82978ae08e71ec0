package com.zaltatro.android.musiccircle.event;

/** A user's sex, name or picture changed; the feed of pageType takes them over. */
public class MusicZoneUserChangeEvent {
    public User user;
    public int pageType;

    public static class User {
        private final long userId;
        private final int sex;
        private final String userName;
        private final String userPic;

        public User(long userId, int sex, String userName, String userPic) {
            this.userId = userId;
            this.sex = sex;
            this.userName = userName;
            this.userPic = userPic;
        }

        public long getUserId() {
            return userId;
        }

        public int getSex() {
            return sex;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPic() {
            return userPic;
        }
    }
}
