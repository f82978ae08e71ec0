/*
 * Six lifecycle callbacks for a task, covering start through completion plus pause, resume and
 * error, each taking one string.
 */
package com.zaltatro.common.event;

public abstract interface TaskCallback
{
  public abstract void onStart(String value);
  
  public abstract void onStop(String value);
  
  public abstract void onPause(String value);
  
  public abstract void onResume(String value);
  
  public abstract void onError(String value);
  
  public abstract void onComplete(String value);
}
