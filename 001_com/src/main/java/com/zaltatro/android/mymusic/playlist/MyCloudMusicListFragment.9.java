package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListLocateDelegate;
import com.zaltatro.android.common.delegate.ShareDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.scroll.TitleScrollHelper;
import com.zaltatro.android.common.widget.scroll.effect.TitleScrollEffect;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyCloudMusicListFragment extends DelegateFragment implements
        View.OnClickListener, ListLocateDelegate.LocationViewHost, ShareDelegate.ShareListener,
        PlaylistContract.View2, Selectable, FragmentHost {


    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedList;

    com.zaltatro.framework.statistics.apm.ApmDataTracker statistics;
    private long listUserId;
    private String userName;
    int blurRadius;
    ImageView bgImageView;
    private ImageView mArrowIcon;
    private TextView mAuthorNameView;
    rx.Subscription headBgSubscription;

    private HeadImgView headImgView;
    ImageView likeImageView;
    private TextView mUserNameView;
    private TextView mLabelText;
    private SkinBasicTransIconBtn actionButton;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn backButton;
    private TextView mDescText;
    private LayBtnTextView mFollowBtn;
    private View mDivider;
    private LayBtnTextView mPlayAllButton;
    private WeakMessageHandler dataHandler;
    private Bitmap coverBitmap;
    private TextView fromLabelView;
    private ImageView forwardArrowView;
    private View mTopDivider;
    private View mHeaderContainer;
    private int songCount;
    public TextView countView;
    private int playlistId;
    private int listSource;
    public TextView titleView;
    protected MarqueeTextView titleMarqueeView;
    private View collectViewGroup;
    private View collectContentView;
    private ListHandler uiHandler;
    private View contentView;
    private TitleScrollHelper coverHelper;
    private TitleScrollHelper headerAlphaController;
    private int mPendingOp;
    private int sourceFlag;
    private Playlist playlist;
    private int listType;
    private String playlistName;
    private boolean canShare;
    private int headHeight;
    private String listSourcePath;
    private View headerView;
    private View emptyHintView;
    private RelativeLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private View commentLayout;
    private boolean isAutoLoad;
    private long cloudUserId;
    private int mPlayModeIndex;
    private int mDragIndex;
    public View headerView2;

    private final View.OnClickListener footerClickListener;

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. A message is handled
     * only while the fragment is still reachable and isAlive() is true.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment f, Looper loop) {
            super(loop);
            fragmentRef = new WeakReference(f);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                MyCloudMusicListFragment f = (MyCloudMusicListFragment) fragmentRef.get();
                f.handleDataMessage(msg);
            }

        }
    }

    /**
     * Unlike WeakMessageHandler, this handler dispatches whenever the fragment is still reachable;
     * it does not check isAlive().
     */
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                MyCloudMusicListFragment fragment = fragmentRef.get();
                fragment.handleUiMessage(msg);
            }
        }
    }


    /**
     * 专辑封面模糊
     */
    private void blurHeadBackground(final Bitmap bitmap) {
        // Cancels any blur still in flight, so an older result that finishes late cannot overwrite
        // the background of a newer cover.
        if (headBgSubscription != null && !headBgSubscription.isUnsubscribed()) {
            headBgSubscription.unsubscribe();
        }

        // 模糊
        headBgSubscription = rx.Observable.a(bitmap).b(Schedulers.io())
                .d(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        Bitmap blurredBitmap = null;
                        Bitmap ret = null;

                        // A favorite list ignores the passed cover and uses a solid color bitmap.
                        // coverBitmap is assigned here on the io thread, not on the main thread.
                        if (isFavoriteList()) {
                            int color = getContext().getResources()
                                    .getColor(R.color.special_my_fav_head_bg);
                            blurredBitmap = BitmapUtils3.createColorBitmap(color);
                            coverBitmap = blurredBitmap;
                        } else {
                            coverBitmap = bitmap;
                        }

                        if (SkinPrefs.isCustomSkin()) {
                            if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {

                                // If the stored alpha is not a number, alpha stays 0 and the
                                // darkening overlay below is skipped.
                                int alpha = 0;

                                try {
                                    alpha = Integer.parseInt(SkinPrefs
                                            .getCustomSkinAlpha());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                Bitmap inSrc = BitmapUtils3
                                        .decodeFile(KGCommonApplication.getContext()
                                                .getFilesDir()
                                                + "/skin/main_bg.jpg",
                                                2);

                                // 头部高度占屏幕高度的比例
                                float factor = getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.singer_detail_head_height)
                                        * 1.0f
                                        / DisplayUtils
                                        .getScreenHeight(KGCommonApplication.getContext());

                                // Crops the top strip of the skin background whose height matches
                                // the header's share of the screen. For example, a 600 px header
                                // on a 2000 px screen gives a factor of 0.3, so a 1000 px tall
                                // decoded image keeps its top 300 rows. The cast truncates toward
                                // zero.
                                int originHeight = (int) (inSrc.getHeight() * factor);
                                inSrc = Bitmap.createBitmap(inSrc, 0, 0,
                                        inSrc.getWidth(),
                                        Math.max(originHeight, 4));

                                if (alpha > 0) {
                                    inSrc = BitmapUtils3
                                            .overlayColor(inSrc, Color.argb(alpha, 0, 0, 0));
                                }
                                // Blurring runs on a quarter-size copy and is scaled back up at
                                // the end. For example, 1081x300 becomes 270x75, then 1080x300, so
                                // odd sizes can lose a few pixels to integer division.
                                Bitmap outSrc = Bitmap
                                        .createScaledBitmap(
                                                inSrc,
                                                Math.max(inSrc.getWidth() / 4,
                                                        1),
                                                Math.max(
                                                        inSrc.getHeight() / 4,
                                                        1), true);

                                outSrc = BitmapBlur.blurOrNull(
                                        KGCommonApplication.getContext(),
                                        outSrc, 20);

                                // 加深
                                outSrc = BitmapUtils3.overlayColor(outSrc,
                                        Color.parseColor("#26000000"));

                                // inSrc is recycled only after outSrc has been made from it and
                                // blurred; nothing after this point reads inSrc.
                                BitmapUtils3.recycle(inSrc);
                                // 提亮
                                outSrc = BitmapUtils3.overlayColor(outSrc,
                                        Color.parseColor("#0Dffffff"));
                                outSrc = Bitmap
                                        .createScaledBitmap(
                                                outSrc,
                                                Math.max(
                                                        outSrc.getWidth() * 4,
                                                        1),
                                                Math.max(
                                                        outSrc.getHeight() * 4,
                                                        1), true);

                                ret = outSrc;
                            } else {
                                // With a custom skin and blur turned off, a null result tells the
                                // subscriber to clear the background.
                                ret = null;
                            }
                        } else {
                            if (isFavoriteList()) {
                                ret = blurredBitmap;
                            } else {
                                if (bitmap == null) {
                                    ret = null;
                                } else {
                                    Bitmap inSrc = bitmap;
                                    // Each side is capped at 200 on its own, so the aspect ratio
                                    // can change. For example, 500x300 becomes 200x200, while
                                    // 150x80 keeps its size.
                                    inSrc = Bitmap
                                            .createScaledBitmap(
                                                    bitmap,
                                                    Math.max(
                                                            Math.min(bitmap
                                                                            .getWidth(),
                                                                    200), 1),
                                                    Math.max(
                                                            Math.min(bitmap
                                                                            .getHeight(),
                                                                    200), 1),
                                                    true);

                                    inSrc = BitmapUtils3.overlayColor(inSrc,
                                            Color.parseColor("#30000000"));
                                    ret = BitmapBlur.blurOrNull(
                                            getContext(), inSrc, blurRadius);
                                }
                            }
                        }
                        return ret;
                    }
                }).a(AndroidSchedulers.mainThread())

                .b(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (DebugLog.isDebug) {
                            DebugLog.e("dev-playlist", "setHeadbg");
                        }

                        // A null result clears the image only for a custom skin with blur off. In
                        // every other case the previous background stays on screen.
                        if (bitmap == null) {
                            if (SkinPrefs.isCustomSkin()) {
                                if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                    bgImageView.setImageBitmap(null);
                                }
                            }
                        } else {
                            bgImageView.setImageBitmap(bitmap);
                        }
                    }
                });

    }

    /**
     * The slide header is installed first. The list header is added as not selectable, and its
     * update row starts hidden.
     */
    public void initHeaderViews() {

        emptyHintView = createSlideHeaderView();
        getKGPullListDelegate().getSlideListView().setSlideHeaderView(emptyHintView);

        headerView = getContext().getLayoutInflater().inflate(R.layout.kg_love_playlist_activity_header, null);
        mHeaderContainer = headerView.findViewById(R.id.playlist_update_layout);
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderContainer.setOnClickListener(this);
        getKGPullListDelegate().getSlideListView().addHeaderView(headerView, null, false);

        mHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.viper_vip_buy_layout);
        mDivider = headerView.findViewById(R.id.viper_vip_empty_view);
        mFooterLayout = (LinearLayout) headerView.findViewById(R.id.viper_vip_buy_right_layout);
        mFooterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViperUtils.openPlayCoupon(getContext(), "", "");
                    }
                });
        mLabelText = (TextView) headerView.findViewById(R.id.viper_vip_buy_dec);
        mArrowIcon = (ImageView) headerView.findViewById(R.id.viper_vip_buy_arrow);
        mDescText = (TextView) headerView.findViewById(R.id.viper_vip_buy_text);
    }


    /**
     * The buy banner shows only when VIP is not valid and mDragIndex is positive. Its text is
     * refreshed only when it becomes visible.
     */
    private void updateVipBuyVisibility() {
        int visibility = (!UserVipHelper.isVipValid() && mDragIndex > 0)
                ? View.VISIBLE : View.GONE;
        mHeaderLayout.setVisibility(visibility);
        mDivider.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateVipBuyText();
        }
    }

    private void updateVipBuyText() {
        mLabelText.setText(getString(R.string.viper_vip_song_count, mDragIndex));
        // The welfare price text needs a logged-in user and getInt104() other than 1. Otherwise
        // the fixed "开通会员" text and the dec color are used.
        if (UserVipHelper.getInt104() != 1 && UserVipHelper.hasLoginUser()) {
            mDescText.setText(getString(
                    R.string.viper_vip_buy_with_welfare_price, UserVipHelper.getInt105()));
            mDescText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            mArrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        } else {
            mDescText.setText("开通会员");
            mDescText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            mArrowIcon.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        }

    }

    public void onEventMainThread(VipInfoUpdateEvent event) {
        // Only the update event name triggers a refresh; other messages are ignored.
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            updateVipBuyVisibility();
        }
    }

    /**
     * Needs coverHelper, headerAlphaController and headImgView to be set already; headImgView is
     * assigned in createSlideHeaderView. For example, with a 300 px head, a 50 px title bar and a
     * 40 px limit, the cover effect spans 250 px and the title bar fade spans 210 px, so the fade
     * finishes 40 px earlier.
     */
    private void updateTitleBarHelpers() {
        int titleBaseHeight = TitleScrollHelper.getTitleBarHeight();
        int maxTitleHeight = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int layoutHeight = (int) getResources().getDimension(R.dimen.singer_detail_head_height);
        mPendingOp = maxTitleHeight;
        headHeight = layoutHeight;
        View titleBar = this.findViewById(R.id.space_content_layout);
        coverHelper.setScrollDistance(layoutHeight - titleBaseHeight);
        coverHelper.setContentView(titleBar);
        coverHelper.addTargetView(headImgView.getChildAt(0));
        coverHelper.setScrollEffect(new TitleScrollEffect());
        headerAlphaController.setScrollDistance(layoutHeight - maxTitleHeight - titleBaseHeight);
        headerAlphaController.addTargetView(getTitleDelegate().getTitleBar());
    }

    /**
     * Reads listUserId, listSource, sourceFlag, canShare, listType and userName, so these must be
     * set before this is called.
     */
    public View createSlideHeaderView() {
        getKGPullListDelegate().getSlideListView().setSlideHeaderViewMoveDownType(2);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.kg_playlist_detail_slide_head_view, null);
        headerView.findViewById(R.id.bill_detail_layout_play).setOnClickListener(this);
        headerView.findViewById(R.id.bill_detail_layout_down).setOnClickListener(this);
        mUserNameView = ((TextView) headerView
                .findViewById(R.id.playlist_detail_song_num));
        bgImageView = (ImageView) headerView
                .findViewById(R.id.playlist_bg_img);

        actionButton = (SkinBasicTransIconBtn) headerView.findViewById(R.id.bill_detail_btn_store);
        headerView.findViewById(R.id.bill_detail_layout_store).setOnClickListener(this);
        headerView.findViewById(R.id.bill_detail_layout_store).setVisibility(View.GONE);
        likeImageView = (ImageView) headerView.findViewById(R.id.cloud_special_play_like);
        commentLayout = headerView.findViewById(R.id.bill_detail_layout_comment);
        commentLayout.setOnClickListener(this);
        commentLayout.setVisibility(View.GONE);
        backButton = (SkinBasicTransIconBtn) headerView.findViewById(R.id.bill_detail_btn_comment);
        commentButton = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_comment);
        // Must come after backButton, commentButton and commentLayout are found, because
        // updateCommentState uses all three.
        updateCommentState();
        mFollowBtn = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_play);
        collectViewGroup = headerView.findViewById(R.id.kg_special_fragment_collect_view_group);
        collectContentView = collectViewGroup.findViewById(R.id.kg_special_fragment_collect_content);
        collectViewGroup.setOnClickListener(this);

        collectContentView.setVisibility(View.GONE);
        fromLabelView = (TextView) headerView.findViewById(R.id.playlist_username_lab);
        mTopDivider = headerView.findViewById(R.id.playlist_detail_user_layout);

        // The user area is enabled only when the user id is positive and the source is non-zero.
        if (listUserId > 0 && listSource != 0) {
            mTopDivider.setEnabled(true);
        } else {
            mTopDivider.setEnabled(false);
        }

        if (isSharingEnabled()) {
            collectViewGroup.setVisibility(View.VISIBLE);
        } else {
            collectViewGroup.setVisibility(View.GONE);
        }
        mAuthorNameView = (TextView) headerView.findViewById(R.id.user_name_text_view);
        forwardArrowView = (ImageView) headerView.findViewById(R.id.name_forword_view);
        headImgView = (HeadImgView) headerView.findViewById(R.id.cloud_special_head_img);
        headImgView.getmImgView().setImageResource(
                R.drawable.special_fav_avatar_default);
        mPlayAllButton = (LayBtnTextView) headerView.findViewById(R.id.bill_detail_text_store);
        headImgView.setOnClickListener(footerClickListener);

        // With sourceFlag 0 and no sharing, the share entry is always hidden. The author row is
        // hidden only when listSource is also 0.
        if ((sourceFlag == 0) && !canShare) {
            if (listSource == 0) {
                mAuthorNameView.setVisibility(View.GONE);
                fromLabelView.setVisibility(View.GONE);
            }
            getTitleDelegate().setShareVisible(false);
        }

        // Must come after actionButton and mPlayAllButton are assigned above.
        updateShareButtons(true);
        if (listSource == 0) {
            mAuthorNameView.setCompoundDrawables(null, null, null, null);
            forwardArrowView.setVisibility(View.GONE);
        }

        // listType 2 is logged as an album and labeled with the singer string. Every other type
        // uses the "from" label. An empty name falls back to fixed text.
        if (listType == 2) {
            if (DebugLog.isDebug)
                DebugLog.log("DEV-MyCloudMusicListFragment", "this is a album -- "
                        + getClass().getName());
            fromLabelView.setText(getActivity().getResources().getString(R.string.kg_detail_singer));
            if (!TextUtils.isEmpty(userName))
                mAuthorNameView.setText(userName);
            else
                mAuthorNameView.setText("未知歌手");
        } else {
            if (DebugLog.isDebug)
                DebugLog.log("DEV-MyCloudMusicListFragment", "this is a gedan -- "
                        + getClass().getName());
            fromLabelView.setText(getActivity().getResources().getString(R.string.kg_detail_from));
            if (!TextUtils.isEmpty(userName))
                mAuthorNameView.setText(userName);
            else
                mAuthorNameView.setText("未知用户");
        }

        // The literal string "null" counts as no name. Hiding both views here overrides the
        // fallback text set just above.
        if (TextUtils.isEmpty(userName) || "null".equals(userName)) {
            mAuthorNameView.setVisibility(View.GONE);
            fromLabelView.setVisibility(View.GONE);
        }

        return headerView;
    }

    /**
     * The disabled state dims the button to 0.2 and resets the text to "评论". The enabled state
     * leaves the text as it is.
     */
    private void updateCommentState() {
        boolean enable = hasPendingFlag();
        if (enable) {
            backButton.setAlpha(1.0f);
        } else {
            backButton.setAlpha(0.2f);
            commentButton.setText("评论");
        }
        commentLayout.setEnabled(enable);
        commentLayout.setClickable(enable);
        backButton.setIsPressTrans(enable);
        commentButton.setIsPressTrans(enable);
    }

    /**
     * Enabled only when the config value is exactly 1; any other value, including a missing key,
     * hides the entry.
     */
    private boolean isSharingEnabled() {
        return ConfigManager2.getInstance().getInt(
                AppConfigKeys.SWITCHPARAM_SPECIAL_DETAIL_COLLECT_ENTRY) == 1;
    }

    /**
     * In share mode the buttons work only for a logged-in user. The non-share branch enables the
     * button but does not reset the alpha set by an earlier call.
     */
    private void updateShareButtons(boolean isShare) {
        if (isShare) {
            actionButton.setImageResource(R.drawable.discovery_detail_share_btn);
            if (UserVipHelper.hasLoginUser()) {
                actionButton.setEnabled(true);
                actionButton.setAlpha(1.0f);
                actionButton.setIsPressTrans(true);
                mPlayAllButton.setAlpha(0.6f);
                mPlayAllButton.setIsPressTrans(true);
            } else {
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.2f);
                actionButton.setIsPressTrans(false);
                mPlayAllButton.setAlpha(0.2f);
                mPlayAllButton.setIsPressTrans(false);
            }
        } else {
            actionButton.setEnabled(true);
            actionButton.setImageResource(R.drawable.discovery_detail_store_btn_bg);
        }
    }

    /**
     * Each drag callback holds the fragment weakly and does nothing once it is gone or not alive.
     */
    private static class DragStartListener implements DragSortListView.DragStartCallback {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onDragStart(int item, int lastPosition) {
            // Turns off the pull view's slide while a row is being dragged, so the drag gesture is
            // not taken as a pull.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).getKGPullListDelegate().getPullRefreshView().setSlideEnable(false);
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.MoveCallback {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onMove(int from, int to) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleMove(from, to);
            }
        }
    }

    private static class DragStateListener implements DragSortListView.DragStateCallback {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment f) {
            this.fragmentRef = new WeakReference(f);
        }

        @Override
        public void onDragState(int item) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleDragState(item);
            }
        }

        @Override
        public void onDragEnd() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleDragEnd();
            }
        }
    }


    /**
     * The arguments do not shape the message: it is always what 29 with arg1 1 and arg2 0.
     */
    private void postListUpdate(List<KGMusicForUI> lists, int modType, boolean clearSync) {
        dataHandler.obtainMessage(29, 1, 0).sendToTarget();
    }


    public void handleMenuAction(int action) {
        switch (action) {
            case 1:
                this.shuffleAndSavePlaylist();
                break;
            case 2:
                this.sortAndSaveList();
                break;
            // Case 3 falls into the empty default, so nothing else runs after posting message 21.
            case 3:
                postDataMessage(21);
            default:
        }

    }

    /**
     * Maps menu action 1 to trace code 4, 2 to 3 and 3 to 5; any other action reports nothing.
     */
    public void reportMenuAction(int action){
        switch (action){
            case 1:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,4);
                break;
            case 2:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,3);
                break;
            case 3:
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(listSource, playlistName,5);
                break;
        }
    }

    /**
     * Posts message 22 first, then reorders a freshly built list, publishes it, mirrors it into
     * cachedList and syncs it. Everything runs on the calling thread.
     */
    private void shuffleAndSavePlaylist() {

        postDataMessage(22);
        List<KGMusicForUI> copyList = new ArrayList();
        // This local list shadows the field musicList; the field is not changed here.
        List<KGMusicForUI> musicList = this.buildCloudMusicList();

        // On each pass, selectEarlierIndex is folded over indices 1..i starting from 0 to choose
        // one index in 0..i. That element is swapped into position i, so position i is final after
        // its pass. Lists of size 0 or 1 skip the loop.
        for (int i = musicList.size() - 1; i > 0; --i) {
            int min = 0;
            int result;
            for (result = 1; result < i + 1; ++result) {
                min = this.selectEarlierIndex(result, musicList, min);
            }
            KGMusicForUI temp = (KGMusicForUI) musicList.get(min);
            musicList.set(min, musicList.get(i));
            musicList.set(i, temp);
        }

        ScanUtil.addMusicsForUi(musicList, false);
        // Any pending list message is dropped before the new one is posted, so only this order is
        // delivered.
        dataHandler.removeMessages(19);
        dataHandler.obtainMessage(19, musicList).sendToTarget();
        if (cachedList != null) {
            cachedList.clear();
            cachedList.addAll(musicList);
        }
        // playlistId is widened to long for the lookup. The list is passed as both song arguments
        // of the sync call.
        Playlist playlist = KGPlayListDao.getPlaylistById((long) this.playlistId);
        CloudFavoriteTool
                .getInstance().syncPlaylistSongs(getContext(), musicList, musicList, playlist);
    }

    /**
     * Exact name matches win over listSource. For example, a list named "我喜欢" with listSource 0
     * gives 1008, not 1011.
     */
    private int getFavoriteTypeCode() {
        return "我喜欢".equals(playlistName) ? 1008
                : "默认收藏".equals(playlistName) ? 1009
                        : (this.listSource == 0) ? 1011 : 1010;
    }

}
