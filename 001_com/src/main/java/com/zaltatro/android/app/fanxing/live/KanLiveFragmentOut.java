/*
 * Wraps a KanLiveFragment in a screen with a skinned title bar and a back button that finishes the
 * page. onCreateView inflates the layout that holds the live_content container. onViewCreated
 * builds the child, marks its arguments with IS_FROM_OUT, adds it to that container and logs two
 * statistics events. The child is added through getFragmentManager(), not a child manager, so this
 * class removes it itself in onDestroyView and passes new bundles, pause and resume on to it by
 * hand.
 */
package com.zaltatro.android.app.fanxing.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.viper.R;

public class KanLiveFragmentOut extends DelegateFragment {


    private KanLiveFragment liveFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 标题栏
        View title = $(R.id.common_title_bar);
        title.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
        TextView titleText = (TextView) $(R.id.common_title_bar_text);
        titleText.setText("相关精彩直播");
        DisplayUtils.fitStatusBar(title, getActivity());
        // 返回按钮
        $(R.id.common_title_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 直播
        liveFragment = new KanLiveFragment();
        // Existing arguments are reused and extended instead of replaced, so whatever the caller
        // passed in still reaches the child alongside the flag.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        bundle.putBoolean("IS_FROM_OUT", true);
        liveFragment.setArguments(bundle);

        // setArguments has to come before the add, because Android rejects it once the fragment's
        // state has been saved.
        addLiveFragment();

        FanxingStatistics.onEvent(getActivity(), "fx_splendid_tab_entry");

        FanxingStatistics.onEvent(getActivity(), "fx_enter_live_tab_or_splendid_tab");

    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        // liveFragment stays null until onViewCreated runs, so a bundle that arrives before then
        // is not passed on.
        if(liveFragment!=null)
        liveFragment.onNewBundle(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_kan_live_list_out_layout, container, false);
    }

    private void addLiveFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.live_content, liveFragment, KanLiveFragment.class.getSimpleName());
        // commitAllowingStateLoss still commits after the host has saved its state, where commit
        // would throw. The cost is that this change can be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeLiveFragment();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // commit only schedules the transaction, so isAdded covers the gap before it runs and the
        // time after removal.
        if (liveFragment != null && liveFragment.isAdded()) {
            liveFragment.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (liveFragment != null && liveFragment.isAdded()) {
            liveFragment.onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(liveFragment!=null&&liveFragment.isAdded()){
            // The child's visibility hint follows this fragment's own pause and resume.
            liveFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(liveFragment!=null&&liveFragment.isAdded()){
            liveFragment.setUserVisibleHint(true);
        }
    }

    private void removeLiveFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(liveFragment);
        transaction.commitAllowingStateLoss();
    }
}
