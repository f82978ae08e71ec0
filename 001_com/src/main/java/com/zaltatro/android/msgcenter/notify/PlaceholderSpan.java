/*
 * Declares an empty class with no fields, methods or state.
 */
package com.zaltatro.android.msgcenter.notify;

public class PlaceholderSpan {
}
