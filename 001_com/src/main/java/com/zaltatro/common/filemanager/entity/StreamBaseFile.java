package com.zaltatro.common.filemanager.entity;

/**
 * A file as the download engine holds it for the player core: the core's stream base of its data
 * (the accompaniment a recording is merged with), 0 when the engine holds none.
 */
public class StreamBaseFile {

    private final String path;
    private final long streamBaseAccompany;

    public StreamBaseFile(String path, long streamBaseAccompany) {
        this.path = path;
        this.streamBaseAccompany = streamBaseAccompany;
    }

    public String getPath() {
        return path;
    }

    /** True when the engine holds a stream base of the file. */
    public boolean isAvailable() {
        return streamBaseAccompany != 0;
    }

    public long getStreamBaseAccompany() {
        return streamBaseAccompany;
    }
}
