/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.zaltatro.android.netmusic.bills.special.superior.event;

public class SpecialPlaceholderEvent {

}
