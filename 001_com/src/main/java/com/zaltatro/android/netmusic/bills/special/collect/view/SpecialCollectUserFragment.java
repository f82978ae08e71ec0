/*
 * Shows the users who recently collected a playlist. onViewCreated sets up a vertical list with a
 * spacer header. onActivityCreated then configures the title bar, wires the presenter and adapter,
 * reads the users passed in the arguments and asks the presenter to load. The data is exposed
 * through the SpecialCollectUserView getters, and the adapter through getAdapter. Item clicks come
 * back here through OnUserClickListener and are forwarded to the presenter.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectUserPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.adapter.OnUserClickListener;
import com.zaltatro.android.netmusic.bills.special.collect.view.adapter.SpecialCollectUserFragmentAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 类描述: 歌单详情，最近收藏歌单的用户界面
 */
public class SpecialCollectUserFragment extends DelegateFragment  implements SpecialCollectUserView, OnUserClickListener {

    private SpecialCollectUserPresenter presenter;

    private KGRecyclerView recyclerView;

    private SpecialCollectUserFragmentAdapter adapter;

    private LinearLayoutManager layoutManager;


    /**
     * Comes from the "net_data" argument and stays null when the fragment has no arguments.
     */
    private ArrayList<SpecialCollectUserModel> netUsers;

    /**
     * Comes from the "fake_model" argument and is null when that argument is absent.
     */
    private SpecialCollectUserModel fakeUser;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.special_collect_user_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.special_collect_user_fragment_recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds one header ahead of the users, which is why the adapter subtracts the header count
        // when mapping a click to a user.
        recyclerView.addHeaderView(createSpacerView());
    }

    private View createSpacerView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        Space space = new Space(getContext());
        // A width of -1 is MATCH_PARENT, and the height is 10dp converted to pixels for the
        // current screen density.
        space.setLayoutParams(new ViewGroup.LayoutParams(-1, DisplayUtils.dp2px(getContext(), 10.0F)));
        frameLayout.addView(space);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // The title delegate is enabled and the delegates are initialised before getTitleDelegate
        // is used on the next lines.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("最近收藏此歌单用户");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // Scrolls to the top on a multi-tap of the title, but only when the list has
                // items.
                if(layoutManager != null && layoutManager.getItemCount() > 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });

        // The adapter takes this fragment both as its host, for the inflater and resources, and as
        // its click listener.
        presenter = new SpecialCollectUserPresenter(this);
        adapter = new SpecialCollectUserFragmentAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Arguments are read before loadUsers, so getNetUsers and getFakeUser already return them
        // during that call.
        if(getArguments() != null) {
            fakeUser = getArguments().getParcelable("fake_model");
            netUsers = getArguments().getParcelableArrayList("net_data");
        }
        presenter.loadUsers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onUserClick(View view, SpecialCollectUserModel model) {
        presenter.onUserClick(view, model);
    }

    @Override
    public ArrayList<SpecialCollectUserModel> getNetUsers() {
        return netUsers;
    }


    @Override
    public SpecialCollectUserModel getFakeUser() {
        return fakeUser;
    }


    @Override
    public SpecialCollectUserFragmentAdapter getAdapter() {
        return adapter;
    }


    /**
     * Narrows the return type to the concrete fragment class, as SpecialCollectUserView declares.
     */
    @Override
    public SpecialCollectUserFragment getFragment() {
        return this;
    }
}
