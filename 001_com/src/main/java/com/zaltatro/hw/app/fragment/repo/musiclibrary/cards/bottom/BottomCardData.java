/*
 * Carries no fields, so it only marks that a card is present.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom;

import com.zaltatro.hw.app.support.multitypecard.CardData;

public class BottomCardData implements CardData {

}
