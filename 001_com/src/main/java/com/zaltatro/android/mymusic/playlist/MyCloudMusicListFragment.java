package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.alpha.TitleAlphaHelper;
import com.zaltatro.android.download.DownloadHelper;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.mymusic.widget.SortPopupDialog;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectAvatarHolder;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Drag, drop and message callbacks reach this fragment only through the static nested classes
 * below, which hold it weakly, so a queued message or a listener kept by the list view does not
 * keep the fragment in memory.
 */
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener,
        PlaylistContract.View2,
        PlaylistPageCallback, FragmentHost {

    // Forwards drag events to the fragment while it is still alive, without holding it strongly.
    private static class DragStateListener implements DragSortListView.ItemDragListener {
        /**
         * Weak, so the list view holding this listener does not keep a finished fragment from
         * being collected.
         */
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A long click that arrives once the fragment is collected or no longer alive is ignored.
         */
        @Override
        public void onItemLongClick(int position) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(position);
            }
        }

        /**
         * Like the long click, this is forwarded only while the fragment is alive, so disableSlide
         * never runs on a finished fragment.
         */
        @Override
        public void onSlideDisabled() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    /**
     * Forwards drop events the same way the drag listener does: weakly held, and only while the
     * fragment is alive.
     */
    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * If the fragment is gone or not alive when the drop lands, moveSong is never called and
         * the reorder is lost rather than applied to a finished fragment.
         */
        @Override
        public void onDrop(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }
    }

    /**
     * Messages for this handler are discarded once the fragment is collected or no longer alive,
     * so handleUiMessage can rely on a live fragment.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        /**
         * The looper passed in decides which thread handleUiMessage runs on; anything that touches
         * views needs the main looper.
         */
        public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A message queued before the fragment finished can still arrive here later; the alive
         * check is what turns it into a no-op.
         */
        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(message);
            }
        }
    }

    // Unlike the other handler, this one delivers messages even when the fragment is no longer alive.
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        /**
         * The looper passed in decides which thread handleLoadMessage runs on.
         */
        public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only collection of the fragment stops delivery here, so handleLoadMessage must cope with
         * a fragment that is no longer alive and may have no usable views.
         */
        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleLoadMessage(message);
            }
        }
    }

    private static final String sEmptyHint = null;
    private static final String sErrorHint = null;
    private static final MessageDialog sDialog = null;
    private int playlistId;
    private String playlistName;
    private String userName;
    private String intro;
    private Context context;
    private View contentView;
    private View loadingBar;
    private ImageView coverImage;
    private View emptyView;
    private View refreshView;
    private ImageLoader imageLoader;
    private int songCount;
    private int listSource;
    private long lastUpdateTime;
    private String listSourcePath;
    private Playlist playlist;
    public TextView titleView;
    private int coverHeight;
    private int listUserId;
    private int headerOffset;
    private int scrollOffset;
    private LayBtnTextView followButton;
    private SortPopupDialog sortPopupDialog;
    private View editModeBar;
    private View editAllView;
    private View commentLayout;
    private View commentView;
    private LinearLayout headerListBar;
    private View collectContentView;
    private SkinBasicTransIconBtn backButton;
    private View collectViewGroup;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn actionButton;
    private View headerContainer;
    private View createNewView;
    private View topDivider;
    private int filterType;
    private String searchKeyword;
    private int lastPosition;
    private View bottomBar;
    private View footerView;
    private String extraInfo;
    private Bundle arguments;
    public View headerView;
    private float touchMoveY;
    private float headerAlpha;
    private float titleAlpha;
    private ImageView playModeIcon;
    private TextView playModeText;
    private View playModeView;
    private Button playAllButton;
    private boolean isPlayModeEnabled;
    private TextView songCountView;
    private TextView fromLabelView;
    private View sortButton;
    private TextView sortLabelView;
    private View downloadView;
    private View manageView;
    private View editBarDivider;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private View guideView;
    private ImageView guideIcon;
    private TextView guideText;
    private View headBarView;
    private View headBarDivider;
    private TextView emptyHintView;
    private Button retryButton;
    private Bitmap coverBitmap;
    private RelativeLayout coverLayout;
    private LinearLayout authorLayout;
    private TextView authorNameView;
    private ImageView forwardArrowView;
    private TextView descriptionView;
    private View descriptionLayout;
    private View tagLayout;
    private LinearLayout tagContainer;
    private TextView tagView;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    public TextView countView;
    private WeakMessageHandler messageHandler;
    private TextView collectCountView;
    private TextView shareCountView;
    private ImageView likeImageView;
    private SkinMainFramLyout headerLayout;
    private View headerBackground;
    private TextView userNameView;
    private HeadImgView headImgView;
    private LayBtnTextView shareButton;
    private int visibleStart;
    private int visibleCount;
    private rx.l subscription;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker tracker;
    ImageView bgImageView;
    rx.l headBgSubscription;
    ImageView maskImageView;
    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    private PlaylistSongAdapter adapter;
    private SpecialCollectAvatarHolder collectDelegate;
    private PlaylistCommentPresenter commentPresenter;
    private View headerContentView;
    private LinearLayout listContainer;
    private View loadFailView;
    private View noNetView;
    private Button refreshButton;
    private ListHandler listHandler;
    private int listType;
    /**
     * Final, so this key is fixed for the lifetime of the instance.
     */
    private final String userPositionKey;
    private final String playlistPositionKey;
    private int mode;
    private int sourceType;
    /**
     * The list reference is final and cannot be swapped; changes must be made to its contents, and
     * every holder of the reference sees them.
     */
    private final List<KGMusicForUI> musicList;
    /**
     * Same rule as musicList: the reference is fixed, only its contents change.
     */
    private final List<KGMusicForUI> cachedList;
    /**
     * Unlike musicList and cachedList, this reference can be replaced, so code that keeps it must
     * read it again after each change.
     */
    private List<KGMusicForUI> displayList;
    private boolean isAutoPlay;
    private int cloudListId;
    private long cloudUserId;
    private int localMusicCount;
    private int deleteCount;
    private int pendingOp;
    private String listUserPicPath;
    private int versionCode;
    private int playModeIndex;
    private boolean isSearchMode;
    private boolean canShare;
    private boolean loginResultPending;
    private boolean hasSortChange;
    private boolean isEditMode;
    private NetworkResponse netResponse;
    private boolean isPlayChanged;
    private boolean headerHidden;
    private boolean isNeedRefresh;
    private boolean isSearchEnabled;
    private boolean hasPlayMode;
    private int currentPlayPosition;
    private boolean isSearchLogged;
    private TitleAlphaHelper coverHelper;
    private TitleAlphaHelper headerAlphaController;
    private boolean isDialogShowing;
    private boolean isEditSorted;
    private boolean isDataLoaded;
    /**
     * Keyed by a long id, with the highlighted text for each entry; protected, so subclasses share
     * the same map.
     */
    protected HashMap<Long, List<SpannableString>> highlightMap;
    private String currentKeyword;
    private Space headerSpace;
    private int lastSelectedIndex;
    private int sortMode;
    private boolean isFirstLoad;
    private boolean isGuest;
    private GuestSpecialListEntity guestSpecialList;
    private boolean isCoverLoaded;
    private boolean isDragging;
    private int dragIndex;
    private DragSortListView.DragCallback dragCallback;
    String createListId;
    String sourceName;
    /**
     * The message codes below are final per instance, so they cannot be reassigned once the
     * fragment is built.
     */
    private final int msgLoadData;
    private final int msgLoadComplete;
    private final int msgLoadFailed;
    private final int msgRefreshList;
    private final int msgUpdateCount;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgShowEmpty;
    private final int msgUpdateHeader;
    private final int msgUpdateCover;
    private final int msgDeleteSongs;
    private final int msgSortSongs;
    private final int msgSaveSort;
    private final int msgShowToast;
    private final int msgRefreshAdapter;
    /**
     * Final, so the same receiver instance is used for the whole life of the fragment.
     */
    private final BroadcastReceiver playlistReceiver;
    private final int msgLoadCloud;
    private final int msgLoadCloudComplete;
    private final int msgSyncPlaylist;
    private final int msgSyncComplete;
    private final int msgUpdatePlayMode;
    private final int msgShowGuide;
    private final int msgHideGuide;
    private final int msgLoadUserInfo;
    private final int msgUpdateUserInfo;
    private final int msgLoadComments;
    private final int msgUpdateComments;
    private final int msgLoadCollect;
    private final int msgUpdateCollect;
    private final int msgShowDialog;
    private final int msgDismissDialog;
    private final int msgUpdateFollow;
    private final int msgLoadBackground;
    private final int msgUpdateBackground;
    private final int msgScrollToPosition;
    private final int msgCheckKtv;
    private List<Integer> pendingSongIds;
    private ListDelegate.ListDelegateCallback listCallback;
    private SearchDelegate.SearchTextCallback searchTextCallback;
    private SearchDelegate.SearchStateCallback searchStateCallback;
    private SearchDelegate.SearchCallback searchCallback;
    int blurRadius;
    private int headerHeight;
    /**
     * Final, so one shared listener serves every header view that uses it.
     */
    private final View.OnClickListener headerClickListener;
    private int titleBarHeight;
    public AbsListView.OnScrollListener scrollListener;
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Final, so the download callback stays the same object for the life of the fragment.
     */
    private final DownloadHelper.DownloadCallback downloadCallback;
}
