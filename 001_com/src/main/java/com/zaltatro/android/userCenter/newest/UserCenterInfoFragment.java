/*
 * Shows a user-center tab as a RecyclerView with exactly one row, which is either a content row
 * stacking five header objects or a refresh, empty or loading placeholder. Setup is lazy and runs
 * once: init starts from onViewCreated or setUserVisibleHint, whichever first finds the root view
 * set and dataLoaded false. It registers for events, builds the headers, pushes guest info into
 * HeaderView and starts each header's load. The headers report back through listeners whose
 * callbacks set four flags and toggle the adapter state that picks the row's view type. Picked
 * photos return through onActivityResult, are uploaded on an io thread and shown on the main
 * thread, and PhotoChangedEvent triggers a reload of the photo list.
 */
package com.zaltatro.android.userCenter.newest;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.userCenter.protocol.GuestPhotoInfo;
import com.zaltatro.android.userCenter.protocol.GuestPhotoRepo;
import com.zaltatro.android.userCenter.guesthead.GuestFxHeader;
import com.zaltatro.android.userCenter.guesthead.GuestPhotoHeader;
import com.zaltatro.android.userCenter.guesthead.GuestSingHeader;
import com.zaltatro.android.userCenter.guesthead.HeaderView;
import com.zaltatro.android.userCenter.guesthead.VisitorView;
import com.zaltatro.android.userCenter.newest.event.PhotoUploadedEvent;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.android.userCenter.photo.base.PhotoChangedEvent;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.android.userCenter.photo.protocol.PhotoUploadProtocol;
import com.zaltatro.android.useraccount.event.ModifyUserEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.FollowedUser;
import com.zaltatro.common.userCenter.FanUser;
import com.zaltatro.common.userCenter.UserSummary;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCenterInfoFragment extends UserCenterBaseFragment {
    /**
     * Holds a single row at all times, because InfoAdapter2.getItemCount returns 1.
     */
    private UserCenterRecyclerView recyclerView3;
    private InfoAdapter2 adapter3;
    /**
     * Each flag keeps the last boolean reported by one header's listener; checkAllLoaded acts only
     * when all four are true, and nothing in init resets them.
     */
    private boolean photoLoaded, friendLoaded, followLoaded, visitorLoaded;

    private HeaderView headerView;
    private GuestSingHeader friendView;
    private GuestFxHeader followView;
    private GuestPhotoHeader photoView;
    private VisitorView visitorView;

    /**
     * Set as the last step of initViews, so onRefreshData cannot reach headerView before it
     * exists.
     */
    private boolean viewsReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kg_usercenter_more_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // When dataLoaded is false, init runs here even if the page is not yet visible; a
        // visibility hint that arrived before the view existed did nothing.
        if (!dataLoaded) {
            init();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The show trace is sent each time the page becomes visible, not only on first load;
            // setSvar1 gets one of two labels chosen by isGuestMode().
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.USER_CENTER_INFO_SHOW)
                    .setSvar1(!isGuestMode() ? "主态" : "客态"));
        }
        // rootView stays null until onViewCreated, so an early hint leaves init to onViewCreated.
        if (isVisibleToUser && !dataLoaded && rootView != null) {
            init();
        }
    }

    private void init() {
        // dataLoaded is set first so that the other lifecycle path cannot run init again;
        // initViews must come before onRefreshData and refreshAdapter because both use adapter3
        // and the header objects it creates.
        dataLoaded = true;
        registerEventBus();
        initViews(rootView);
        onRefreshData();
        refreshAdapter();
    }

    private void registerEventBus() {
        // Any exception from registration is printed and swallowed, so init goes on to build the
        // views.
        try {
            EventBusKeys.register(getClass().getClassLoader(), NewestUserCenterMainFragment.class.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        recyclerView3 = (UserCenterRecyclerView) view.findViewById(R.id.kg_usercenter_child_recyclerview);
        recyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter3 = new InfoAdapter2();
        recyclerView3.setAdapter(adapter3);

        recyclerView3.setPadding(0, 0, 0, 0);

        // All five header objects get the same userId; HeaderView, GuestSingHeader and VisitorView
        // also receive this fragment through setFragment, but GuestFxHeader and GuestPhotoHeader
        // do not.
        headerView = new HeaderView(getContext(), userId);
        headerView.setFragment(this);

        friendView = new GuestSingHeader(getContext(), userId);
        friendView.setFragment(this);

        followView = new GuestFxHeader(getContext(), userId);

        photoView = new GuestPhotoHeader(getContext(), userId);

        visitorView = new VisitorView(getContext(), userId);
        visitorView.setFragment(this);

        friendView.setListener(new GuestSingHeader.SingHeaderListener() {
            @Override
            public void onMoreClick() {
                // getGuestHead() can be null, and then the callback does nothing, including
                // sending its trace; the other navigation callbacks follow the same pattern.
                if (getGuestHead() == null)
                    return;
                getGuestHead().openSingList(userId);
                if (!isGuestMode()) {
                    // The two branches differ only in the label passed to setSvar1.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_SING_MORE_CLICK)
                            .setSvar1("主态"));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_SING_MORE_CLICK)
                            .setSvar1("客态"));
                }
            }

            @Override
            public void onHeaderClick() {
                if (getGuestHead() == null)
                    return;
                getGuestHead().openSingHome();
            }

            @Override
            public void onItemClick(UserSummary userSummary) {
                if (getGuestHead() == null)
                    return;
                getGuestHead().openSingItem(userSummary.getItemId(), userId, userSummary.getTitle(), userSummary.getImageUrl());
                if (!isGuestMode()) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_SING_ITEM_CLICK)
                            .setSvar1("主态"));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_SING_ITEM_CLICK)
                            .setSvar1("客态"));
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The flag takes the raw isLoading value; when it is false, hideLoadingState drops
                // the guest-mode loading row. The follow and visitor callbacks repeat this
                // pattern.
                friendLoaded = isLoading;
                checkAllLoaded();
                if (!friendLoaded)
                    hideLoadingState();
            }

            @Override
            public void onEmpty() {
                // Without the karaoke module the score icons stay hidden; the works still show.
            }
        });

        followView.setListener(new GuestFxHeader.FxHeaderListener() {
            @Override
            public void onInfoLoaded(FanUser fanUser) {
                // Opens openFxInfo for this page's userId and the reported fan's id, then sends an
                // info-click trace.
                if (getGuestHead() == null)
                    return;
                getGuestHead().openFxInfo(userId, fanUser.getUserId());
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.USER_CENTER_FX_INFO_CLICK));
            }

            @Override
            public void onItemClick(FollowedUser followedUser) {
                if (getGuestHead() == null)
                    return;
                getGuestHead().openFxItem(followedUser.getUserId());
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.USER_CENTER_FX_ITEM_CLICK));
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                followLoaded = isLoading;
                checkAllLoaded();
                if (!followLoaded)
                    hideLoadingState();
            }
        });

        photoView.setClickListener(new GuestPhotoHeader.PhotoClickListener() {
            @Override
            public void onMoreClick() {
                NavigationUtils.startUserPhoto(UserCenterInfoFragment.this, userId);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.USER_CENTER_PHOTO_MORE_CLICK)
                        .setSvar1(!isGuestMode() ? "主态" : "客态"));
            }

            @Override
            public void onPhotoClick(int index, GuestPhotoInfo guestPhotoInfo) {
                // The gallery receives only user_id, mode=true and the tapped index through the
                // Intent; the photo list itself is handed over as a new ArrayList copy put into
                // the shared PhotoDataSource.
                PhotoDataSource.getInstance().addAllPhotos(new java.util.ArrayList<>(guestPhotoInfo.getPhotos()));
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("mode", true);
                intent.putExtra("position", index);
                startActivity(intent);

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_PHOTO_CLICK)
                        .setSvar1(!isGuestMode() ? "主态" : "客态"));
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Photo progress is tracked through visibility: a hidden photo header counts as
                // false and also clears the loading row.
                photoLoaded = isVisible;
                checkAllLoaded();
                if (!photoLoaded)
                    hideLoadingState();
            }

            @Override
            public void onAddClick() {
                // The dialog is given this fragment and PHOTO_PICK_REQ_CODE_2, which is the code
                // onActivityResult checks before it uploads.
                UploadPhotoActivity.createChoosePhotoDialog(UserCenterInfoFragment.this, "上传照片", "userphoto",
                        false, PHOTO_PICK_REQ_CODE_2, true).show();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_CENTER_PHOTO_ADD_CLICK));
            }
        });

        visitorView.setListener(new VisitorView.VisitorListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                visitorLoaded = isLoading;
                checkAllLoaded();
                if (!visitorLoaded)
                    hideLoadingState();
            }
        });

        viewsReady = true;
    }

    /**
     * Only in guest mode, and only when all four flags are true, does the row switch to the empty
     * view. Because getItemViewType checks refresh before empty, a pending refresh row still wins.
     * Example: photo, friend and follow true with visitor false leaves the row unchanged.
     */
    private void checkAllLoaded() {
        if (photoLoaded && friendLoaded && followLoaded && visitorLoaded) {
            if (isGuestMode()) {
                adapter3.setEmptyShown(true);
                adapter3.notifyDataSetChanged();
            }
        }
    }

    /**
     * Limited to guest mode because refreshAdapter sets loadingShown only for guests, so in host
     * mode there is nothing to clear.
     */
    private void hideLoadingState() {
        if (isGuestMode()) {
            adapter3.setLoadingShown(false);
            adapter3.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshData() {
        // Returns without effect when no guest info exists or before initViews has finished; only
        // HeaderView is updated here, while the other headers load in refreshAdapter.
        if (getGuestInfo() == null || !viewsReady)
            return;

        headerView.setGuestInfo(getGuestInfo());
    }

    //-----------刷新数据-----------
    private void refreshAdapter() {
        Context context = getActivity();
        // Only guests get the offline refresh row, and host mode reloads the headers even without
        // a network. Example: guest offline gives refreshShown true and view type 3; guest online
        // gives loading type 5 until a header reports false.
        if (isGuestMode() && !NetworkUtils.ensureNetworkAvailable(context)) {
            adapter3.setRefreshShown(true);
            adapter3.notifyDataSetChanged();
        } else {
            // Clearing refreshShown matters on retry, because otherwise getItemViewType would keep
            // returning 3 and hide the content.
            adapter3.setRefreshShown(false);
            if (isGuestMode())
                adapter3.setLoadingShown(true);
            adapter3.notifyDataSetChanged();
            // Each header starts its own load, and results come back through the listeners set in
            // initViews.
            friendView.refreshSingInfo(userId);
            followView.refreshFxInfo(userId);
            photoView.reloadPhotos(userId);
            visitorView.refreshVisitors(userId);
        }
    }

    //-----------adapter3-----------
    class InfoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The three flags act as a priority order: refresh beats empty, empty beats loading, and
         * with none set the content row is used.
         */
        private boolean refreshShown = false;
        private boolean emptyShown = false;
        private boolean loadingShown = false;
        /**
         * The inflater is taken from the activity once, when initViews constructs the adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public void setRefreshShown(boolean isShown) {
            refreshShown = isShown;
        }

        public void setEmptyShown(boolean isShown) {
            emptyShown = isShown;
        }

        public void setLoadingShown(boolean isShown) {
            loadingShown = isShown;
        }

        /**
         * Position is ignored because there is only one row. Example: refreshShown false,
         * emptyShown true and loadingShown true gives 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (refreshShown)
                return 3;
            if (emptyShown)
                return 4;
            if (loadingShown)
                return 5;
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 3) {
                return new RefreshHolder(inflater.inflate(R.layout.refresh_layout, parent, false));
            } else if (viewType == 4) {
                return new EmptyHolder(inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false));
            } else if (viewType == 5) {
                return new LoadingHolder(inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false));
            } else {
                View root = inflater.inflate(R.layout.kg_usercenter_more_item, parent, false);
                return new ContentHolder(root);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == 3) {
                final RefreshHolder holder = (RefreshHolder) viewHolder;
                // A tap calls initStatistics, which runs refreshAdapter again and so re-checks the
                // network.
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initStatistics();
                    }
                });
            } else if (getItemViewType(position) == 4) {
                EmptyHolder holder = (EmptyHolder) viewHolder;
                // The message text is chosen by isHostActive().
                holder.messageView.setText(isHostActive() ? "TA还没有更多内容，先听听歌单吧！" : "TA还没有任何作品，先听听歌单吧！");
            } else if (getItemViewType(position) == 5) {

            } else if (getItemViewType(position) == 1) {
                ContentHolder holder = (ContentHolder) viewHolder;
                // Clearing the layout first keeps the header views from being added to it a second
                // time when the row is rebound. The add order sets the on-screen order: photoView,
                // friendView, headerView, followView, visitorView.
                holder.contentLayout.removeAllViews();
                holder.contentLayout.addView(photoView.getView());
                holder.contentLayout.addView(friendView.getView());
                holder.contentLayout.addView(headerView.getView());
                holder.contentLayout.addView(followView.getView());
                holder.contentLayout.addView(visitorView.getView());
                // A negative 17dp top padding pulls the stacked headers upward, and 12dp is kept
                // at the bottom; dip2px converts dp to pixels for the activity.
                holder.contentLayout.setPadding(0, DisplayUtils.dip2px(getActivity(), -17.0F), 0, DisplayUtils.dip2px(getActivity(), 12.0F));
            }
        }

        @Override
        public int getItemCount() {
            // The list always holds one row, and the flags decide its type.
            return 1;
        }

        class EmptyHolder extends RecyclerView.ViewHolder {

            private TextView messageView;

            public EmptyHolder(View layout) {
                super(layout);
                messageView = (TextView) layout.findViewById(R.id.textViewMessage);
            }
        }

        class LoadingHolder extends RecyclerView.ViewHolder {

            public LoadingHolder(View layout) {
                super(layout);
            }
        }

        class RefreshHolder extends RecyclerView.ViewHolder {

            private Button refreshButton;

            public RefreshHolder(View layout) {
                super(layout);
                refreshButton = (Button) layout.findViewById(R.id.btn_refresh);
            }
        }

        class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout contentLayout;

            public ContentHolder(View layout) {
                super(layout);
                contentLayout = (LinearLayout) layout.findViewById(R.id.kg_usercenter_more_layout);
            }

        }
    }

    /*****
     * 选择上传照片的请求码
     */
    private static final int PHOTO_PICK_REQ_CODE_2 = 115;

    /**
     * The upload and, on success, the posting of PhotoUploadedEvent and the fresh photo fetch all
     * run in io steps. On failure a toast is chosen and null passes on. The main-thread step shows
     * the photos, and the subscription is kept in statistics.
     */
    private void uploadPhoto(final String path) {
        Subscription subscription7 = Observable.just(path)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, PhotoUploadProtocol.UploadResult>() {
                    @Override
                    public PhotoUploadProtocol.UploadResult call(String path) {
                        return new PhotoUploadProtocol().upload(path);
                    }
                }).map(new Func1<PhotoUploadProtocol.UploadResult, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(PhotoUploadProtocol.UploadResult result) {
                        if (result.isSuccess()) {
                            ToastUtils.show(getContext(), "上传成功");
                            EventBus.getDefault().post(new PhotoUploadedEvent());
                            return GuestPhotoRepo.fetchPhotos(userId);
                        }
                        // Error codes 31725 and 31727 each get their own message, and any other
                        // code falls back to the generic net_error string.
                        if (result.getErrorCode() == 31725)
                            ToastUtils.show(getContext(), "上传照片超过限制");
                        else if (result.getErrorCode() == 31727)
                            ToastUtils.show(getContext(), "您已上传过这张照片");
                        else
                            ToastUtils.showRes(getContext(), R.string.net_error);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GuestPhotoInfo, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(final GuestPhotoInfo guestPhotoInfo) {
                        // The progress dialog is dismissed on every outcome, including a failed
                        // upload that passes null.
                        dismissProgressDialog();
                        if (guestPhotoInfo != null && guestPhotoInfo.getStatus() == 1) {
                            // Only on the host's own page is the fetched JSON written to the
                            // UserCenterPhotos cache, keyed by userId as a string and written
                            // through TaskExecutor.
                            if (!isGuestMode())
                                TaskExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CacheManager.get(getActivity(), "UserCenterPhotos").put(userId + "", guestPhotoInfo.json);
                                    }
                                });
                            photoView.showPhotos(guestPhotoInfo);
                        }
                        return null;
                    }
                })
                .subscribe();
        statistics.add(subscription7);
    }

    /**
     * Runs the same fetch-and-show steps as the end of uploadPhoto, but without the dialog or
     * cache write; the dummy null item exists only to start the fetch on the io scheduler.
     */
    private void reloadPhotoList() {
        Subscription subscription8 = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(Object o) {
                        return GuestPhotoRepo.fetchPhotos(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GuestPhotoInfo, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(GuestPhotoInfo guestPhotoInfo) {
                        // Photos are shown only when the status is 1; any other status leaves the
                        // header unchanged.
                        if (guestPhotoInfo.getStatus() == 1) {
                            photoView.showPhotos(guestPhotoInfo);
                        }
                        return null;
                    }
                })
                .subscribe();
        statistics.add(subscription8);
    }

    /**
     * The EventBus onEvent handler runs on the thread that posted the event; reloadPhotoList does
     * its own switch between io and main threads.
     */
    public void onEvent(PhotoChangedEvent event) {
        reloadPhotoList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo-pick request with RESULT_OK is handled, and an empty or missing file_name
        // skips the upload.
        if (requestCode == PHOTO_PICK_REQ_CODE_2 && resultCode == Activity.RESULT_OK) {
            String fileName = data.getStringExtra("file_name");
            String url = data.getStringExtra("file_url");
            if (!TextUtils.isEmpty(fileName)) {
                uploadPhoto(fileName);
            }

        }
    }

    public void onEventMainThread(ModifyUserEvent userEvent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(UserCenterInfoFragment.this);
        // friendView is non-null only after initViews has run, and initViews sets all five headers
        // together, so a null friendView means there is nothing to release.
        if (friendView != null) {
            headerView.release();
            friendView.release();
            followView.release();
            photoView.release();
            visitorView.release();
        }
    }

    /**
     * Entry point for the refresh button, which reruns refreshAdapter.
     */
    public void initStatistics() {
        refreshAdapter();
    }
}
