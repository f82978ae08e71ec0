/*
 * Single-method callback that receives a boolean enabled state.
 */
package com.zaltatro.common.event;

public abstract interface ToggleListener
{
  public abstract void onToggled(boolean enabled);
}
