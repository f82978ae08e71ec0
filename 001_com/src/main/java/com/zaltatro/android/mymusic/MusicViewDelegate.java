/*
 * Base for view delegates that check readiness off the UI thread. initDelegate and resume make
 * sure a private looper thread and a WorkerHandler on it exist, then queue message 1. On that
 * thread, isReady() is checked and the answer is posted back to uiHandler as message 2 or 3, which
 * calls onReadyMessage or onNotReadyMessage. If AppFlags is enabled, onReady also runs on the
 * worker thread. pause quits the looper and drops both references, so the next resume starts a
 * fresh thread.
 */
package com.zaltatro.android.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.android.app.flags.AppFlags;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.MVSubFragmentBase;

public abstract class MusicViewDelegate implements MVSubFragmentBase.ViewDelegate
{
  protected DelegateFragment fragment;
  protected LooperThread musicThread;
  /**
   * Created with no Looper argument, so it is bound to the looper of the thread that constructs
   * the delegate, and the ready callbacks run there.
   */
  private Handler uiHandler = new Handler(){
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what){
        case 2:
          onReadyMessage();
          break;
        case 3:
          onNotReadyMessage();
          break;
        default:
          break;
      }
    }
  };
  private int status = 0;
  protected View view;
  protected WorkerHandler workerHandler;

  public MusicViewDelegate(DelegateFragment paramDelegateFragment)
  {
    fragment = paramDelegateFragment;
  }

  public void inflateView(int resID)
  {
      // Inflates with a null parent and needs the fragment to be attached to an activity at this
      // point.
      view = fragment.getActivity().getLayoutInflater().inflate(resID, null);
  }

  public View getView()
  {
    return view;
  }

  public View findViewById(int paramInt)
  {
    if(view != null){
      return view.findViewById(paramInt);
    }
    return null;
  }

  public void initDelegate(Bundle paramBundle)
  {
    musicThread = new LooperThread("base MusicViewDelegate");
    // onInit runs after the worker thread exists but before workerHandler is assigned.
    onInit();
    workerHandler = new WorkerHandler(getLooper());
    // Removing any pending check first keeps at most one readiness check queued.
    workerHandler.removeMessages(1);
    workerHandler.sendEmptyMessage(1);
  }

  public void resume()
  {
    // Rebuilds what pause cleared, so resume works both after pause and as a first start.
    if (musicThread == null)
      musicThread = new LooperThread("base MusicViewDelegate");
    if (workerHandler == null)
      workerHandler = new WorkerHandler(getLooper());
    workerHandler.removeMessages(1);
    workerHandler.sendEmptyMessage(1);
  }

  public void pause()
  {
    if (musicThread != null)
    {
      // Quitting the looper drops its pending messages; workerHandler is cleared because it is
      // tied to that dead looper.
      musicThread.quit();
      musicThread = null;
      workerHandler = null;
    }
  }

  protected Looper getLooper()
  {
    // Creates the thread on demand, so subclasses calling this before initDelegate still get a
    // running looper.
    if (musicThread == null)
      musicThread = new LooperThread("base MusicViewDelegate");
    return musicThread.getLooper();
  }

  protected abstract void onInit();

  protected abstract boolean isReady();

  protected abstract void onReady();

  protected abstract void onReadyMessage();

  protected abstract void onNotReadyMessage();

  private static class LooperThread
    implements Runnable
  {
    private Looper looper;
    private final Object lock = new Object();

    /**
     * The constructor blocks until run() has prepared the looper, so getLooper never returns null
     * afterwards; interrupts are ignored and the wait continues.
     */
    LooperThread(String paramString)
    {
      Thread localThread = new Thread(null, this, paramString);
      localThread.setPriority(5);
      localThread.start();
      // wait until the new thread has prepared its looper
      synchronized (lock)
      {
        while (looper == null)
          try
          {
            lock.wait();
          }
          catch (InterruptedException localInterruptedException)
          {
          }
      }
    }

    public Looper getLooper()
    {
      return looper;
    }

    @Override
    public void run()
    {
      synchronized (lock)
      {
        // The looper is prepared and published while holding the lock, so the constructor's wait
        // loop sees it before Looper.loop blocks this thread.
        Looper.prepare();
        looper = Looper.myLooper();
        lock.notifyAll();
      }
      Looper.loop();
    }

    public void quit()
    {
      looper.quit();
    }
  }

  protected class WorkerHandler extends Handler
  {
    public WorkerHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message message)
    {
      switch (message.what){
        case 1:
          if (isReady())
            uiHandler.sendEmptyMessage(2);
          else{
            uiHandler.sendEmptyMessage(3);
          }
          // onReady runs on the worker thread after the UI reply has been posted, so it can do
          // blocking work but must not touch views directly.
          if (AppFlags.isEnabled())
            onReady();
          break;
      }
    }
  }
}
