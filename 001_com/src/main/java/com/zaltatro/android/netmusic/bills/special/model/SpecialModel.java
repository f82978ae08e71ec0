package com.zaltatro.android.netmusic.bills.special.model;

/**
 * A playlist's data. The old playlist page declares one and reads nothing of it.
 */
public class SpecialModel {
}
