/*
 * Serves as a base for tab pages inside a parent fragment and routes their actions to that parent.
 * In onViewCreated the parent is kept as the host if it implements HostCallback. Fragment starts,
 * first-start preparation and song downloads then go to the host, falling back to
 * DelegateFragment's own behaviour when there is no host. Tab selection notifications reach only a
 * host and are dropped otherwise.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;

public abstract class DiscoverySubFragmentBase extends DelegateFragment {
    protected HostCallback host;
    /**
     * getTabIndex runs during base-class construction, before subclass fields are set, so its
     * result must not depend on them.
     */
    protected int tabIndex = getTabIndex();

    public interface HostCallback {
        void downloadMusic(KGSong kGSong, String str);

        void onTabDeselected(int i);

        void onTabSelected(int i);

        void prepareFirstStart();

        void startHostFragment(Class<? extends Fragment> cls, Bundle bundle);
    }

    /**
     * host stays null until this runs, so earlier calls take the fallback paths.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HostCallback) {
            this.host = (HostCallback) parentFragment;
        }
    }

    public abstract int getTabIndex();

    @Override
    public void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
        HostCallback hostCallback = this.host;
        if (hostCallback != null) {
            hostCallback.startHostFragment(cls, bundle);
        } else {
            super.startFragment(cls, bundle);
        }
    }

    @Override
    public void waitForFragmentFirstStart() {
        HostCallback hostCallback = this.host;
        if (hostCallback != null) {
            hostCallback.prepareFirstStart();
        } else {
            super.waitForFragmentFirstStart();
        }
    }

    public void notifyTabSelected() {
        HostCallback hostCallback = this.host;
        if (hostCallback != null) {
            hostCallback.onTabSelected(this.tabIndex);
        }
    }

    public void notifyTabDeselected() {
        HostCallback hostCallback = this.host;
        if (hostCallback != null) {
            hostCallback.onTabDeselected(this.tabIndex);
        }
    }

    @Override
    public void downloadMusicWithSelector(KGSong kGSong, String str) {
        HostCallback hostCallback = this.host;
        if (hostCallback != null) {
            hostCallback.downloadMusic(kGSong, str);
        } else {
            super.downloadMusicWithSelector(kGSong, str);
        }
    }
}
