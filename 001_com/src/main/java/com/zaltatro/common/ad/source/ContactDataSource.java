package com.zaltatro.common.ad.source;

import com.zaltatro.common.ad.entity.AdItemData;

/**
 * The friends' news that the listen page's bubble shows.
 */
public class ContactDataSource {

    /** One piece of friends' news (the "contact" item): its title, text and icon. */
    public static class ContactItem extends AdItemData {
        private String title;
        private String content;
        private String iconUrl;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public String getKey() {
            return "contact";
        }
    }
}
