package com.zaltatro.hw.app.fragment.repo.adapter;

/**
 * A cell of a recommendation row that holds media (images or a player) and gives it up when the
 * row is recycled; the cell's view carries it as its tag.
 */
public interface RecyclableCell {
    void recycle();
}
