/*
 * One element of the answer's data list, holding the albums and authors for the song at the same
 * position in the request.
 */
package com.zaltatro.common.musicimg.model;

import com.zaltatro.common.base.INoProguard;

import java.util.List;

/**
 * 服务端返回的具体数据内容
 */
public class Content implements INoProguard {
    private List<Album> album;
    private List<Author> author;

    public List<Album> getAlbum() {
        return album;
    }

    public List<Author> getAuthor() {
        return author;
    }

}
