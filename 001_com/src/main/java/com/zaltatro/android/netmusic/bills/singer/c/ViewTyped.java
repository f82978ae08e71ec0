/*
 * Lets an item report an int code identifying its view type.
 */
package com.zaltatro.android.netmusic.bills.singer.c;

public interface ViewTyped {

    int getViewType();
}
