/*
 * Hosts the photo wall screen: a four-column grid of one user's photos, with a load-more footer
 * driven by scrolling. On the user's own wall it adds an upload header and edit mode.
 * onActivityCreated reads the user id from the arguments, creates a PhotoWallPresenterImpl,
 * attaches itself and starts the first load. The presenter then calls back into the PhotoWallView
 * methods, which switch between the loading, refresh and grid views and keep the title count and
 * edit button in step with the shared PhotoDataSource. Adapter clicks return through
 * PhotoAdapterListener and open the gallery, delete a photo or start the upload picker.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

public class UserPhotoFragment extends DelegateFragment implements UserPhotoAdapter
        .PhotoAdapterListener,
        PhotoWallContract.PhotoWallView {
    /**
     * showLoading, showEmpty and showPhotos each make one of these views visible and hide the
     * rest; all three hide emptyView.
     */
    private View loadingView;
    private View emptyView;
    private View refreshView;
    private RecyclerView recyclerView;

    private UserPhotoAdapter adapter;

    /**
     * True when the shown user is the logged-in user. It decides both whether the upload header
     * appears and whether the edit button can appear.
     */
    private boolean isSelf;
    private long userId;

    private LoadMoreScrollListener scrollListener;
    private GridLayoutManager layoutManager;

    private PhotoWallContract.PhotoWallPresenter presenter;

    @Override
    public void setPresenter(PhotoWallContract.PhotoWallPresenter t) {
        bindPresenter((PhotoWallContract.PhotoWallPresenter) t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_user_center_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.common_empty);
        TextView showTips = (TextView) emptyView.findViewById(R.id.show_tips);
        showTips.setVisibility(View.VISIBLE);
        showTips.setText("暂无数据");
        showTips.setTextColor(Color.BLACK);

        refreshView = view.findViewById(R.id.refresh_view);
        // showEmpty displays the refresh view, so this button is the retry path after a failed or
        // offline load.
        refreshView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadPhotos();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user_photo);
        // Four columns. The footer spans all four through the span lookup set in showPhotos; every
        // other cell spans one.
        layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        // The 4 here is passed straight through as pixels to SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(4));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no presenter is bound, and only the title is set up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("user_id");
            isSelf = userId == UserVipHelper.getLoginUserId();
            // The presenter is bound, then attached, so its data-source listener is registered
            // before loadPhotos starts a request whose callbacks must reach this view.
            bindPresenter(new PhotoWallPresenterImpl(userId));
            BackgroundServiceUtil
                    .trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PHOTO_WALL_ENTER).setSvar1(isSelf ? "主态" : "客态"));
            presenter.attachView(this);
            presenter.loadPhotos();
        }
        initTitle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the superclass first. Only if the superclass does not consume the key is an
        // active edit mode switched off instead of leaving the screen.
        if (super.onKeyDown(keyCode, event)) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (adapter != null && adapter.isEditMode()) {
                    toggleEditMode();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // For PhotoWallPresenterImpl this resets the shared PhotoDataSource.
            presenter.detachView();
        }
    }

    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitle("相册");
        updateEditButton();
    }

    private void updateTitle() {
        // The data source's total count is appended in parentheses only when it is non-zero; with
        // zero, the plain title is used.
        if (PhotoDataSource.getInstance().getTotalCount() != 0) {
            getTitleDelegate().setTitle("相册(" + PhotoDataSource.getInstance().getTotalCount() + ")");
        } else {
            getTitleDelegate().setTitle("相册");
        }

    }

    private void updateEditButton() {
        // When the button is visible it gets the toggle listener. When it is hidden because the
        // last photo is gone, edit mode is switched off so the delete buttons do not linger.
        if (updateEditVisibility()) {
            getTitleDelegate().getCustomTextButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode();
                }
            });
        } else {
            if (getPhotoCount() <= 0 && adapter != null && adapter.isEditMode()) {
                toggleEditMode();
            }
        }
    }

    private int getPhotoCount() {
        return PhotoDataSource.getInstance().getPhotoItems().size();
    }

    /**
     * 根据照片数量和是否主态来决定编辑按钮的可见性及文字
     */
    private boolean updateEditVisibility() {
        TextView tv = getTitleDelegate().getCustomTextButton();

        // Without a custom text button nothing changes and false is returned, so updateEditButton
        // also skips setting its listener.
        if (tv == null) {
            return false;
        }

        boolean visible;
        boolean enabled;
        // A null adapter counts as disabled, so before the first showPhotos the button stays
        // hidden even on the user's own wall.
        if (getPhotoCount() <= 0 || adapter == null) {
            enabled = false;
        } else {
            enabled = true;
        }
        visible = enabled && isSelf;
        ViewUtils.setVisible(tv, visible);
        if (visible) {
            String text;
            if (adapter.isEditMode()) {
                text = "完成";
            } else {
                text = "编辑";
            }
            getTitleDelegate().getCustomTextButton().setText(text);
        }
        return visible;
    }

    private void toggleEditMode() {
        if (adapter != null) {
            // notifyDataSetChanged rebinds every row, so the delete buttons appear or disappear
            // with the new mode.
            adapter.setEditMode(!adapter.isEditMode());
            updateEditVisibility();
            adapter.notifyDataSetChanged();
        }
    }

    public void bindPresenter(PhotoWallContract.PhotoWallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        refreshView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showPhotos(List<PhotoItem> items) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        // The adapter is created once per view and keeps the list given on the first call. Later
        // calls only notify it.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new UserPhotoAdapter(this, items, isSelf);
            adapter.setListener(this);
            // The lookup reads the adapter field each time it runs. Type 1 is the adapter's footer
            // type, which takes the full four-column row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == 1) {
                        return 4;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The title and edit button are refreshed after every display, since the counts they read
        // may have changed.
        updateTitle();
        updateEditButton();
    }

    @Override
    public void showToast4(@StringRes int id) {
        ToastUtils.showToast(getApplicationContext(), id);
    }

    @Override
    public void showLoadingMore() {
        if (adapter != null) {
            // setFooterVisible ignores repeated calls, so calling this on every load-more attempt
            // adds the footer only once.
            adapter.setFooterVisible(true);
        }
    }

    @Override
    public void hideLoadingMore() {
        if (adapter != null) {
            adapter.setFooterVisible(false);
            // Clearing the scroll listener's loading flag lets the next scroll near the end
            // trigger another load.
            scrollListener.setLoading(false);
        }
    }

    @Override
    public void disableLoadMore() {
        // Stops all further scroll-triggered loads for this view; nothing in this class turns the
        // flag back on.
        scrollListener.setLoadEnabled(false);
    }

    @Override
    public void openNetworkSettings() {
        DisplayUtils.openNetworkSettings(getContext());
    }

    @Override
    public void onPhotoDeleted(int position) {
        if (adapter != null) {
            // Adds one for the upload header. Deletes come only from edit mode, which the edit
            // button allows only on the user's own wall, where the adapter has that header.
            adapter.notifyItemRemoved(position + 1);
            // Rows after the removed one are rebound, so their click listeners capture the shifted
            // photo indexes.
            adapter.notifyItemRangeChanged(position + 1, adapter.getItemCount());
        }
        updateTitle();
        updateEditButton();
    }

    public void showProgress() {
        // Closed by dismissProgress, which the presenter calls after a delete or upload outcome.
        getContext().showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        getContext().dismissProgressDialog();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPhotoClick(int position) {
        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("user_id", userId);
        startActivity(intent);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PHOTO_WALL_PHOTO_CLICK).setSvar1(isSelf ? "主态" : "客态"));
    }

    @Override
    public void onDeleteClick(int position) {
        // Checks connectivity, then UserVipHelper.isServiceFlag, before showing progress and
        // asking the presenter to delete. If either check fails, the method returns without
        // deleting.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
        } else if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.openNetworkSettings(getActivity());
        } else {
            showProgress();
            presenter.deletePhoto(position);
        }
    }

    @Override
    public void onUploadClick() {
        // The same 111 is checked in onActivityResult before an upload is started.
        UploadPhotoActivity.createChoosePhotoDialog(this,
                "上传照片", "userphoto", false, 111, true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // An upload starts only when a file name came back. The url may be empty and is passed
            // on as it is.
            String fileName = data.getStringExtra("file_name");
            String url = data.getStringExtra("file_url");
            if (!TextUtils.isEmpty(fileName)) {
                presenter.uploadPhoto(fileName, url);
            }
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first four positions get no top gap. The bottom is zeroed when the position is
            // within four of the attached child count.
            outRect.top = spacing;
            int pos = parent.getChildLayoutPosition(view);
            int count = parent.getChildCount();
            if (isFirstRow(pos)) {
                outRect.top = 0;
            }
            if (isLastRow(pos, count)) {
                outRect.bottom = 0;
            }
            // Spreads the gap so each of the four columns loses the same total width. With spacing
            // 4, s = 3, and column c gets left c and right 3 - c. Columns 0 to 3 therefore get
            // (0,3), (1,2), (2,1) and (3,0), three pixels each.
            float s = 1.0f * spacing * (4 - 1) / 4;
            float percent = 1.0f * (pos % 4);
            outRect.left = (int) ((1.0f * spacing - s) * percent);
            outRect.right = (int) (s - (percent * (1.0f * spacing - s)));
        }

        boolean isFirstRow(int pos) {
            return pos < 4;
        }

        boolean isLastRow(int pos, int count) {
            return count - pos <= 4;
        }
    }

    /**
     * Requests the next page when the last visible item comes within threshold positions of the
     * item count. With 40 items, it fires once item 35 is visible (40 <= 35 + 5).
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private int threshold = 5;
        private boolean loading;
        private int totalCount;
        private int lastVisible;
        private boolean enabled = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!enabled) {
                return;
            }
            totalCount = layoutManager.getItemCount();
            lastVisible = layoutManager.findLastVisibleItemPosition();
            if (!loading && totalCount <= (lastVisible + threshold)) {
                loadMoreIfNeeded();
                // loading is set even when loadMoreIfNeeded sends nothing, so no further check
                // runs until hideLoadingMore calls setLoading(false).
                loading = true;
            }


        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setLoadEnabled(boolean enable) {
            this.enabled = enable;
        }
    }

    private void loadMoreIfNeeded() {
        // Skips the presenter when the source reports no more pages, so no footer is shown.
        if (PhotoDataSource.getInstance().hasMore()) {
            presenter.loadMore();
        }
    }
}
