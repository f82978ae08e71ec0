/*
 * Immutable pair of an integer id and a display name, both fixed at construction.
 */
package com.zaltatro.hw.app.fragment.record.model;

public class QualityItem {
    private final int id;
    private final String name;

    public QualityItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public int getId() { return id; }
    public String getName() { return name; }
}
