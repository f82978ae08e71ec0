/*
 * Provides an abstract player base that stores three callback slots (prepared, completion and
 * error) for subclasses to fire, and leaves source setup and starting to subclasses. Through
 * setListeners, one object implementing CombinedListener can fill all three slots at once.
 */
package com.zaltatro.common.player.kgplayer;

public abstract class KgPlayerBase
{
  protected PreparedListener preparedListener;
  protected CompletionListener completionListener;
  protected ErrorListener errorListener;
  
  public void setCompletionListener(CompletionListener paramCompletionListener)
  {
    this.completionListener = paramCompletionListener;
  }
  
  public void setErrorListener(ErrorListener paramErrorListener)
  {
    this.errorListener = paramErrorListener;
  }
  
  /**
   * Puts the same object in all three slots and replaces any listeners set before; passing null
   * clears all three.
   */
  public void setListeners(CombinedListener paramCombinedListener)
  {
    setCompletionListener(paramCombinedListener);
    setPreparedListener(paramCombinedListener);
    setErrorListener(paramCombinedListener);
  }
  
  public void setPreparedListener(PreparedListener paramPreparedListener)
  {
    this.preparedListener = paramPreparedListener;
  }
  
  public abstract void setSource(String paramString1, String paramString2);
  
  public abstract void start();
  
  public static abstract interface CompletionListener
  {
    public abstract void onCompletion(KgPlayerBase paramKgPlayerBase);
  }
  
  public static abstract interface CombinedListener
    extends KgPlayerBase.CompletionListener, KgPlayerBase.ErrorListener, KgPlayerBase.PreparedListener
  {}
  
  public static abstract interface ErrorListener
  {
    /**
     * The listener gets the player plus two integer codes, which come from whichever subclass
     * reports the error.
     */
    public abstract void onError(KgPlayerBase paramKgPlayerBase, int paramInt1, int paramInt2);
  }
  
  protected static abstract interface PreparedListener
  {
    public abstract void onPrepared(KgPlayerBase paramKgPlayerBase);
  }
}
