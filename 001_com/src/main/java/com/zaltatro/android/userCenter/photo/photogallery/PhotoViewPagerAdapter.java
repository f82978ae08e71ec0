/*
 * Makes a PhotoFragment for each index; the page count changes only in notifyDataSetChanged, which
 * re-reads PhotoDataSource's totalCount.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;

public class PhotoViewPagerAdapter extends FragmentStatePagerAdapter {

    private int count = 0;

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }


    public PhotoViewPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    public PhotoFragment createFragment(int position) {
        return PhotoFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must change before super, because the pager asks getCount during the refresh.
        count = PhotoDataSource.getInstance().getTotalCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be destroyed and rebuilt on each notify, so pages match
        // new positions after deletes.
        return POSITION_NONE;
    }
}
