package com.zaltatro.fm.play.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.play.FmPlayFragment;

/**
 * The play page's radios, one PlayItemFragment each, in the order of the service's radio list:
 * page i shows radio i, because FmPlayFragment moves the pager to the service's play position.
 * The wrap-around edge pages that FmPlayFragment speaks of are therefore entries of that list.
 */
public class PlayAdater extends FragmentStatePagerAdapter {

    private RadioEntry[] radios = new RadioEntry[0];

    public PlayAdater(FragmentManager fm, FmPlayFragment fragment) {
        super(fm);
    }

    /** A null list counts as empty. */
    public void setData(RadioEntry[] data) {
        radios = data != null ? data : new RadioEntry[0];
    }

    public void clear() {
        radios = new RadioEntry[0];
    }

    @Override
    public int getCount() {
        return radios.length;
    }

    @Override
    public Fragment getItem(int position) {
        PlayItemFragment fragment = new PlayItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(PlayItemFragment.KEY_RADIO, radios[position]);
        fragment.setArguments(args);
        return fragment;
    }

    /** New data replaces every page. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
