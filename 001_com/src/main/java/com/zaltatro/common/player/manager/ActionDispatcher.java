/*
 * Turns state events into calls on a media-convert listener: type 1 calls onConvertStart, 2 calls
 * onConvertFinish, 3 calls onConvertProgress with both event arguments, and any other type is
 * ignored.
 */
package com.zaltatro.common.player.manager;

import android.os.RemoteException;

public class ActionDispatcher extends StateDispatcher<IMediaConvertStateListener> {
  @Override
  protected void dispatchToListener(IMediaConvertStateListener iMediaConvertStateListener, StateEvent stateEvent)
          throws RemoteException {
    switch (stateEvent.type) {

    case 1:
      iMediaConvertStateListener.onConvertStart();
      break;
    case 2:
      iMediaConvertStateListener.onConvertFinish();
      break;
    case 3:
      iMediaConvertStateListener.onConvertProgress(stateEvent.arg1, stateEvent.arg2);
      break;
    default:
      break;
    }
  }
}
