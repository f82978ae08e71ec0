/*
 * Card with a title and a list of KGMusic songs, both public fields.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

public class RecommendSongCardEntity {
    public String title;
    public List<KGMusic> songs;
}
