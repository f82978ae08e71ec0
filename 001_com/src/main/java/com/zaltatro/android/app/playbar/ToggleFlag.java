/*
 * Mutable boolean holder whose public field callers change in place.
 */
package com.zaltatro.android.app.playbar;

public class ToggleFlag
{
  public boolean active;
  
  public ToggleFlag(boolean paramBoolean)
  {
    this.active = paramBoolean;
  }
}
