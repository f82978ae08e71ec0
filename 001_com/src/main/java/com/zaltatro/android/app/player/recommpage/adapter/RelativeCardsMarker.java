/*
 * Empty interface: it declares no methods or constants and extends nothing.
 */
package com.zaltatro.android.app.player.recommpage.adapter;

public interface RelativeCardsMarker {
}
