/*
 * Holds one attribute row of the backup list: a source tag from the ID constants (BACKUPLOCAL,
 * BACKUPCLOUD, USE_FLOW, USE_MUSIC_PACKAGE), an enabled switch, extra text and a flag, on top of
 * the type and text from BackupItemBean. The constructor is private, so rows come only from
 * AttrBackupBuilder, which gathers values through chained with-calls and passes them on in
 * build(). After that, only enabled and the inherited type can change.
 */
package com.zaltatro.android.musiccloud.bean;

public class AttrBackupBean extends BackupItemBean {

    private int source;
    private boolean enabled;
    private String extra;

    private boolean flag;

    private AttrBackupBean(int type, int source, String text, String extra, boolean enabled, boolean flag) {
        this.type = type;
        this.text = text;
        this.source = source;
        this.enabled = enabled;
        this.extra = extra;
        this.flag = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtra() {
        return extra;
    }

    @ID
    public int getSource() {
        return source;
    }

    public @interface ID {
        int BACKUPLOCAL = 1;
        int BACKUPCLOUD = 2;
        int USE_FLOW = 3;
        int USE_MUSIC_PACKAGE = 4;
    }

    public static final class AttrBackupBuilder {
        protected @BackupItem
        int type;
        protected String text;
        protected String extra;
        private @ID
        int source;
        private boolean enabled;
        private boolean flag;

        public AttrBackupBuilder() {
        }

        public AttrBackupBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public AttrBackupBuilder withSource(@ID int source) {
            this.source = source;
            return this;
        }

        public AttrBackupBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public AttrBackupBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AttrBackupBuilder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Values never given to the builder arrive as Java defaults: type and source are 0, which
         * match no BackupItem or ID constant, text and extra are null, and enabled and flag are
         * false.
         */
        public AttrBackupBean build() {
            return new AttrBackupBean(type, source, text, extra, enabled, flag);
        }
    }
}
