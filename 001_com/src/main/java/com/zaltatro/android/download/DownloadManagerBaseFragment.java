/*
 * Abstract base for download-manager pages: subclasses supply content refresh plus pager and tab
 * callbacks, and skin changes defer to the parent.
 */
package com.zaltatro.android.download;

import com.zaltatro.android.common.delegate.DelegateFragment;

public abstract class DownloadManagerBaseFragment extends DelegateFragment
{
	public abstract void refreshContent();
	public abstract void onPageSelected(int position);
	public abstract void onTabSelected(int position);
	public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
	@Override
	protected void onSkinAllChanged()
	{
		super.onSkinAllChanged();
	}
}
