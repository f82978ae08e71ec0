/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.zaltatro.common.entity.viperconfig;

public class HotSearchItem {
}
