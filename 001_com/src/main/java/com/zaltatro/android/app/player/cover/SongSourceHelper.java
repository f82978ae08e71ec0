package com.zaltatro.android.app.player.cover;

/**
 * What the player's menu shows about where the playing song comes from.
 */
public class SongSourceHelper {

    private SongSourceHelper() {
    }

    /** One source block: a title, a line of text, an optional logo and a music package link. */
    public static class SourceInfo {
        private final String title;
        private final String content;
        private final boolean buttonVisible;
        private final Integer logoRes;
        private final String musicPkg;

        /**
         * @param logoRes drawable of the source logo, or null for none
         * @param musicPkg the music package the source button opens, or null
         */
        public SourceInfo(String title, String content, boolean buttonVisible, Integer logoRes, String musicPkg) {
            this.title = title;
            this.content = content;
            this.buttonVisible = buttonVisible;
            this.logoRes = logoRes;
            this.musicPkg = musicPkg;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isButtonVisible() {
            return buttonVisible;
        }

        public Integer getLogoRes() {
            return logoRes;
        }

        public String getMusicPkg() {
            return musicPkg;
        }
    }
}
