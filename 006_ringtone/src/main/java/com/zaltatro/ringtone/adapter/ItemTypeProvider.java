package com.zaltatro.ringtone.adapter;

/**
 * Lets a ringtone list show rows of several layouts. Item types run from 0 to getTypeCount() - 1;
 * the adapters keep one more type for their footer row.
 */
public interface ItemTypeProvider<T> {
    int getTypeCount();

    int getItemType(int position, T item);

    /** Layout of rows of the given type (or position, for adapters that pass the position). */
    int getLayoutId(int typeOrPosition, T item);
}
