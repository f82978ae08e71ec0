package com.zaltatro.android.mymusic.model;

/**
 * A singer (author) of an album: id and name.
 */
public class AuthorInfo {

    public int authorId;
    public String authorName;

    public AuthorInfo(int authorId, String authorName) {
        this.authorId = authorId;
        this.authorName = authorName;
    }
}
