/*
 * Title row in the backup list, holding type, text and an enabled flag. The constructor is
 * private, so rows are made only through BackupTitleBuilder, whose chained with-calls collect the
 * values that build() passes on.
 */
package com.zaltatro.android.musiccloud.bean;

public class BackupTitleItem extends BackupItemBean {

    private boolean enabled;

    private BackupTitleItem(int type, String text, boolean enabled) {
        this.text = text;
        this.type = type;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class BackupTitleBuilder {
        protected @BackupItem
        int type;
        protected String text;
        protected boolean enabled;

        public BackupTitleBuilder() {
        }

        public BackupTitleBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public BackupTitleBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public BackupTitleBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Unset builder values pass through as defaults: type 0, which is none of the BackupItem
         * constants, text null and enabled false.
         */
        public BackupTitleItem build() {
            return new BackupTitleItem(type, text, enabled);
        }
    }
}
