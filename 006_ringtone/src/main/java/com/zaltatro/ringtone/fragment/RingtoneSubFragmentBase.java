package com.zaltatro.ringtone.fragment;

import android.widget.ListView;

/**
 * A tab page of the ringtone main screen (KGRingtoneMainFragment): it names the tab it fills, is
 * told each time the pager selects its tab, and hands over its list.
 */
public abstract class RingtoneSubFragmentBase extends RingtoneBaseFragment {

    /** One of KGRingtoneMainFragment's TAB_ constants. */
    public abstract int getTabType();

    /** The main screen has just shown this page's tab. */
    public abstract void onFragmentShow();

    /** The page's list, or null while its view is not made. */
    public abstract ListView getListView();
}
