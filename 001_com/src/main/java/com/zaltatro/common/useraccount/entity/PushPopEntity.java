package com.zaltatro.common.useraccount.entity;

/**
 * Parts of the push pop-up's answer. Gson maps by field name, so the fields keep the JSON keys.
 */
public class PushPopEntity {

    /** One key/value entry of the pop-up's "contents" (a title image, a cover, a song name, a button). */
    public static class ContentItem {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
