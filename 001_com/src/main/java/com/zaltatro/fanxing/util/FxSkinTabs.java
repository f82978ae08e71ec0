/*
 * Hosts a SkinTabView and swaps fragments in a container as tabs are chosen. A selection goes from
 * onTabSelected to selectTab, which hides every added fragment and adds or shows the chosen one in
 * a single transaction; the click listener is notified afterwards. selectTab relies on
 * fragmentManager and tabs: a null manager or an out-of-range index throws inside its try and is
 * only printed.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.attr.SkinViewBinder;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinTabView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FxSkinTabs extends RelativeLayout implements SkinTabView.OnTabSelectedListener, SkinAware {
    private OnTabClickListener tabClickListener;
    private int currentTabIndex = 0;
    private FragmentManager fragmentManager = null;
    /**
     * A fragment's position in this list is the tab index that selectTab uses.
     */
    private List<TabEntry> tabs = new ArrayList<>();
    protected SkinTabView tabGroup = null;

    public interface OnTabClickListener {
        void onTabClick(int i);
    }

    public static final class TabEntry {
        public Fragment fragment;
    }

    public FxSkinTabs(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // initViews is overridable and runs from this constructor, so a subclass's version
        // executes before that subclass's own fields are initialised.
        initViews();
    }

    protected void initViews() {
        // Inflation must come before findViewById, which looks up the tab group inside the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.fx_skin_tab_layout, this, true);
        initSkinConfig();
        this.tabGroup = (SkinTabView) findViewById(R.id.fx_tabfragment_group);
    }

    private void initSkinConfig() {
        SkinViewBinder skinViewBinder = new SkinViewBinder();
        skinViewBinder.resName = "skin_tab";
        skinViewBinder.resType = "drawable";
    }

    public void selectTab(int position) {
        try {
            // The index is stored before anything that can throw, so getCurrentTabIndex reports
            // the requested tab even if the transaction fails.
            this.currentTabIndex = position;
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // Every added fragment is hidden, including the chosen one, and the chosen one is then
            // shown in the same transaction, leaving only it visible.
            hideOtherTabs(transaction);
            Fragment fragment = this.tabs.get(this.currentTabIndex).fragment;
            // The first selection of a tab adds its fragment; later selections only show it again.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fx_tabfragment_container, fragment);
            } else {
                transaction.show(fragment);
            }
            transaction.setCustomAnimations(R.anim.fx_skin_fade_in, R.anim.fx_skin_fade_out);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideOtherTabs(FragmentTransaction transaction) {
        Iterator<TabEntry> it = this.tabs.iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next().fragment;
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
    }

    public void setTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public int getCurrentTabIndex() {
        return this.currentTabIndex;
    }

    @Override
    public void applySkin() {
        // A skin change only rebuilds the binder config; the tab views are not touched here.
        initSkinConfig();
    }

    @Override
    public void onTabSelected(int i) {
        // selectTab sets the same field again, and the listener then receives the same index.
        this.currentTabIndex = i;
        selectTab(this.currentTabIndex);
        OnTabClickListener onTabClickListener = this.tabClickListener;
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(this.currentTabIndex);
        }
    }

    public SkinTabView getTabGroup() {
        return this.tabGroup;
    }
}
