/*
 * Keeps one process-wide map from int keys to Boolean, Integer, Long, String and Bundle values
 * behind the GlobalVariable operations. Each typed setter boxes its value into the map, and each
 * typed getter unboxes or casts it back. getVariables and setVariables let a caller export the
 * whole store and replace it at once.
 */
package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * The backing map is static, so every instance shares one store. Access within this class is
 * synchronized on the class.
 */
public class LocalVariableService extends GlobalVariable.GlobalVariableStub
{
  /**
   * Reassigned by setVariables, so it must be read under the class lock rather than cached. A key
   * holds one value whatever its type, so setInt(3, 1) after setString(3, "x") replaces the
   * string.
   */
  private static HashMap<Integer, Object> values = new HashMap();

  @Override
  public int getCount()
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        return values.size();
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return 0;
      }
    }
  }

  @Override
  public boolean getBoolean(int key)
    throws RemoteException, NullPointerException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        // An absent key yields null, and unboxing it throws NullPointerException. A value stored
        // under another type throws ClassCastException. Neither is caught here, so callers such as
        // VariableStore supply the default.
        return ((Boolean)values.get(Integer.valueOf(key))).booleanValue();
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return false;
      }
    }
  }

  @Override
  public Bundle getBundle(int key)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        return (Bundle)values.get(Integer.valueOf(key));
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return null;
      }
    }
  }

  @Override
  public int getInt(int key)
    throws RemoteException, NullPointerException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        // For example, getInt(5) after only setLong(5, 1L) throws ClassCastException, because the
        // stored value is a Long.
        return ((Integer)values.get(Integer.valueOf(key))).intValue();
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return 0;
      }
    }
  }

  @Override
  public long getLong(int key)
    throws RemoteException, NullPointerException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        return ((Long)values.get(Integer.valueOf(key))).longValue();
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return 0L;
      }
    }
  }

  @Override
  public String getString(int key)
    throws RemoteException, NullPointerException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        // A missing key returns null rather than the empty string below, because casting null
        // succeeds.
        return (String)values.get(Integer.valueOf(key));
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
        return "";
      }
    }
  }

  @Override
  public VariableMap getVariables()
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      // The VariableMap wraps the live map itself, not a copy, so later changes made through its
      // getMap() reach the store directly and outside the lock.
      return new VariableMap(values);
    }
  }

  @Override
  public void setBoolean(int key, boolean value)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        values.put(Integer.valueOf(key), Boolean.valueOf(value));
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setBundle(int key, Bundle value)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        values.put(Integer.valueOf(key), value);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setInt(int key, int value)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        values.put(Integer.valueOf(key), Integer.valueOf(value));
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setLong(int key, long value)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        values.put(Integer.valueOf(key), Long.valueOf(value));
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setString(int key, String value)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      try
      {
        values.put(Integer.valueOf(key), value);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setVariables(VariableMap variables)
    throws RemoteException
  {
    synchronized (LocalVariableService.class)
    {
      // Adopts the map instance held by the VariableMap as the store, so later changes the caller
      // makes to that map show up here.
      values = variables.getMap();
    }
  }
}
