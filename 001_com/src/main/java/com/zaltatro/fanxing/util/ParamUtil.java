/*
 * Turns a map into name-value pairs in the map's key order, using each value's toString, so every
 * value must be non-null.
 */
package com.zaltatro.fanxing.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ParamUtil
{
  public static ArrayList<BasicNameValuePair> toNameValuePairs(Map<String, Object> map)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = map.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      localArrayList.add(new BasicNameValuePair(str, map.get(str).toString()));
    }
    return localArrayList;
  }
}
