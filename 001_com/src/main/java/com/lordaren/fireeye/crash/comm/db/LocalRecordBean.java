package com.lordaren.fireeye.crash.comm.db;

/**
 * A row of the crash module's local records (t_lr): a typed mark with the time, process and thread
 * that made it, and its data (e.g. the day's upload bytes, or the crash flag of type 1).
 */
public class LocalRecordBean {
    public long id = -1;
    public int type;
    public long recordTime;
    public String recordProcess;
    public String recordThread;
    public byte[] datas;
}
