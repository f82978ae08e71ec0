/*
 * Stateless marker card separating the album cards from the bill rows.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.title;

import com.zaltatro.hw.app.support.multitypecard.CardData;

public class SpacerCard implements CardData {
}
