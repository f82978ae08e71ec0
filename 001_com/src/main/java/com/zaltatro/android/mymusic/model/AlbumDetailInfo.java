/*
 * Holds the album-detail response: a status, an error code and a list of album records, each with
 * cover, author, publisher, grade and language fields.
 */
package com.zaltatro.android.mymusic.model;

import java.util.List;

public class AlbumDetailInfo {
    public List<Data> data;
    public int error_code;
    public int status;

    public static class Data {
        public int album_id;
        public String album_name;
        public String author_name;
        /**
         * Marked transient, so Java serialization leaves it out.
         */
        public transient List<AuthorInfo> authors;
        public String cover;
        public int exclusive;
        public float grade;
        public int grade_count;
        public int heat;
        public String intro;
        public int is_publish;
        public String language;
        public int language_id;
        public int old_hide;
        public int privilege;
        public String publish_company;
        public String publish_date;
        public int quality;
        public String sizable_cover;
        public String type;

        /**
         * Maps language_id 1 to 4 to Chinese, English, Japanese and Korean labels written in
         * Chinese. Any other id, including the default 0, gives the label for "other".
         */
        public String getLanguageString() {
            switch (this.language_id) {
                case 1:
                    return "华语";
                case 2:
                    return "英语";
                case 3:
                    return "日语";
                case 4:
                    return "韩语";
                default:
                    return "其他";
            }
        }
    }
}
