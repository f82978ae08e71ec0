/*
 * Declares an empty class whose instances carry no data at all.
 */
package com.zaltatro.android.userCenter.newest.event;

public class PlaceholderHolder {
}
