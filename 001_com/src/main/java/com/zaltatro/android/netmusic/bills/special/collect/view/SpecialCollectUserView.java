/*
 * Lets a caller read the user list and the single model passed in the fragment's arguments, and
 * reach the fragment and its adapter. SpecialCollectUserFragment implements it.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.adapter.SpecialCollectUserFragmentAdapter;

import java.util.ArrayList;

public interface SpecialCollectUserView {

    SpecialCollectUserFragment getFragment();

    ArrayList<SpecialCollectUserModel> getNetUsers();

    SpecialCollectUserModel getFakeUser();

    SpecialCollectUserFragmentAdapter getAdapter();

}
