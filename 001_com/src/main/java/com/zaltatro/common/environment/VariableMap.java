package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.utils.DebugLog;

import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * Parcelable wrapper for a whole key-to-value map. The map travels as one serialized entry under
 * the key "map" inside a Bundle.
 */
public class VariableMap implements Parcelable
{
  public static final Parcelable.Creator<VariableMap> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return createArray(size);
    }

    public VariableMap[] createArray(int size)
    {
      return (VariableMap[])null;
    }

    public VariableMap readFromParcel(Parcel parcel)
    {
      // A null bundle yields a VariableMap with an empty map rather than null.
      Bundle bundle = parcel.readBundle();
      if (bundle != null)
      {
        // The map may hold UnicomServerStatus values, so their class loader is needed to unpack it
        bundle.setClassLoader(UnicomServerStatus.class.getClassLoader());
        HashMap map = (HashMap)bundle.getSerializable("map");
        return new VariableMap(map);
      }
      return new VariableMap(new HashMap());
    }
  };
  private HashMap<Integer, Object> map;

  public VariableMap(HashMap<Integer, Object> map)
  {
    setMap(map);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public HashMap<Integer, Object> getMap()
  {
    return this.map;
  }

  public void setMap(HashMap<Integer, Object> map)
  {
    this.map = map;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    Bundle bundle = new Bundle();
    // The key must match the one readFromParcel looks up. A copy of the map is written so that a
    // concurrent change cannot disturb the write.
    bundle.putSerializable("map", snapshot(this.map));
    try
    {
      parcel.writeBundle(bundle);
    }
    catch (ConcurrentModificationException e)
    {
      if (DebugLog.isDebug)
        DebugLog.logError(Log.getStackTraceString(e));
    }
  }

  private static HashMap<Integer, Object> snapshot(HashMap<Integer, Object> source)
  {
    if (source == null)
      return null;
    while (true)
    {
      try
      {
        return new HashMap<Integer, Object>(source);
      }
      catch (ConcurrentModificationException e)
      {
        // The map changed while being copied; copy it again.
      }
    }
  }
}
