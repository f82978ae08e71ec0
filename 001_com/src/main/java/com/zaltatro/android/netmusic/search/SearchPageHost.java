/*
 * Contract for a host that supplies a search page's WebView, loading and empty views and owning
 * fragment, and that accepts the search keyword.
 */
package com.zaltatro.android.netmusic.search;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.tencent.smtt.sdk.WebView;

public abstract interface SearchPageHost
{
  public abstract WebView getWebView();
  
  public abstract void setSearchKeyword(String paramString);
  
  public abstract View getLoadingView();
  
  public abstract View getEmptyView();
  
  public abstract DelegateFragment getFragment();
}
