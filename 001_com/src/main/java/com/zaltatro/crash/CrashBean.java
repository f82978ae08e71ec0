package com.zaltatro.crash;

import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One crash report: the collectors append to its logs, the handlers read it back.
 */
public class CrashBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The stack and device lines, in the HTML line breaks of the report. */
    public StringBuilder crashLog = new StringBuilder();
    public String attachmentPath;
    public String tag;
    public String attachmentError;
    public StringBuilder notes = new StringBuilder();
    public String crashKey;
    public String pageInfo;
    public StringBuilder extraLog = new StringBuilder();
    /** 1005 a Java crash, 1006 a native one, 1007 a reported exception or message. */
    public int happenType;
    public long crashTime;
    public boolean hasReported;
    public int pid;
    public String processName;
    public int logEnabled;
    public int fileLogEnabled;
    public String packageName;
    public boolean isFirst;
    public int kanUser;
    public int kgliveUser;
    public String gitVersion;

    public CrashBean(int happenType) {
        this.happenType = happenType;
        this.crashTime = System.currentTimeMillis();
        this.gitVersion = DeviceInfoUtils.getGitVersion();
    }

    public void append(CharSequence text) {
        crashLog.append(text);
    }

    public void appendExtra(String text) {
        extraLog.append(text);
    }

    public boolean contains(String text) {
        return crashLog.indexOf(text) >= 0;
    }

    /** The dump's zip, named after the crash time so each crash gets its own. */
    public String getZipFileName() {
        return crashTime + ".zip";
    }

    public String getPostTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(crashTime));
    }

    /** The report as a page: each field on a line, then the crash log, the notes and the extra log. */
    public String toHtml() {
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("type: ").append(happenType).append("<br />");
        html.append("time: ").append(getPostTime()).append("<br />");
        html.append("process: ").append(processName).append(" pid: ").append(pid).append("<br />");
        html.append("page: ").append(pageInfo).append("<br />");
        html.append("key: ").append(crashKey).append("<br />");
        if (!TextUtils.isEmpty(tag)) {
            html.append("tag: ").append(tag).append("<br />");
        }
        html.append(crashLog).append("<br />");
        if (notes.length() > 0) {
            html.append("notes: ").append(notes).append("<br />");
        }
        html.append(extraLog.toString().replace("\n", "<br />"));
        if (!TextUtils.isEmpty(attachmentError)) {
            html.append(attachmentError);
        }
        return html.append("</body></html>").toString();
    }
}
