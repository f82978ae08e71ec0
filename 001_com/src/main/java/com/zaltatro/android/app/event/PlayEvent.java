package com.zaltatro.android.app.event;

/**
 * A web page started one song (WebPlaybackHelper.handleSingleSong): the id, type, name, image and singer
 * the page sent, and its exclusive type and source.
 */
public class PlayEvent {

    private int id;
    private String type;
    private String name;
    private String img;
    private String singerName;
    private int exclusiveType;
    private int exclusiveFrom;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setExclusiveType(int exclusiveType) {
        this.exclusiveType = exclusiveType;
    }

    public void setExclusiveFrom(int exclusiveFrom) {
        this.exclusiveFrom = exclusiveFrom;
    }
}
