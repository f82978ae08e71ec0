package com.zaltatro.framework.netmusic.channel.model;

/**
 * A class (category) of radio channels: its id and name, where the list came from, and how many
 * classes and channels the server counted.
 */
public class RadioChannel {

    private int classId;
    private String className;
    private String source;
    private int classCount;
    private int channelCount;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
