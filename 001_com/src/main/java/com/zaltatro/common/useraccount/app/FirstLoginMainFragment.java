/*
 * Shows two login tabs, phone login and account login, in a swipe pager under a title bar. In
 * onActivityCreated it reads the from_first intent flag and builds the tabs. Each TabEntry finds
 * its fragment by tag in the child fragment manager or creates one, and passes it on to a
 * TabAdapter. The CURRENT_TAB argument picks the first tab shown. When a tab is left, its loading
 * dialog and the soft keyboard are closed, and the page path appends the current tab's title.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.deletate.ModuleSwipeDelegate;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;

public class FirstLoginMainFragment extends CommonBaseAccountFragment implements ModuleSwipeDelegate.OnTabChangeListener {
    /**
     * 提供类似ActionBar的tab标签
     */
    ModuleSwipeDelegate.TabAdapter mTabDelegate;
    /**
     * Set in onTabSelected; onTabLeaving falls back to the pager's current item when no tab has
     * been selected yet.
     */
    AbsFrameworkFragment mCurrentFragment;
    /**
     * When true, the back button gets comm_titlebar_back_selector as its image.
     */
    private boolean mFromFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comm_first_login_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Read from the activity intent, but only when this fragment has arguments; otherwise
            // it stays false.
            mFromFirst = getActivity().getIntent().getBooleanExtra(KgUserFirstLoginActivity.FROM_FIRST, false);
        }
        setupTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置tab标签
     */
    private void setupTabs() {
        // The listener and both delegates are enabled first, because findView and getSwipeDelegate
        // are used below.
        setOnTabChangeListener(this);
        enableTitleDelegate();
        enableSwipeDelegate();

        if (mFromFirst) {
            ImageView imageView = (ImageView) findView(R.id.kg_login_title_bar_btn_back);
            imageView.setImageResource(R.drawable.comm_titlebar_back_selector);
        }
        View mBackView = findView(R.id.kg_login_title_bar_btn_back);
        // Back hides the keyboard, then finishes the whole activity, not just this tab.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                getActivity().finish();
            }
        });
        mTabDelegate = new ModuleSwipeDelegate.TabAdapter();

        // The same bundle object becomes the arguments of every newly created tab.
        Bundle outArgs = getArguments();
        if (outArgs == null) {
            outArgs = new Bundle();
        }
        // 遍历tab的list
        for (TabEntry t : mTabs) {
            CommonBaseAccountFragment tabFrg = t.getOrCreateFragment();
            // A fragment already added (found by tag after recreation) is not given arguments
            // again, but is still added to the new adapter.
            if (!tabFrg.isAdded()) {
                tabFrg.setArguments(outArgs);
            }
            mTabDelegate.addTab(tabFrg, t.mTitle, t.mTag);
        }

        // Index into mTabs, so the default 0 opens the phone-login tab.
        int initIndex = outArgs.getInt(KgUserFirstLoginActivity.CURRENT_TAB, 0);
        getSwipeDelegate().setTabAdapter(mTabDelegate);
        getSwipeDelegate().setCurrentItem(initIndex, false);
    }

    @Override
    public void onNewBundle(Bundle b) {
        super.onNewBundle(b);
    }

    /**
     * 描述当前Fragment生命周期下的Page唯一命名
     *
     * @return path
     */
    @Override
    public String getPagePath() {
        ModuleSwipeDelegate mSwipeDelegate = getSwipeDelegate();
        // -1 when there is no delegate, which falls back to the base path; e.g. tab 1 gives the
        // base path plus "账号登录".
        int curTab = mSwipeDelegate != null ? mSwipeDelegate.getCurrentItem() : -1;
        int tabSize = mTabs.length;
        if (curTab < 0 || curTab >= tabSize) {
            return super.getPagePath();
        }
        return MediaPathConstants.newPathBuilder()
                .addSegment(super.getPagePath())
                .addSegment(mTabs[curTab].mTitle)
                .toString();
    }

    class TabEntry {
        public String mTag, mTitle;

        TabEntry(Class<? extends CommonBaseAccountFragment> cls, String tg, String title) {
            // Rejects any null argument so every entry has a class, tag and title.
            if (cls == null || tg == null || title == null) {
                throw new RuntimeException("param is illegality cls " + cls + ", tg " + tg + ", title " + title);
            }
            mFragmentClass = cls;
            mTag = tg;
            mTitle = title;
        }

        private CommonBaseAccountFragment mFragment;

        /**
         * Caches the fragment. A tag lookup reuses one restored after recreation; if instantiation
         * throws, the trace is printed and null is returned.
         */
        CommonBaseAccountFragment getOrCreateFragment() {
            if (mFragment == null) {
                mFragment = (CommonBaseAccountFragment) getChildFragmentManager().findFragmentByTag(mTag);
                if (mFragment == null) {
                    try {
                        mFragment = mFragmentClass.newInstance();
                    }catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return mFragment;
        }

        /**
         * The constructor overwrites this value, since field initialisers run before the
         * constructor body.
         */
        Class<? extends CommonBaseAccountFragment> mFragmentClass = CloudLoginFragment.class;
    }

    /**
     * The array order sets the tab indices: 0 is phone login, 1 is account login.
     */
    TabEntry mTabs[] = {
            new TabEntry(ShortMessageLoginFragment.class, "fg_tag_short_msg_login", "手机号登录"),
            new TabEntry(CloudLoginFragment.class, "fg_tag_cloud_login", "账号登录")};

    @Override
    public void onTabSelected(int position) {
        // Uses the pager's current item rather than the position argument.
        mCurrentFragment = (AbsFrameworkFragment) mTabDelegate.getFragments().get(getSwipeDelegate().getCurrentItem());
        // Only the phone-login tab sends a trace.
        if (position == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), CommonEasyTraceIds.SHORT_MESSAGE_LOGIN, "短信登录-短信登录页"));
        }
    }

    @Override
    public void onTabLeaving(int position) {
        if (mCurrentFragment == null) {
            mCurrentFragment = (AbsFrameworkFragment) mTabDelegate.getFragments().get(getSwipeDelegate().getCurrentItem());
        }
        if (mCurrentFragment instanceof CommonBaseAccountFragment) {
            CommonBaseAccountFragment frg = (CommonBaseAccountFragment) mCurrentFragment;
            // Closes the leaving tab's loading dialog so it does not stay over the next tab.
            if (frg.loadingDialog != null && frg.loadingDialog.isShowing()) {
                frg.loadingDialog.dismiss();
            }
        }
        hideSoftInput();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
