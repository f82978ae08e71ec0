/*
 * Empty class with no members, state or behavior.
 */
package com.zaltatro.android.app.player.domain.func.dialog;

public class FuncPlaceholder {

}
