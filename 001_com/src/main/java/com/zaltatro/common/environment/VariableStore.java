/*
 * Gives the app one shared, typed key-value store that reads only from an in-process
 * LocalVariableService. It writes to that store and also, once one is attached, to a second
 * GlobalVariable reached through remote calls. Getters turn a missing or mistyped entry into the
 * caller's default, null or an empty array instead of an exception. Parcelable values travel
 * inside a Bundle whose entry is named after the decimal key. setRemoteService merges the two
 * stores when their sizes differ and then notifies the registered ChangeListeners.
 */
package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

public class VariableStore
{
  /**
   * volatile so the double-checked locking in getInstance cannot hand out a partly built instance.
   */
  private static volatile VariableStore instance;
  private ArrayList<ChangeListener> listeners = new ArrayList();
  private GlobalVariable localService = new LocalVariableService();
  /**
   * Null until setRemoteService is called, and reset to null when a write finds the remote side
   * dead. Reads never consult it.
   */
  private GlobalVariable remoteService;

  private VariableStore()
  {
  }

  public static VariableStore getInstance()
  {
    if (instance == null)
      synchronized (VariableStore.class)
      {
        if (instance == null)
          instance = new VariableStore();
      }
    return instance;
  }

  public void addListener(ChangeListener listener)
  {
    synchronized (this.listeners)
    {
      // Registering the same listener twice has no effect, so each listener is notified once per
      // setRemoteService.
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
      return;
    }
  }

  public boolean getBoolean(int key, boolean defaultValue)
  {
    try
    {
      // A missing key surfaces as NullPointerException and a mistyped one as ClassCastException.
      // Both land in the catch and give defaultValue.
      return this.localService.getBoolean(key);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public FxUserInfoEntity getFxUserInfoEntity(int key, FxUserInfoEntity defaultValue)
  {
    try
    {
      // Only a ClassCastException from this cast falls back to defaultValue. A missing key makes
      // getParcelable return null, and that null is returned as is.
      return (FxUserInfoEntity)getParcelable(key);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public int getInt(int key, int defaultValue)
  {
    try
    {
      return this.localService.getInt(key);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public long getLong(int key, long defaultValue)
  {
    try
    {
      return this.localService.getLong(key);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public LyricData getLyricData(int key)
  {
    try
    {
      return (LyricData)getParcelable(key);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Parcelable getParcelable(int key)
  {
    try
    {
      new Bundle();
      Bundle bundle = this.localService.getBundle(key);
      // Setting the class loader lets the bundle unpack the app's own Parcelable classes. A
      // missing key gives a null bundle, whose NullPointerException is caught and turned into
      // null.
      bundle.setClassLoader(getClass().getClassLoader());
      // The entry name is the decimal key, so key 12 is looked up as "12", matching putParcelable.
      Parcelable parcelable = bundle.getParcelable("" + key);
      return parcelable == null ? null : parcelable;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Parcelable[] getParcelableArray(int key)
  {
    try
    {
      new Bundle();
      Bundle bundle = this.localService.getBundle(key);
      bundle.setClassLoader(getClass().getClassLoader());
      Parcelable[] parcelables = bundle.getParcelableArray("" + key);
      if (parcelables == null)
      {
        // An absent entry or a missing bundle both give an empty array, so callers can iterate
        // without a null check.
        return new Parcelable[0];
      }
      try
      {
        return (Parcelable[])parcelables;
      }
      catch (ClassCastException e)
      {
        e.printStackTrace();
        return new Parcelable[0];
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new Parcelable[0];
    }
  }

  public String getString(int key, String defaultValue)
  {
    try
    {
      String value = this.localService.getString(key);
      // LocalVariableService returns null for a missing key, so null also maps to defaultValue.
      return value == null ? defaultValue : value;
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public UnicomServerStatus getServerStatus(int key, UnicomServerStatus defaultValue)
  {
    try
    {
      return (UnicomServerStatus)getParcelable(key);
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public void putBoolean(int key, boolean value)
  {
    try
    {
      // The local store is written first, so a failed remote call still leaves the value readable
      // through the getters.
      this.localService.setBoolean(key, value);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setBoolean(key, value);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      // DeadObjectException is a RemoteException subclass, so this catch must stay before the
      // general one. Dropping the reference keeps later writes local until setRemoteService
      // attaches a new service.
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void putFxUserInfoEntity(int key, FxUserInfoEntity value)
  {
    try
    {
      putParcelable(key, value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void putInt(int key, int value)
  {
    try
    {
      this.localService.setInt(key, value);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setInt(key, value);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void putLong(int key, long value)
  {
    try
    {
      this.localService.setLong(key, value);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setLong(key, value);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void putLyricData(int key, LyricData value)
  {
    try
    {
      putParcelable(key, value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void putParcelable(int key, Parcelable value)
  {
    try
    {
      Bundle bundle = new Bundle();
      bundle.putParcelable("" + key, value);
      this.localService.setBundle(key, bundle);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setBundle(key, bundle);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void putParcelableArray(int key, Parcelable[] values)
  {
    try
    {
      Bundle bundle = new Bundle();
      bundle.putParcelableArray("" + key, values);
      this.localService.setBundle(key, bundle);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setBundle(key, bundle);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void putServerStatus(int key, UnicomServerStatus value)
  {
    try
    {
      putParcelable(key, value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void putString(int key, String value)
  {
    try
    {
      this.localService.setString(key, value);
      GlobalVariable remote = this.remoteService;
      if (remote != null)
        remote.setString(key, value);
    }
    catch (DeadObjectException e)
    {
      e.printStackTrace();
      this.remoteService = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public void setRemoteService(GlobalVariable service)
  {
    this.remoteService = service;
    try
    {
      // When the two stores differ in size, merge them and push the merged map to both sides
      if ((this.remoteService != null) && (this.remoteService.getCount() != this.localService.getCount()))
      {
        // This is the local store's own map, not a copy, so putAll writes the remote entries into
        // it directly, and remote values win on equal keys. For example, local {1: a, 2: b} and
        // remote {2: c} have sizes 2 and 1, so both sides receive {1: a, 2: c}. Stores of equal
        // size are left alone even if their contents differ.
        HashMap<Integer, Object> map = this.localService.getVariables().getMap();
        if (map == null)
          map = new HashMap<Integer, Object>();
        map.putAll(this.remoteService.getVariables().getMap());
        try
        {
          this.localService.setVariables(new VariableMap(map));
        }
        catch (ConcurrentModificationException e)
        {
          if (DebugLog.isDebug)
            DebugLog.logError(Log.getStackTraceString(e));
        }
        try
        {
          this.remoteService.setVariables(new VariableMap(map));
        }
        catch (ConcurrentModificationException e)
        {
          if (DebugLog.isDebug)
            DebugLog.logError(Log.getStackTraceString(e));
        }
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    // Listeners are told even when service is null, or when a RemoteException or
    // NullPointerException ends the merge early. onChanged runs while the list is locked and being
    // iterated, so it must not register listeners itself.
    synchronized (this.listeners)
    {
      for (ChangeListener listener : this.listeners)
        listener.onChanged();
    }
  }

  public static abstract interface ChangeListener
  {
    public abstract void onChanged();
  }
}
