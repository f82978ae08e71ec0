/*
 * Lists what a radio list presenter needs from its screen: network checks, access to both adapters
 * and the main list, syncing the class list to a scroll offset, switching between channel content
 * and the refresh bar, and opening fragments.
 */
package com.zaltatro.android.netmusic.radio.widget.view;

import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.adapter.ChannelMainAdapter;
import com.zaltatro.android.netmusic.radio.adapter.ChannelNavAdapter;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;

import java.util.ArrayList;

public interface RadioListView {

    boolean checkNetwork(boolean isMobile);

    ChannelNavAdapter getNavAdapter();

    ChannelMainAdapter getMainAdapter();

    ListView getMainList();

    void setNavSelectionFromTop(int position, int scrollOffset);

    int getScrollOffset();

    /**
     * In RadioListNewFragment, a null or empty list leaves that adapter's existing rows unchanged.
     */
    void showChannels(ArrayList<RadioChannel> navChannels, ArrayList<Channel> mainChannels);

    void startFragment(Class<? extends Fragment> clz, Bundle bundle);

    void showRefreshBar();

    DelegateFragment getDelegate2();

    void waitForFragmentFirstStart();
}
