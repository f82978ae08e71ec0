/*
 * Card data for the multi-type card list, carrying a title and a list of recommended song
 * entities.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song;

import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;

import java.util.ArrayList;
import java.util.List;

public class SongCardData implements CardData {

    private String title;
    private List<ViperRecommSingleEntity> songs;

    public SongCardData(String title, List<ViperRecommSingleEntity> songs) {
        this.title = title;
        this.songs = songs;
    }

    /**
     * If the constructor received a null list, the first call replaces it with an empty list and
     * stores it, so callers can iterate without a null check.
     */
    public List<ViperRecommSingleEntity> getSongs() {
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    public String getTitle() {
        return title;
    }
}
