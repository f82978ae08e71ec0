package com.zaltatro.framework.avatar.protocol;

/**
 * The singer picture that the avatar service answers for a song at one requested size: its url
 * and the size it comes in (as text, the way it goes into the cached file's path). Both stay null
 * when the service answered nothing.
 */
public class AvatarInfo {

    private String url;
    private String size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
