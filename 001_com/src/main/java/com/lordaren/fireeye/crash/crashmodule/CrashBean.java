package com.lordaren.fireeye.crash.crashmodule;

/**
 * The summary columns of a stored crash (t_cr), read without its marshalled detail.
 */
public class CrashBean {
    public long id = -1;
    public long exceptionTime;
    public String stackHash;
    public boolean isUploaded;
    public boolean isMerged;
    public int uploadCount;
}
