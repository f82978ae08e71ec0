/*
 * Multi-image picker screen: it shows one album's images in a grid and lets the user pick up to a
 * maximum count, switch album through AlbumDialog, preview, and send the picks back to the caller.
 * Loading, album data and selection are held by AllAlbumPresenter. Grid taps and selection changes
 * reach this activity through ImageGridAdapter.ImageSelectListener and are forwarded to the
 * presenter, while the public AllAlbumView methods update the screen. The result is returned with
 * code 22 under "key_send_multi_images", either from the send button or when the preview screen,
 * started with request 11, itself finishes with 22.
 */
package com.zaltatro.android.app.msgchat.image.send.allalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.send.ImageAlbumAdapter;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;
import com.zaltatro.android.app.msgchat.image.send.albumpre.AlbumPreviewActivity;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumMainActivity extends KGSwipeBackActivity implements AllAlbumView, ImageGridAdapter.ImageSelectListener {
    private static final String TAG = "AlbumMainActivity";
    /**
     * Picking an album in the dialog switches the grid to loading, redraws the album list so the
     * new choice shows, closes the panel, and asks the presenter to load that album.
     */
    private ImageAlbumAdapter.ItemClickListener selectListener = new ImageAlbumAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, AlbumItem newSelectedItem) {
            AlbumMainActivity.this.showLoadingView();// 显示加载动画
            AlbumMainActivity.this.albumDialog.refreshAlbums();// 刷新相册
            AlbumMainActivity.this.albumDialog.hide();// 隐藏列表
            AlbumMainActivity.this.presenter.loadAlbum(newSelectedItem);
        }
    };
    /**
     * 相册选择对话框
     */
    AlbumDialog albumDialog;
    public static final String MAX_SELECTED_IMAGE_COUNT = "max_selected_image_count";
    public static final String CONFIRM_TEXT = "confirm_text";
    public static final String FORMATS_TO_SHOW = "formats_to_show";
    /**
     * Static, so it is filled from the intent in onCreate and set back to null in onDestroy.
     */
    public static String[] mFormatsToShow;
    public static final String IS_HIDE_RAW_BUTTON = "is_hide_raw_button";
    private AllAlbumPresenter presenter;
    private ImageGridAdapter adapter;
    private GridView gridView;
    private View sendContainer;
    private TextView sendText;
    private TextView selectedCountText;
    private ImageView selectedCountIcon;
    private TextView albumNameText;
    private View selectContainer;
    public SkinBasicIconBtn mArrowBtn;
    private TextView previewText;
    private View loadingBar;
    private View emptyBar;
    private int maxSelectedCount;
    private String confirmText;
    /**
     * Set by onPause so that the next onResume reloads the album. It starts false, so the first
     * resume after onCreate does not reload on top of presenter.start().
     */
    private boolean pendingRefresh = false;
    private boolean hideRawButton;
    /**
     * Arrow or album name toggles the panel, the send area returns the selection, and the title's
     * custom text button opens the preview. Any other id falls through and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            /**
             * 点击上下箭头
             */
            if (id == ResourceIds.Id.album_arrow || id == ResourceIds.Id.album_select_container) {
                if (AlbumMainActivity.this.albumDialog.isShowing())
                    AlbumMainActivity.this.albumDialog.hide();
                else
                    AlbumMainActivity.this.albumDialog.show();
                return;
            }
            /**
             * 点击发送按钮
             */
            if (id == ResourceIds.Id.images_send_container || id == ResourceIds.Id.images_send_textview) {
                AlbumMainActivity.this.returnSelectedImages();
                return;
            }
            /**
             * 点击预览
             */
            if (id == ResourceIds.Id.common_title_bar_txt_btn_custom) {
                AlbumMainActivity.this.presenter.previewSelected();
                return;
            }
        }
    };
    /**
     * The arrow shows the down image once the panel is fully open and the up image once it is
     * fully hidden.
     */
    private AlbumDialog.AlbumDialogCallback dialogListener = new AlbumDialog.AlbumDialogCallback() {
        @Override
        public void onDialogShown() {
            AlbumMainActivity.this.setArrowUp(false);
        }

        @Override
        public void onDialogHidden() {
            AlbumMainActivity.this.setArrowUp(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.kg_multi_images_main_activity);
        // Defaults to 6 when the caller passes no limit.
        this.maxSelectedCount = getIntent().getIntExtra(MAX_SELECTED_IMAGE_COUNT, 6);
        this.confirmText = getIntent().getStringExtra(CONFIRM_TEXT);
        // A missing or empty confirm text falls back to the default send string.
        if (TextUtils.isEmpty(this.confirmText)) {
            this.confirmText = getString(ResourceIds.StringRes2.kg_multi_image_send);
        }
        mFormatsToShow = getIntent().getStringArrayExtra(FORMATS_TO_SHOW);
        hideRawButton = getIntent().getBooleanExtra(IS_HIDE_RAW_BUTTON, false);
        // The title delegate is enabled and initialised before the title calls below and before
        // initViews, which reads its custom text button.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(ResourceIds.StringRes2.kg_multi_image_text);
        getTitleDelegate().setCustomTextEnabled(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setMoreButtonVisible(false);
        // Views and the album dialog must exist before bindListeners attaches to them. Both happen
        // before the presenter is created and started.
        initViews();
        bindListeners();
        presenter = new AllAlbumPresenter(this);
        presenter.setMaxCount(maxSelectedCount);
        presenter.start();// 显示第一个相册
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after any pause, e.g. on return from the preview screen, then clears the flag.
        if (pendingRefresh) {
            presenter.reloadAlbum();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingRefresh = true;
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        mFormatsToShow = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the preview started by startPreviewUI (request 11) finishes with 22, the same code
        // this screen sends with, the selection is returned at once.
        if ((resultCode == 22) && (requestCode == 11))
            returnSelectedImages();
    }

    private void returnSelectedImages() {
        Intent intent = new Intent();
        // The presenter's list is cast to Serializable, so it must be serializable at runtime or
        // the cast throws.
        intent.putExtra("key_send_multi_images", (Serializable) presenter.markSelectableImages());
        setResult(22, intent);
        finish();
    }

    private void initViews() {
        gridView = ((GridView) findViewById(ResourceIds.Id.images_gridView));
        sendContainer = findViewById(ResourceIds.Id.images_send_container);
        sendText = ((TextView) findViewById(ResourceIds.Id.images_send_textview));
        sendText.setText(confirmText);
        selectedCountText = ((TextView) findViewById(ResourceIds.Id.images_selected_count_textview));
        selectedCountIcon = ((ImageView) findViewById(ResourceIds.Id.images_selected_count_imageview));
        selectContainer = findViewById(ResourceIds.Id.album_select_container);
        albumNameText = ((TextView) findViewById(ResourceIds.Id.album_name));
        mArrowBtn = ((SkinBasicIconBtn) findViewById(ResourceIds.Id.album_arrow));
        mArrowBtn.applySkin();
        previewText = getTitleDelegate().getCustomTextButton();
        previewText.setText(ResourceIds.StringRes2.kg_multi_image_preview);
        // Starts empty with this activity as listener; refreshContentData supplies the images.
        adapter = new ImageGridAdapter(getActivity(), new ArrayList(), this);
        gridView.setAdapter(adapter);
        loadingBar = findViewById(ResourceIds.Id.main_loading_bar);
        emptyBar = findViewById(ResourceIds.Id.main_empty_bar);
        // Created last, because AlbumDialog looks up its views in this activity's layout, which
        // setContentView has already set.
        albumDialog = new AlbumDialog(this, selectListener);
    }

    private void bindListeners() {
        selectContainer.setOnClickListener(clickListener);
        sendContainer.setOnClickListener(clickListener);
        sendText.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);
        albumDialog.setCallback(dialogListener);
        mArrowBtn.setOnClickListener(clickListener);
        gridView.setOnScrollListener(new ScrollListenerAdapter() {// 滚动监听
            @Override
            public void onScrollStateChanged(int scrollState) {
                // State 1 is AbsListView's SCROLL_STATE_TOUCH_SCROLL. Idle comes as the fling state (2).
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(AlbumMainActivity.this).resumeRequests();
                } else if (scrollState == 1) {
                    Glide.with(AlbumMainActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        });
    }

    /**
     * ImageGridAdapter.ImageSelectListener
     *
     */
    @Override
    public void onItemSelectedChange(boolean isSelected, ImageItem item) {
        // The adapter has already flipped the item's flag; this mirrors the change into the
        // presenter.
        if (isSelected)
            presenter.selectImage(item);
        else
            presenter.unselectImage(item);
    }

    @Override
    public void onItemClick(int position, ImageItem item) {
        // Passes the adapter's whole current list together with the tapped position.
        presenter.startPreview(adapter.getDataList(), position, hideRawButton);
    }

    @Override
    public boolean canSelectedMore() {
        // The adapter asks this before selecting; a false answer also shows the limit toast.
        boolean result = ImageSizeUtil.canSelectMore(this.maxSelectedCount);
        if (!result)
            showCanNotSelectedMore();
        return result;
    }

    /**
     * Only one of grid, loading bar and empty bar is visible at a time, and each of these three
     * methods sets all three views.
     */
    public void showContentView() {
        emptyBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    public void showRefreshView() {
    }

    public void showLoadingView() {
        gridView.setVisibility(View.GONE);
        emptyBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        gridView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyBar.setVisibility(View.VISIBLE);
    }

    public void refreshContentData(String albumName, List<ImageItem> data) {
        // Resets the arrow to its up image whenever new album content is shown.
        setArrowUp(true);
        albumNameText.setText(albumName);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    public void refreshSelectAlbumsData(List<AlbumItem> albums) {
        albumDialog.updateAlbums(albums);
    }

    public void refreshSelectedImages(List<ImageItem> selected) {
        // A null list counts as zero. At 0 the send area is not clickable, and the preview button
        // and badge are hidden. At 3 they all show, and the preview label gets the formatted count
        // appended.
        int count = 0;
        if (selected != null)
            count = selected.size();
        sendContainer.setClickable(count > 0);
        sendText.setClickable(count > 0);
        previewText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        selectedCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        selectedCountIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        selectedCountText.setText(String.valueOf(count));
        selectedCountIcon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        previewText.setText(getResources().getString(ResourceIds.StringRes2.kg_multi_image_preview) + formatCountText(count));
        // Redraws the grid so every cell reflects the current selection flags.
        adapter.notifyDataSetChanged();
    }

    public void showCanNotSelectedMore() {
        ImageSizeUtil.showCannotSelectMoreToast(this, this.maxSelectedCount);
    }

    public void startPreviewUI(Context activity) {
        Intent intent = new Intent(this, AlbumPreviewActivity.class);
        intent.putExtra(MAX_SELECTED_IMAGE_COUNT, maxSelectedCount);
        intent.putExtra(CONFIRM_TEXT, confirmText);
        // Request code 11 is what onActivityResult matches.
        startActivityForResult(intent, 11);
    }

    private void setArrowUp(boolean isUp) {
        if (this.mArrowBtn == null) {
            return;
        }
        if (isUp)
            mArrowBtn.setImageResource(ResourceIds.DrawableRes2.kg_multi_image_album_arrow_up);
        else
            mArrowBtn.setImageResource(ResourceIds.DrawableRes2.kg_multi_image_album_arrow_down);
        mArrowBtn.applySkin();
    }

    private String formatCountText(int count) {
        // Zero or a negative count gives an empty suffix, leaving the bare preview label.
        if (count <= 0)
            return "";
        return getResources().getString(ResourceIds.StringRes2.kg_multi_image_count_info, new Object[]{count});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open panel first; only a back press with the panel closed reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.albumDialog.isShowing()) {
            albumDialog.hide();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

}
