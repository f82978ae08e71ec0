/*
 * Plain holder for a status code plus album and style lists, both initialised empty.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.ArrayList;
import java.util.List;

public class HiResEntity {
    public int status = 0;
    public List<HifiAlbum> albums = new ArrayList<>();
    public List<HiResStyle> styles = new ArrayList<>();
}
