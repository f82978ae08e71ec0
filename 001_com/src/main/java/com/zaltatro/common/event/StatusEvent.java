/*
 * Pairs an int code with an enabled flag that starts false and changes only through setEnabled.
 */
package com.zaltatro.common.event;

public class StatusEvent
{
  private int code;
  private boolean enabled;
  
  public StatusEvent(int code)
  {
    this.code = code;
    this.enabled = false;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
