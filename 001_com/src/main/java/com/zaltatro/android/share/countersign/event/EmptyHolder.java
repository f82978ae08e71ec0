/*
 * Declares a class with no members; instances carry no data.
 */
package com.zaltatro.android.share.countersign.event;

public class EmptyHolder {
}
