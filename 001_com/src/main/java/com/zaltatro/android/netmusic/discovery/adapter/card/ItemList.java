/*
 * A list of items with a count this class never syncs to its size.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import java.util.ArrayList;

public class ItemList<T> {
    public ArrayList<T> items = new ArrayList<T>();
    public int count;
}
