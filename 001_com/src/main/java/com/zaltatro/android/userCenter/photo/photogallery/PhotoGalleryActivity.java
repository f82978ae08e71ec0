/*
 * Pages through the shared PhotoDataSource photos, opening at a page given in the intent. The
 * presenter is attached first and asked to load the user's data. Its showData calls build the
 * adapter once and afterwards only refresh it. Page changes are logged and may trigger loadMore,
 * and when the viewed user is the logged-in user a delete button removes the current page through
 * the presenter. In single-display mode the shared data source is reset on destroy.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

public class PhotoGalleryActivity extends DelegateActivity implements View.OnClickListener, PhotoGalleryContract.PhotoGalleryView {

    private ViewPager viewPager;
    private PhotoViewPagerAdapter adapter;
    private long userId;
    private boolean displaySingleMode;
    private boolean needLoadMore;
    private Button deleteButton;
    private PhotoGalleryContract.PhotoGalleryPresenter presenter;

    /**
     * Page to open first, with -1 meaning none; later it records the page last selected.
     */
    private int position = -1;

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_IS_DISPLAY_SINGLE_MODE = "mode";
    public static final String EXTRA_FILTER_MORE = "need_load_more";
    public static final String EXTRA_WITHOUT_DELETE = "without_delete";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_user_center_photo_gallery);

        // The presenter must be attached before loadData below, the first call that uses it.
        setPresenter(new PhotoGalleryPresenterImpl());

        position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        displaySingleMode = getIntent().getBooleanExtra(EXTRA_IS_DISPLAY_SINGLE_MODE, false);
        needLoadMore = getIntent().getBooleanExtra(EXTRA_FILTER_MORE, false);

        viewPager = (ViewPager) findViewById(R.id.kg_view_pager_photo_gallery);
        // Keeps up to three pages on each side alive while not visible; PhotoFragment stops their
        // GIFs through the user-visible hint.
        viewPager.setOffscreenPageLimit(3);

        deleteButton = (Button) findViewById(R.id.kg_button_delete_photo);
        if (userId == UserVipHelper.getLoginUserId()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        presenter.loadData(userId);

        DisplayUtils.setStatusBarHeight(findViewById(R.id.adjustStatusBar), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        // Single-display mode clears the shared list and its listeners so the next gallery starts
        // empty.
        if (displaySingleMode) {
            PhotoDataSource.getInstance().reset();
        }
    }

    @Override
    public void setPresenter(PhotoGalleryContract.PhotoGalleryPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }


    @Override
    public void showData(List<PhotoItem> list) {
        // The first call sizes the adapter from the list, logs a view event, hooks page tracking
        // and jumps to the requested page. Later calls only notify, and the adapter then re-reads
        // totalCount.
        if (adapter == null) {
            int total = list == null ? 0 : list.size();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.PHOTO_GALLERY_VIEW).setSvar1(userId == UserVipHelper.getLoginUserId() ? "主态" : "客态"));
            adapter = new PhotoViewPagerAdapter(getSupportFragmentManager(), total);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(PhotoGalleryActivity.this, EasyTraceIds.PHOTO_GALLERY_VIEW).setSvar1(userId == UserVipHelper.getLoginUserId() ? "主态" : "客态"));
                    // With EXTRA_FILTER_MORE set only the position is recorded; otherwise each
                    // selection also asks the presenter to load more for that position.
                    if (needLoadMore) {
                        PhotoGalleryActivity.this.position = position;
                    } else {
                        presenter.loadMore(userId, position);
                        PhotoGalleryActivity.this.position = position;
                    }
                }
            });

            // Jumps only when the requested page exists, e.g. position 5 with 3 pages stays on
            // page 0.
            if (PhotoGalleryActivity.this.position != -1 && PhotoGalleryActivity.this.position < adapter.getCount()) {
                viewPager.setCurrentItem(PhotoGalleryActivity.this.position);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(getApplicationContext(), message);
    }

    @Override
    public void onPhotoItemRemoved() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dissmissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_button_delete_photo:
                // Deleting needs a network connection and the service flag; a failed check stops
                // here with a message.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(getActivity());
                    return;
                }
                deleteCurrentPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the pager's current index, which equals the PhotoDataSource list index. finish()
     * follows without waiting for the result, in single mode or when the adapter already counts
     * zero pages.
     */
    private void deleteCurrentPhoto() {
        showProgressDialog();
        presenter.removePhoto(viewPager.getCurrentItem());
        if (displaySingleMode || adapter.getCount() == 0) {
            finish();
        }
    }
}
