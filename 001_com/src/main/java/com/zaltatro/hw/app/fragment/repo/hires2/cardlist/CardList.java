/*
 * Immutable holder for the ordered cards of one screen load, keeping the given list without
 * copying it.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cardlist;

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
