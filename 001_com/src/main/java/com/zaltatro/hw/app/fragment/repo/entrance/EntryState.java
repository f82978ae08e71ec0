/*
 * Holds the immutable values that ActivityEntryPresenter pushes to its observers. Each factory
 * builds one with a fixed type code, and only withLabel and withLink carry strings.
 */
package com.zaltatro.hw.app.fragment.repo.entrance;

public class EntryState {

    /**
     * The codes are 0 empty, 1 withLabel, 2 withLink, 3 loading, 4 hidden, 5 visible, 6 refreshing
     * and 7 idle. Observers compare against these numbers, so they must stay distinct.
     */
    public final int type;
    public final String label;
    public final String link;

    /**
     * Private, so instances come only from the factories below.
     */
    private EntryState(int type, String label, String link) {
        this.type = type;
        this.label = label;
        this.link = link;
    }

    public static EntryState empty() {
        return new EntryState(0, null, null);
    }

    public static EntryState withLabel(String label, String link) {
        return new EntryState(1, label, link);
    }

    public static EntryState withLink(String link) {
        return new EntryState(2, null, link);
    }

    public static EntryState loading() {
        return new EntryState(3, null, null);
    }

    public static EntryState hidden() {
        return new EntryState(4, null, null);
    }

    public static EntryState visible() {
        return new EntryState(5, null, null);
    }

    public static EntryState refreshing() {
        return new EntryState(6, null, null);
    }

    public static EntryState idle() {
        return new EntryState(7, null, null);
    }
}
