/*
 * Lets red-packet screens ask their host to open another fragment with arguments, and to supply
 * the current singer's details.
 */
package com.zaltatro.android.netmusic.album.hbshare.host;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketSinger;

public interface FragmentHost {
    void startFragment(final Class<? extends Fragment> fragment, final Bundle arg);

    RedPacketSinger getSingerInfo();
}
