package com.zaltatro.hw.app.ui.ids;

public class SequentialIds {

    /**
     * Consecutive identifiers, each one above the previous.
     */
    public static int baseId;

    public static int nextId = baseId + 1;

    public static int followingId = nextId + 1;
}
