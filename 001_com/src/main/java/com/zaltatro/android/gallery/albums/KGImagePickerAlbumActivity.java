/*
 * Runs a gallery screen where the user picks images from device albums, takes a new photo, or
 * returns an empty pick, and hands the choice back to the caller through setResult. Settings such
 * as single or multi select, the camera tile, count limits and a custom bottom view come from the
 * shared GalleryConfig instance, and the screen closes at once if that config is not valid. Once
 * storage permission is granted, AlbumsPresenter loads albums and media and drives the screen
 * through the AlbumsView callbacks, while MediaGridAdapter reports taps back through
 * MediaItemListener. The album selector, preview and confirm button are wired only after that
 * grant; without it the grid shows at most the camera tile, and select-none is the only bottom-bar
 * action bound. A captured photo's path is kept in cameraPath across recreation and matched
 * against the next content refresh, which selects and returns that photo.
 */
package com.zaltatro.android.gallery.albums;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.widget.KGTransClickableTextView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.gallery.CustomAlbumViewHolder;
import com.zaltatro.android.gallery.GalleryConfig;
import com.zaltatro.android.gallery.GridLayoutConfig;
import com.zaltatro.android.gallery.callback.GalleryLimitCallback;
import com.zaltatro.android.gallery.event.GalleryEvent;
import com.zaltatro.android.gallery.data.AlbumInfo;
import com.zaltatro.android.gallery.data.CameraMediaItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.preview.KGImagePickerPreviewActivity;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.DirectoryUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements AlbumsView so the presenter can switch the loading, content and empty panels and push
 * album and count updates, and MediaItemListener so grid taps reach onItemClick and
 * onItemSelectedChange.
 */
public class KGImagePickerAlbumActivity extends KGSwipeBackActivity implements MediaGridAdapter.MediaItemListener, AlbumsView {

    /**
     * 相册列表展示
     */
    public ImageView mArrowBtn;
    /**
     * Shows the current album's name in the title area: first set from the first album when the
     * list loads, then from each album the user taps.
     */
    private TextView albumNameText;
    private View noPermissionView;

    /**
     * Dropdown listing the albums; its show and hide callbacks flip the arrow through
     * albumListPopupListener.
     */
    private AlbumSelectDialog albumListPopup;
    private KGCommonButton okButton;
    private Drawable arrowDownDrawable, arrowUpDrawable;
    /**
     * Holds the album data and the selected set. It is created in onCreate before initViews,
     * because the adapters built there take it, and it is released in onStop only when the
     * activity is finishing.
     */
    private AlbumsPresenter mediaSelector;
    /**
     * 拍照
     */
    private String cameraPath;

    /**
     * Request code for the camera intent. onActivityResult has no case for it, so that result only
     * reaches the logging default branch; the new photo is picked up instead through cameraPath in
     * refreshContentData.
     */
    public final int REQUEST_CODE_TAKE_PHONE_1 = 0x1001;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The translucent-navigation flag is added only when a navigation bar is shown and a
        // window exists.
        if (NavigationBarCompat.isNavigationBarShown()) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁止swipe back
        getIntent().putExtra("canSwipe", false);
        super.onCreate(savedInstanceState);
        // An invalid config ends the screen with RESULT_CANCELED before any layout is inflated, so
        // callers get a cancel, not a half-built picker.
        if (!GalleryConfig.getInstance().isValid()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Restores a pending camera path after recreation, so refreshContentData can still find
        // and select the photo; onSaveInstanceState stores it only when it is non-empty.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cameraPath")) {
                cameraPath = savedInstanceState.getString("cameraPath");
            }
        }

        setContentView(R.layout.album_square_select_photo);

        enableTitleDelegate();
        initDelegates();

        // The title bar is cut down to an empty title with no back arrow, shadow, search or menu.
        // Its OK button is relabelled as cancel and only finishes without setResult, so the caller
        // gets the default RESULT_CANCELED. The album selector is added to the bar's centre later,
        // in initViews.
        getTitleDelegate().setTitle("");
        getTitleDelegate().getTitleTextView().setTextSize(16);
        int offset = DeviceUtils.dpToPx(getContext(), 18);
        getTitleDelegate().getTitleTextView().setPadding(offset, 0, 0, 0);
        getTitleDelegate().getBackImageView().setVisibility(View.GONE);
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().getOkButton().setText("取消");
        getTitleDelegate().setOkListener(new TitleBarDelegate.OkListener() {
            @Override
            public void onOkClick(View view) {
                finish();
            }
        });

        //初始化Presenter
        mediaSelector = new AlbumsPresenter(this, GalleryConfig.getInstance().showCamera());
        mediaSelector.addSelectedPaths(GalleryConfig.getInstance().getPaths());

        initViews();
        // Views must exist before the permission check, because both its grant path
        // (bindListeners) and its deny path (showNoPermissionView, setupAlbumGrid) touch them.
        // false marks this first, automatic check, as opposed to the open-permission button.
        checkStoragePermission(false);
    }

    /**
     * Lets a caller put a custom rationale text resource into the bundle it sends as the
     * parameters extra, which checkStoragePermission reads. A null bundle is replaced by a new
     * one, and the bundle is returned so the call can be chained.
     */
    public static Bundle getPermissionBundle(Bundle bundle, int contentResId) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("permission_contentResId", contentResId);
        return bundle;
    }

    /**
     * 申请存储权限，获得后加载相册
     *
     * @param startSetting 传给权限说明弹窗的业务参数
     */
    private void checkStoragePermission(final boolean startSetting) {
        // The rationale text defaults to the select-picture storage message; an id from the
        // parameters bundle replaces it only when positive, so 0 or a negative id keeps the
        // default.
        int contentResId = R.string.comm_rational_storage_content_select_pic;
        if (getIntent() != null) {
            Bundle bundle = IntentExtrasUtils.getBundleExtra(getIntent(), "parameters");
            if (bundle != null) {
                int id = bundle.getInt("permission_contentResId", R.string.comm_rational_storage_content_select_pic);
                if (id > 0) {
                    contentResId = id;
                }
            }
        }

        // When uCantAskMePermissionState returns true, no request is made and the code goes on
        // exactly as on a grant: load data, then bind listeners.
        if (KGPermission.uCantAskMePermissionState(context, CameraUtils.STORAGE_PERMISSIONS)) {
            mediaSelector.loadData();
            bindListeners();
            return;
        }

        // Otherwise a runtime request runs with a rationale dialog. Cancelling it, the
        // business-code callback and dismissing it each lead to the same state as a denial: the
        // no-permission panel plus the camera-only grid.
        KGPermission.with(KGImagePickerAlbumActivity.this).runtime().permission(CameraUtils.STORAGE_PERMISSIONS)
                .rationale(
                        new KGCommonRational.Builder(KGImagePickerAlbumActivity.this)
                                .setTitleResId(R.string.comm_rational_storage_ask)
                                .setContentResId(contentResId)
                                .setLocationResId(R.string.comm_rational_permission_location)
                                .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                                    @Override
                                    public void callback() {
                                        showNoPermissionView();
                                        setupAlbumGrid();
                                    }
                                })
                                .setBusinessCodeAndCallback(startSetting, "7a081eae-cf83-11eb-bd3c-5c80b6429856", new KGCommonRational.OnPermissionListener() {
                                    @Override
                                    public void callback() {
                                        showNoPermissionView();
                                        setupAlbumGrid();
                                    }
                                })
                                .setDismissRequestListener(new KGCommonRational.OnPermissionListener() {
                                    @Override
                                    public void callback() {
                                        showNoPermissionView();
                                        setupAlbumGrid();
                                    }
                                })
                                .build()
                ).onGranted(new GrantAction() {
            // Both the grant and deny callbacks receive untyped objects and cast them to
            // permission lists; neither handler reads the list.
            @Override
            public void onTokenAction(String s, Object o) {
                handleGranted(s, (List<String>) o);
            }

            public void handleGranted(String permission, List<String> deniedPermissions) {
                // Listeners are bound only on this path and on the no-request path above, so the
                // album selector, preview and OK button stay inert when permission is refused.
                mediaSelector.loadData();
                bindListeners();
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(Object o) {
                handleDenied((List<String>) o);
            }

            public void handleDenied(List<String> deniedPermissions) {
                showNoPermissionView();
                //继续,单只展示拍照功能
                setupAlbumGrid();
            }
        }).start();

    }

    /**
     * 相册展示
     */
    private GridView gridView;
    /**
     * Replaced by setupAlbumGrid with a camera-only adapter when storage access is missing;
     * otherwise the adapter made in initViews receives every content refresh.
     */
    private MediaGridAdapter adapter;
    private View emptyView;
    private View loadingView;
    /**
     * Hidden in single-select mode.
     */
    private ViewGroup bottomContainer;
    /**
     * Button on the no-permission panel that runs the permission request again with startSetting
     * true.
     */
    private View permissionView;

    /**
     * Builds a fresh adapter holding only a CameraMediaItem, so a photo can still be taken without
     * storage access, and makes the grid visible next to the no-permission panel. With the camera
     * disabled the grid is left as it is. WRAP_CONTENT lets the grid shrink to that one row.
     */
    private void setupAlbumGrid() {
        if (GalleryConfig.getInstance().showCamera()) {
            adapter = new MediaGridAdapter(this, new ArrayList<MediaItem>(), GalleryConfig.getInstance().isSingleSelect(), mediaSelector, this);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
            gridView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.requestLayout();
            // An anonymous ArrayList subclass whose initialiser adds the camera tile as the only
            // item.
            final MediaItem cameraItem = new CameraMediaItem();
            adapter.setData(new ArrayList<MediaItem>() {
                {
                    add(cameraItem);
                }
            });
            adapter.notifyDataSetChanged();
        }
        // Select-none is bound whether or not the camera tile is shown, so an empty result can
        // still be returned without storage permission.
        bindSelectNoneClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and destroy each post a GalleryEvent with the matching flag on the default
        // EventBus.
        EventBus.getDefault().post(new GalleryEvent().setResumed(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new GalleryEvent().setPaused(true));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing only when finishing keeps the loaded data while the camera or preview screen
        // covers this one. The null check covers the early finish in onCreate, which returns
        // before the presenter exists.
        if (isFinishing() && mediaSelector != null) {
            mediaSelector.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new GalleryEvent().setDestroyed(true));
    }

    /**
     * Title-bar widget that opens the album dialog; its click is bound only after permission.
     */
    private View albumSelectView;
    private FrameLayout customLayoutContainer;
    private View selectNoneContainer;
    /**
     * Preview action in the bottom bar; bindListeners makes it unclickable, and
     * refreshSelectedImages makes it clickable once at least one item is selected.
     */
    private KGTransClickableTextView previewTextView;

    /**
     * Looks up and configures the views from GalleryConfig. It must run after the title delegate
     * is set up, because it adds the album selector to the title bar, and after the presenter
     * exists, because the adapter takes it.
     */
    private void initViews() {
        /**
         * 相册选择按钮
         */
        albumSelectView = getLayoutInflater().inflate(R.layout.album_square_album_select_layout, null);
        // The selector fills the bar's height and sits centred horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getTitleDelegate().addTitleView(albumSelectView, params);

        /**
         * 图片展示
         */
        gridView = (GridView) findViewById(R.id.images_gridView);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        // Column count and spacing come from the config only when a GridLayoutConfig is supplied;
        // otherwise the layout's values stay.
        GridLayoutConfig gridLayoutConfig = GalleryConfig.getInstance().getGridConfig();
        if (gridLayoutConfig != null) {
            gridView.setNumColumns(gridLayoutConfig.numColumns);
            gridView.setVerticalSpacing(gridLayoutConfig.verticalSpacing);
            gridView.setHorizontalSpacing(gridLayoutConfig.horizontalSpacing);
        }

        /**
         * 底部操作栏
         */
        selectNoneContainer = findViewById(R.id.albumSelectNoneContainer);
        previewTextView = (KGTransClickableTextView) findViewById(R.id.previewTv);
        /**
         * 相册名称
         */
        albumNameText = (TextView) findViewById(R.id.album_name);
        mArrowBtn = (ImageView) findViewById(R.id.album_arrow);

        adapter = new MediaGridAdapter(this, new ArrayList<MediaItem>(), GalleryConfig.getInstance().isSingleSelect(), mediaSelector, this);
        gridView.setAdapter(adapter);

        loadingView = findViewById(R.id.main_loading_bar);
        emptyView = findViewById(R.id.main_empty_bar);

        // albumSelectListener is a field with an initialiser, and field initialisers run before
        // onCreate, so it is already non-null when passed here.
        albumListPopup = new AlbumSelectDialog(this, albumSelectListener);

        okButton = (KGCommonButton) findViewById(R.id.btn_select_ok);
        // Single select hides the OK button. The selection is returned instead when the preview
        // screen comes back with RESULT_OK.
        if (GalleryConfig.getInstance().isSingleSelect()) {
            if (okButton != null) {
                okButton.setVisibility(View.GONE);
            }
        }

        customLayoutContainer = (FrameLayout) findViewById(R.id.customedLayoutContainer);
        // The bottom bar has three exclusive modes: a caller-supplied custom view hides both
        // select-none and preview; otherwise the config shows either select-none or preview, never
        // both.
        CustomAlbumViewHolder customAlbumViewHolder = GalleryConfig.getInstance().getCustomViewHolder();
        if (customAlbumViewHolder != null) {
            customAlbumViewHolder.attach(getContext(), customLayoutContainer);
            selectNoneContainer.setVisibility(View.GONE);
            previewTextView.setVisibility(View.GONE);
        } else {
            if (GalleryConfig.getInstance().isSelectNoneVisible()) {
                selectNoneContainer.setVisibility(View.VISIBLE);
                previewTextView.setVisibility(View.GONE);
            } else {
                selectNoneContainer.setVisibility(View.GONE);
                previewTextView.setVisibility(View.VISIBLE);
            }
        }
        // Single select also hides the whole bottom bar and clears the grid's padding.
        if (GalleryConfig.getInstance().isSingleSelect()) {
            bottomContainer.setVisibility(View.GONE);
            gridView.setPadding(0, 0, 0, 0);
        }

        permissionView = findViewById(R.id.tvOpenPermission);
        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermission(true);
            }
        });
        noPermissionView = findViewById(R.id.kg_multi_images_no_permission_layout);
        // true shows the down arrow, the state used while the album dialog is hidden.
        updateArrow(true);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        TextView nameText = albumNameText;
    }

    /**
     * Switching album shows the loading panel, refreshes and closes the dialog, asks the presenter
     * to load the chosen album, and puts its name in the title.
     */
    private AlbumListAdapter.AlbumClickListener albumSelectListener = new AlbumListAdapter.AlbumClickListener() {

        @Override
        public void onAlbumClick(int position, AlbumInfo entry) {
            showLoadingView();
            albumListPopup.refreshAlbums();
            albumListPopup.hideDialog();
            mediaSelector.selectAlbum(entry);
            albumNameText.setText(entry.name);
        }
    };

    /**
     * Used on the no-permission path, where bindListeners never runs, so select-none is the only
     * bottom-bar action that responds.
     */
    private void bindSelectNoneClick() {
        selectNoneContainer.setOnClickListener(clickListener);
    }

    /**
     * Wires every interactive view once storage access is available.
     */
    private void bindListeners() {
        albumSelectView.setOnClickListener(clickListener);
        albumListPopup.setListener(albumListPopupListener);
        selectNoneContainer.setOnClickListener(clickListener);
        previewTextView.setOnClickListener(clickListener);
        previewTextView.setClickable(false);
        mArrowBtn.setOnClickListener(clickListener);

        gridView.setOnScrollListener(new ScrollListenerAdapter() {

            @Override
            public void onScrollStateChanged(int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    com.bumptech.glide.Glide.with(KGImagePickerAlbumActivity.this).resumeRequests();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    com.bumptech.glide.Glide.with(KGImagePickerAlbumActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Asks the presenter to reload the current album on each scroll callback while
                // fewer than 600 items remain below the visible window. For example, with 1000
                // items, 20 visible and the first visible at 390, 1000 - 390 - 20 = 590 is under
                // 600, so it fires.
                if ((totalItemCount - firstVisibleItem - visibleItemCount) < 600) {
                    mediaSelector.reloadCurrentAlbum();
                }
            }

        });
        // 绑定事件
        okButton.setOnClickListener(clickListener);
        // In count mode the OK button starts disabled, and refreshSelectedImages enables it once
        // the count is above zero.
        if (GalleryConfig.getInstance().isCountMode()) {
            okButton.setClickable(false);
            okButton.setEnabled(false);
        }
    }

    /**
     * One listener dispatches by view id; the arrow, the selector container and the album name all
     * toggle the album dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.album_arrow || id == R.id.album_select_container || id == R.id.album_name) {
                if (albumListPopup.isShowing()) {
                    albumListPopup.hideDialog();
                } else {
                    albumListPopup.showDialog();
                }
            } else if (id == R.id.btn_select_ok) {
                finishWithResult(false);
            } else if (id == R.id.albumSelectNoneContainer) {
                finishWithEmptyResult();
            } else if (id == R.id.previewTv) {
                // Preview is refused with a toast when the grid is empty or holds only the camera
                // tile. Otherwise it previews the selected items from index 0, not the grid
                // contents.
                if (adapter.getDataList().isEmpty()) {
                    ToastUtils.show(getContext(), getString(R.string.common_no_pics_can_preview));
                    return;
                }
                boolean hasCameraItem = adapter.getDataList().get(0) instanceof CameraMediaItem;
                if (adapter.getDataList().size() == 1 && hasCameraItem) {
                    ToastUtils.show(getContext(), getString(R.string.common_no_pics_can_preview));
                    return;
                }
                List<MediaItem> mediaItems = mediaSelector.getSelectedItems();
                mediaSelector.startPreview(mediaItems, 0);
            }
        }
    };

    /**
     * Returns the selection unless it is below the configured minimum. In that case the limit
     * callback, if set, is told and the activity stays open. byClick true also puts the first
     * selected file's URI into the intent data.
     */
    private void finishWithResult(boolean byClick) {
        Intent intent = new Intent();
        List<MediaItem> items = mediaSelector.getSelectedItems();
        // Example: with a minimum of 2 and one item selected, 1 < 2, so the callback fires and
        // nothing is returned.
        if (items.size() < GalleryConfig.getInstance().getMinCount()) {
            GalleryLimitCallback limitCallback = GalleryConfig.getInstance().getLimitCallback();
            if (limitCallback != null) {
                limitCallback.onMinNotReached(this, GalleryConfig.getInstance().getMinCount());
            }
            return;
        }
        if (byClick && items.size() > 0) {
            MediaItem item = items.get(0);
            intent.setData(Uri.fromFile(new File(item.getPath())));
        }

        // The result goes out twice: as ImageItem objects holding only the path under
        // key_send_multi_images, and as the MediaItem list itself under result_image_info_list.
        List<ImageItem> result = new ArrayList<>();
        for (MediaItem item : items) {
            ImageItem imageItem = new ImageItem();
            imageItem.setPath(item.getPath());
            result.add(imageItem);
        }
        intent.putExtra("key_send_multi_images", (Serializable) result);
        intent.putExtra("result_image_info_list", (Serializable) items);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Select-none returns RESULT_OK with both keys holding empty lists, so callers can tell an
     * explicit empty pick from a cancel.
     */
    private void finishWithEmptyResult() {
        Intent intent = new Intent();
        List<MediaItem> items = new ArrayList<>(0);
        List<ImageItem> result = new ArrayList<>(0);
        intent.putExtra("key_send_multi_images", (Serializable) result);
        intent.putExtra("result_image_info_list", (Serializable) items);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Keeps the arrow in step with the dialog: up while shown, down while hidden.
     */
    private AlbumSelectDialog.AlbumDialogListener albumListPopupListener = new AlbumSelectDialog.AlbumDialogListener() {
        @Override
        public void onShown() {
            updateArrow(false);
        }

        @Override
        public void onHidden() {
            updateArrow(true);
        }
    };

    /**
     * Each of these view-state methods shows exactly one of the grid, loading, empty and
     * no-permission views and hides the other three.
     */
    @Override
    public void showLoadingView() {
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);
    }

    public void showRefreshView() {
    }

    @Override
    public void showContentView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        gridView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);
    }

    public void showNoPermissionView() {
        gridView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noPermissionView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the grid data with the presenter's list and sets the arrow to closed. If a camera
     * path is pending and the list has an entry with that path, the entry is selected and the
     * activity returns at once; in single select, byClick true also sets the intent data to that
     * photo.
     */
    @Override
    public void refreshContentData(final List<MediaItem> entries) {
        updateArrow(true);

        adapter.setData(entries);
        adapter.notifyDataSetChanged();

        // Matching is by exact path string. A null or empty list, or no match, leaves the pending
        // path for a later refresh.
        if (!TextUtils.isEmpty(cameraPath) && entries != null && !entries.isEmpty()) {
            MediaItem temp = null;
            for (MediaItem entry : entries) {
                if (entry != null && cameraPath.equals(entry.getPath())) {
                    temp = entry;
                    break;
                }
            }
            if (temp != null) {
                mediaSelector.selectItem(temp);
                finishWithResult(GalleryConfig.getInstance().isSingleSelect());
            }
        }
    }

    /**
     * Keeps a pending camera path across recreation, since this activity may be destroyed while
     * the camera app runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(cameraPath)) {
            outState.putString("cameraPath", cameraPath);

        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives the album list to the dialog and titles the screen with the first album's name; an
     * empty list or a nameless first album leaves the current text.
     */
    @Override
    public void refreshSelectAlbumsData(List<AlbumInfo> entries) {
        albumListPopup.setAlbums(entries);
        if (entries != null && !entries.isEmpty() && !TextUtils.isEmpty(entries.get(0).name)) {
            albumNameText.setText(entries.get(0).name);
        }
    }

    @Override
    public void refreshSelectedImages(int number) {
        // In count mode the button shows the send text plus selected/max; with 3 selected and a
        // maximum of 9 it reads the send text followed by (3/9), and it is enabled only above
        // zero. Otherwise it shows the send text alone. The grid is refreshed in both branches.
        if (GalleryConfig.getInstance().isCountMode()) {
            okButton.setText(String.format(Locale.getDefault(), "%s (%d/%d)", GalleryConfig.getInstance().getSendText(),
                    number, GalleryConfig.getInstance().getMaxCount()));
            adapter.notifyDataSetChanged();
            okButton.setClickable(number > 0);
            okButton.setEnabled(number > 0);
        } else {
            okButton.setText(GalleryConfig.getInstance().getSendText());
            adapter.notifyDataSetChanged();
        }
        // Preview is clickable only with at least one selection, in every mode.
        previewTextView.setClickable(number > 0);
    }

    /**
     * Only notifies the configured limit callback; with none set, nothing tells the user the
     * maximum is reached.
     */
    public void showCanNotSelectedMore() {
        GalleryLimitCallback limitCallback = GalleryConfig.getInstance().getLimitCallback();
        if (limitCallback != null) {
            limitCallback.onMaxReached(this, GalleryConfig.getInstance().getMaxCount());
        }
    }

    /**
     * Request code 11 is the one case onActivityResult handles.
     */
    @Override
    public void startPreviewUI() {
        Intent intent = new Intent(this, KGImagePickerPreviewActivity.class);
        intent.putExtra("select_single_pic", GalleryConfig.getInstance().isSingleSelect());
        startActivityForResult(intent, 11);
    }

    /**
     * selected is the item's state before the tap. A selected item is unselected; an unselected
     * item is selected only if trySelectedMore allows it, otherwise nothing changes and the grid
     * is not refreshed.
     */
    @Override
    public void onItemSelectedChange(boolean selected, MediaItem entry) {
        if (selected) {
            mediaSelector.unselectItem(entry);
        } else {
            if (trySelectedMore()) {
                mediaSelector.selectItem(entry);
            } else {
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The camera tile opens the camera only while below the maximum; any other item previews the
     * whole grid list, starting at that item.
     */
    @Override
    public void onItemClick(int position, MediaItem entry) {
        if (DebugLog.enabled) {
            DebugLog.error("onItemClick", String.format("int position:%s, MediaItem entry%s", position, entry));
        }
        if (entry instanceof CameraMediaItem) {
            if (trySelectedMore()) {
                openCamera(entry);
            }
            return;
        } else {
            // The camera tile is removed from the preview list and the position shifted to match,
            // e.g. tapping grid position 5 with the tile at 0 previews item 4 of the shorter list.
            boolean hasCameraItem = adapter.getDataList().get(0) instanceof CameraMediaItem;
            List<MediaItem> items = new ArrayList<MediaItem>(adapter.getDataList());
            if (hasCameraItem) {
                items.remove(0);
                position -= 1;
            }
            mediaSelector.startPreview(items, position);
        }
    }

    /**
     * Checked before selecting an item and before opening the camera. With a maximum of 9 and 9
     * selected, 9 < 9 is false, so the limit callback fires and false is returned.
     */
    @Override
    public boolean trySelectedMore() {
        boolean isSelectedMore = mediaSelector.getSelectedCount() < GalleryConfig.getInstance().getMaxCount();
        if (!isSelectedMore) {
            showCanNotSelectedMore();
        }
        return isSelectedMore;

    }

    private void openCamera(MediaItem entry) {

        // Asks for the camera permission with its own rationale dialog; the camera starts only
        // from the grant callback.
        KGPermission.with(this)
                .runtime()
                .permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setBusinessCodeAndCallback(true, "54ba1a00-cf83-11eb-bb9e-5c80b6429856", null)
                        .setTitleResId(R.string.comm_rational_camera_ask)
                        .setContentResId(R.string.comm_rational_camera_content_upload)
                        .setLocationResId(R.string.comm_rational_permission_location)
                        .build()

                )
                .onGranted(new GrantAction() {
            @Override
            public void onTokenAction(String s, Object o) {
                handleGranted(s, (List<String>) o);
            }

            public void handleGranted(String permission, List<String> grantedPermissions) {
                launchCamera();
            }

            /**
             * 创建图片文件名
             *
             * @return 以当前时间命名的jpg文件名
             */
            private String createFileName() {
                // The file name is the current time to the second as fourteen digits plus .jpg;
                // the fixed locale keeps the format the same on any device.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                return format.format(date) + ".jpg";
            }

            private String getCameraDir() {
                return CommonConstants.getPath(CommonConstants.CAMERA_DIR_KEY);
            }

            // cameraPath is set before the capture starts, so onSaveInstanceState can keep it and
            // refreshContentData can later match the new photo. The URI comes from
            // KGPermission.getFileUri, the read and write grant flags let the camera app write to
            // it, and the target directory is prepared before the intent is sent.
            private void launchCamera() {
                String dir = getCameraDir();
                FileHelper2 helper2 = new FileHelper2(dir, createFileName());
                cameraPath = helper2.getAbsolutePath();
                Uri imageUri = KGPermission.getFileUri(KGImagePickerAlbumActivity.this, helper2);

                DirectoryUtils.prepareDirectory(KGImagePickerAlbumActivity.this, dir, R.style.other_ver);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHONE_1);
            }

        }).onDenied(new Action() {
                    @Override
                    public void onAction(Object o) {
                        handleDenied((List<String>) o);
                    }

                    public void handleDenied(List<String> deniedPermissions) {

                    }
                }).start();
    }

    /**
     * Both drawables are loaded and tinted once on first use, then reused. isOpen true shows the
     * down arrow, which the rest of the class uses for the hidden dialog.
     */
    private void updateArrow(boolean isOpen) {
        if (arrowDownDrawable == null) {
            arrowDownDrawable = getResources().getDrawable(R.drawable.kg_multi_image_album_arrow_down);
            arrowDownDrawable.setColorFilter(getResources().getColor(R.color.viper_bottom_tab_item_select_color),
                    PorterDuff.Mode.SRC_IN);
        }
        if (arrowUpDrawable == null) {
            arrowUpDrawable = getResources().getDrawable(R.drawable.kg_multi_image_album_arrow_up);
            arrowUpDrawable.setColorFilter(getResources().getColor(R.color.viper_bottom_tab_item_select_color),
                    PorterDuff.Mode.SRC_IN);
        }
        if (mArrowBtn != null) {
            if (isOpen) {
                mArrowBtn.setImageDrawable(arrowDownDrawable);
            } else {
                mArrowBtn.setImageDrawable(arrowUpDrawable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // From preview, multi select refreshes the selected count on any result, while single
            // select with RESULT_OK returns the selection at once with byClick true.
            case 11: {
                if (resultCode == RESULT_OK) {
                    if (!GalleryConfig.getInstance().isSingleSelect()) {
                        mediaSelector.refreshSelectedCount();
                    } else {
                        finishWithResult(true);
                    }
                } else {
                    mediaSelector.refreshSelectedCount();
                }
            }
            break;
            // Every other request code, including the camera request, is only logged.
            default:
                DebugLog.error(KGImagePickerAlbumActivity.class.getSimpleName(),
                        String.format(Locale.CHINA,
                                "defalut branch,requestCode:%d,  resultCode:%d,data:%s",
                                requestCode, resultCode, data));
                break;
        }
    }
}
