package com.zaltatro.common.msgcenter.activity;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;

import java.util.ArrayList;

/**
 * A tab page of the message centre: it shows its messages, an empty state or the sign-in prompt,
 * and follows the tab pager's selection and scrolling.
 */
public abstract class BaseMsgCenterFragment extends DelegateFragment {

    public abstract void showEmptyView();

    public abstract void showContentView(ArrayList<MsgCenterItem> msgCenterItemList);

    public abstract void showNoLoginView();

    public abstract void onTabSelected();

    public abstract void onTabUnselected();

    public abstract void onPageScrolled(int currentItem, float positionOffset, int positionOffsetPixels);

    public abstract void onPageSelected(int position);
}
