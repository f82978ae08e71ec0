/*
 * A row in the trash-can list, whose getItemType chooses the row's layout.
 */
package com.zaltatro.android.app.player.trashcan.adapter;

public interface TrashCanItem {
    int getItemType();
}
