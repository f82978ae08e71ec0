/*
 * Process-wide holder for one SearchSnapshot, which pairs a query string with its song list.
 * getInstance creates the holder lazily. Callers store, read and clear the snapshot.
 * releaseInstance clears the snapshot and drops the holder, so the next getInstance builds a fresh
 * one.
 */
package com.zaltatro.android.netmusic.search;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

public class SearchResultCache
{
  private static volatile SearchResultCache instance = null;
  private SearchSnapshot cachedResult = null;
  
  private SearchResultCache() {}
  
  public static SearchResultCache getInstance()
  {
    // Double-checked locking: the volatile field lets the unlocked check skip the lock once the
    // instance exists, and the second check under the lock keeps two racing threads from each
    // creating one.
    if (instance == null) {
      synchronized (SearchResultCache.class)
      {
        if (instance == null) {
          instance = new SearchResultCache();
        }
      }
    }
    return instance;
  }
  
  public static void releaseInstance()
  {
    if (instance != null) {
      instance.clearCachedResult();
    }
    instance = null;
  }
  
  public void clearCachedResult()
  {
    cachedResult = null;
  }
  
  public SearchSnapshot getCachedResult()
  {
    return cachedResult;
  }
  
  public void setCachedResult(SearchSnapshot paramSearchSnapshot)
  {
    cachedResult = paramSearchSnapshot;
  }
  
  public static class SearchSnapshot
  {
    private String query;
    private List<KGMusic> songs;
    
    public SearchSnapshot(String paramString, List<KGMusic> paramList)
    {
      query = paramString;
      songs = paramList;
    }
    
    public String getQuery()
    {
      return query;
    }
    
    public List<KGMusic> getSongs()
    {
      return songs;
    }
  }
}
