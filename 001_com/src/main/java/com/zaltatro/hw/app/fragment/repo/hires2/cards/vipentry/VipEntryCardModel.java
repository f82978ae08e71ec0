/*
 * Empty CardData marker for the entry card; it has no fields.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry;

import com.zaltatro.hw.app.support.multitypecard.CardData;

public class VipEntryCardModel implements CardData {
}
