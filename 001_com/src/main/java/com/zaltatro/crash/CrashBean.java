package com.zaltatro.crash;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class CrashBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int crashLog;
    public String attachmentPath;
    public String tag;
    public int attachmentError;
    public int notes;
    public String crashKey;
    public int pageInfo;
    public int extraLog;
    public int happenType;
    public long crashTime;
    public boolean hasReported;
    public int pid;
    public String processName;
    public int logEnabled;
    public int fileLogEnabled;
    public String dmpPath;
    public String packageName;
    public int crashType;
    public boolean isFirst;
    public int kanUser;
    public int kgliveUser;
    public int gitVersion;

    public CrashBean(int crashType) {
        this.crashType = crashType;
        this.crashTime = System.currentTimeMillis();
    }

    /** The dump's zip, named after the crash time so each crash gets its own. */
    public String getZipFileName() {
        return crashTime + ".zip";
    }

    public long getPostTime() {
        return crashTime;
    }
}
