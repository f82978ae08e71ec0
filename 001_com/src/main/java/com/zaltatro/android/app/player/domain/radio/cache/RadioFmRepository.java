package com.zaltatro.android.app.player.domain.radio.cache;

import android.util.Pair;

import com.zaltatro.android.app.player.domain.radio.RadioDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The fm list of the radio last played (its first item is the selected fm) and the selected
 * index, kept for the process so the same radio opens again without a request.
 */
public class RadioFmRepository {

    private static List<RadioDataSource.RadioFmItem> items;
    private static int selectedIndex;

    public static synchronized void save(List<RadioDataSource.RadioFmItem> fmItems, int index) {
        items = new ArrayList<>(fmItems);
        selectedIndex = index;
    }

    /** The saved list and index when it holds fmId, else null. */
    public static synchronized Pair<List<RadioDataSource.RadioFmItem>, Integer> load(int fmId) {
        if (items == null) {
            return null;
        }
        for (RadioDataSource.RadioFmItem item : items) {
            if (item != null && item.fmId == fmId) {
                return new Pair<>(new ArrayList<>(items), selectedIndex);
            }
        }
        return null;
    }
}
