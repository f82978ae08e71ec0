/*
 * Shows a paged list of message comments whose loading, empty, retry and list states are driven by
 * a MusicZoneMessagePresenter through the MusicZoneTopicView callbacks. View setup wires a retry
 * button, a scroll listener and a footer spinner; the presenter is created with this fragment as
 * its view, and the first resume triggers the initial refresh. Further pages load when the list is
 * scrolled to its end, and tapping a qualifying comment opens a detail screen with the entity
 * bundled.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.adapter.MsgCommentAdapter;
import com.zaltatro.android.musiccircle.control.MusicZoneMessagePresenter;
import com.zaltatro.android.musiccircle.control.MusicZoneMessagePresenterImpl;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.viper.R;

public class MZMessageFragment extends MZBaseFragment implements MusicZoneTopicView {

    private ListView listView;
    private View loadingView;
    protected View emptyView;
    private View refreshLayout;
    private View footerView;

    private MsgCommentAdapter adapter;
    /**
     * Built at construction with this fragment as its view, so it exists before any view callback
     * runs.
     */
    private MusicZoneMessagePresenter presenter = new MusicZoneMessagePresenterImpl(this);
    /**
     * Makes onFragmentResume refresh only once; later resumes keep the loaded list.
     */
    private boolean firstResume = true;


    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initTitle();
        // initViews has already added the footer, which older Android versions require before
        // setAdapter.
        adapter = new MsgCommentAdapter(Glide.with(this));
        listView.setAdapter(adapter);
        // The boolean result is ignored here.
        NetworkUtils.ensureNetworkAvailable(getContext());
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstResume) {
            firstResume = false;
            presenter.refresh();
        }
    }

    private void initViews() {
        listView = (ListView) $(android.R.id.list);
        loadingView = $(R.id.loading_bar);
        emptyView = $(R.id.common_empty);
        refreshLayout = $(R.id.refresh_layout);
        refreshLayout.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                presenter.refresh();
            }
        });
        ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.common_empty_imageview);
        emptyImageView.setImageResource(R.drawable.empty_icon);
        TextView tipsTextView = (TextView) emptyView.findViewById(R.id.show_tips);
        tipsTextView.setText("暂无消息");
        tipsTextView.setVisibility(View.VISIBLE);

        // The footer stays in the list for its whole lifetime; setRefreshing only toggles the
        // progress view inside it.
        listView.addFooterView(getFooterView());

        setRefreshing(false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The count includes the footer, so with 10 comments the count is 11 and loading
                // starts once position 10, the footer, is visible and scrolling has stopped.
                if (view.getLastVisiblePosition() >= view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    presenter.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgCommentEntity entity = (MsgCommentEntity) adapter.getItem(position);

                if (entity == null)
                    return;
                // Only entities with position 1 and an attached musicZoneBean open the detail
                // screen; other taps are ignored.
                if (entity.getPosition() == 1 && entity.musicZoneBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MsgCommentEntity", entity);
                    bundle.putInt("FROM_SOURCE", 2);
                    startFragment(MusicZoneDetailMainFragment.class, bundle);
                }

            }
        });
    }

    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("消息列表");
        getTitleDelegate().setSearchVisible(false);
    }

    // 0: loading, 1: empty, 2: refresh prompt, 3: list
    @Override
    public void setLoadStatus(int status) {
        // Each view is visible only for its own code, so exactly one shows for 0 to 3 and any
        // other value hides all four; for example 2 shows only the retry layout.
        loadingView.setVisibility(status == 0 ? View.VISIBLE
                : View.GONE);
        refreshLayout.setVisibility(status == 2 ? View.VISIBLE
                : View.GONE);
        listView.setVisibility(status == 3 ? View.VISIBLE
                : View.GONE);
        emptyView.setVisibility(status == 1 ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        getFooterView().findViewById(R.id.progress_footer).setVisibility(
                refreshing ? View.VISIBLE : View.GONE);
    }

    public View getFooterView() {
        // Inflated once with no parent on first use; the same instance is added as the footer and
        // later toggled by setRefreshing.
        if (footerView == null) {
            footerView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.loading_layout2, null);
        }
        return footerView;
    }

    @Override
    public MsgCommentAdapter getAdapter() {
        return adapter;
    }
}
