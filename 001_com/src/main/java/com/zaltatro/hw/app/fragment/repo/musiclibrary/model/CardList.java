/*
 * Holds the ordered cards that a successful library load publishes for the fragment's adapter.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.model;

import com.zaltatro.hw.app.support.multitypecard.CardData;

import java.util.List;

public class CardList {

    private final List<CardData> cards;

    public CardList(List<CardData> cards) {
        this.cards = cards;
    }

    public List<CardData> getCards() {
        return cards;
    }
}
