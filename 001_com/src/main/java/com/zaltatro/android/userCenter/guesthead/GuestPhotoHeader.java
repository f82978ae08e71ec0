/*
 * Shows a row of the user's photos in a guest profile header, built on GuestBaseHeader's root
 * view, cache and subscription helpers. The constructor binds one PhotoSlotHolder per child of the
 * photo container and wires the more button. loadPhotos shows the cached JSON for the logged-in
 * user. reloadPhotos also fetches fresh data on an io thread and, for the logged-in user, writes
 * it back to the same cache key; both paths end in showPhotos on the main thread. showPhotos
 * decides whether the row is visible, then fills the slots, giving the owner an add slot in front.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.userCenter.protocol.GuestPhotoInfo;
import com.zaltatro.android.userCenter.protocol.GuestPhotoRepo;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Header section showing the user's photo row.
 */
public class GuestPhotoHeader extends GuestBaseHeader {

    /**
     * Caches the sub-views of one photo slot; showPhotos switches each slot between its add layout
     * and its image layout.
     */
    private static class PhotoSlotHolder {
        ImageView photoImage;
        View addLayout;
        View imageLayout;
        View container;

        PhotoSlotHolder(View container) {
            this.container = container;
            photoImage = (ImageView) container.findViewById(R.id.head_phone_img);
            addLayout = container.findViewById(R.id.head_phone_add_img_layout);
            imageLayout = container.findViewById(R.id.head_phone_img_layout);
        }
    }

    private View photoRow;
    private ArrayList<PhotoSlotHolder> photoSlots;
    private SkinGuestHeadTextView photoNumText;
    private View titleView;
    private View moreView;

    private GuestPhotoInfo currentPhotos;
    private PhotoClickListener clickListener;

    public GuestPhotoHeader(Context context, long userId) {
        super(context, R.layout.kg_user_info_guest_main_fragment_header_phone, userId);

        // The row is the root's first child, and it is passed to the base class under key 5.
        photoRow = rootView.getChildAt(0);
        registerSection(5, photoRow);

        ViewGroup photoContainer = (ViewGroup) rootView.findViewById(R.id.kg_user_info_guest_main_fragment_header_photo_child);
        photoSlots = new ArrayList<>();
        // The slot count comes from the inflated layout, not from the data, and later caps how
        // many photos can appear.
        int pCount = photoContainer.getChildCount();
        for (int i = 0; i < pCount; i++) {
            photoSlots.add(new PhotoSlotHolder(photoContainer.getChildAt(i)));
        }

        photoNumText = (SkinGuestHeadTextView) rootView.findViewById(R.id.head_phone_title_num);
        titleView = rootView.findViewById(R.id.head_phone_title);
        moreView = rootView.findViewById(R.id.head_phone_title_more);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, so every callback is null-checked; clicks before
                // setClickListener do nothing.
                if (clickListener != null) {
                    clickListener.onMoreClick();
                }
            }
        });

        // hide the photo row when viewing another user
        if (userId != com.zaltatro.common.environment.UserVipHelper.getLoginUserId()) {
            // This is only the starting state: showPhotos sets the row visible again for another
            // user when the data has status 1 and is marked visible.
            photoRow.setVisibility(View.GONE);
        }
    }

    public void loadPhotos(long userId) {
        // Observable.just emits on the calling thread, and observeOn moves the map onto an io
        // thread so the cache read stays off the main thread.
        Subscription sub = rx.Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(Long id) {
                        GuestPhotoInfo result = new GuestPhotoInfo();
                        // For any user other than the logged-in one, the cache is not read and the
                        // fresh, unfilled GuestPhotoInfo goes to showPhotos as is.
                        if (com.zaltatro.common.environment.UserVipHelper.getLoginUserId() == id) {
                            // This is the same key that reloadPhotos writes after a successful
                            // fetch, so it shows the last saved server reply.
                            String photoJson = readCache("UserCenterPhotos", id + "");
                            if (!TextUtils.isEmpty(photoJson)) {
                                GuestPhotoRepo.parse(result, photoJson);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GuestPhotoInfo>() {
                    @Override
                    public void call(GuestPhotoInfo info) {
                        showPhotos(info);
                    }
                });
        // Kept in the inherited subscriptions collection alongside the other pipelines.
        subscriptions.add(sub);
    }

    public void reloadPhotos(final long userId) {
        // For the logged-in user the cached photos are requested as well; the two pipelines run
        // independently and each ends in showPhotos.
        if (userId == com.zaltatro.common.environment.UserVipHelper.getLoginUserId()) {
            loadPhotos(userId);
        }

        Subscription sub = rx.Observable.just(Long.valueOf(userId))
                .observeOn(Schedulers.io())
                .map(new Func1<Long, GuestPhotoInfo>() {
                    @Override
                    public GuestPhotoInfo call(Long id) {
                        return GuestPhotoRepo.fetchPhotos(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GuestPhotoInfo>() {
                    @Override
                    public void call(GuestPhotoInfo info) {
                        // A null or non-1 reply is dropped here rather than passed to showPhotos.
                        // A failed fetch therefore leaves whatever is already shown, such as
                        // cached photos, instead of hiding the row.
                        if (info == null || info.getStatus() != 1) return;
                        showPhotos(info);
                        if (com.zaltatro.common.environment.UserVipHelper.getLoginUserId() == userId) {
                            // Only the logged-in user's reply is cached, under that user's id,
                            // which equals userId in this branch.
                            saveCache("UserCenterPhotos", com.zaltatro.common.environment.UserVipHelper.getLoginUserId() + "", info.json);
                        }
                    }
                });
        subscriptions.add(sub);
    }

    public void setClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    public void showPhotos(final GuestPhotoInfo info) {
        // Bad data hides the row, and the listener gets true, the photoDividerVisible value used
        // whenever the row is hidden.
        if (info == null || info.getStatus() != 1) {
            photoRow.setVisibility(View.GONE);
            if (clickListener != null) {
                clickListener.onVisibilityChanged(true);
            }
            return;
        }

        currentPhotos = info;
        photoRow.setVisibility(View.VISIBLE);

        UserInfo user = com.zaltatro.common.environment.UserVipHelper.getLoginInfo();

        // The owner always sees the row, even when the data says it is not visible; other users
        // see it only when isVisible is true.
        if (!info.isVisible() && userId != user.userId) {
            photoRow.setVisibility(View.GONE);
            if (clickListener != null) {
                clickListener.onVisibilityChanged(true);
            }
            return;
        }

        // The count drives the number text, the more button and this callback, while the size of
        // the photo list decides how many slots are filled; the two values are read separately.
        if (info.getCount() != 0) {
            if (clickListener != null) {
                clickListener.onVisibilityChanged(false);
            }

            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.WS));
        }

        photoNumText.setNum(info.getCount());

        int photoSize = info.getPhotos().size();
        int maxWidth = photoSlots.size();
        boolean hasPhotos = info.getCount() > 0;
        moreView.setVisibility(hasPhotos ? View.VISIBLE : View.GONE);

        int start = 0;
        int end;

        // the owner gets an extra "add photo" slot in front
        if (userId == user.userId) {
            // Owner case with 4 slots: no photos gives end 1 (only the add slot), 2 photos give
            // end 3 (add slot plus photos 0 and 1), and 5 photos give end 4 (add slot plus photos
            // 0 to 2).
            if (photoSize == 0) {
                end = 1;
            } else if (photoSize < maxWidth) {
                end = photoSize + 1;
            } else {
                end = maxWidth;
            }
        } else {
            // For other users end may exceed the slot count, but the loop still stops at maxWidth,
            // so 6 photos in 4 slots show photos 0 to 3.
            end = photoSize;
        }

        // Each slot is a quarter of the screen width minus 6dp; for example, a 1080px screen where
        // 6dp is 18px gives (1080 - 18) / 4 = 265px by integer division.
        int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 6f)) / 4;

        for (int i = start; i < maxWidth; i++) {
            PhotoSlotHolder holder = photoSlots.get(i);
            if (i >= end) {
                // INVISIBLE rather than GONE keeps the empty slots' space, so the filled slots
                // keep their positions.
                holder.container.setVisibility(View.INVISIBLE);
                continue;
            }

            holder.container.setVisibility(View.VISIBLE);
            // Slot 0 becomes the add button only on the logged-in user's own profile.
            if (userId == com.zaltatro.common.environment.UserVipHelper.getLoginInfo().userId && i == 0) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.addLayout.setVisibility(View.VISIBLE);
                holder.addLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onAddClick();
                        }
                    }
                });
            } else {
                // The owner's photos start one slot later because of the add slot, so slot i shows
                // photo i - 1; for example, slot 2 shows photo 1.
                int index = userId == com.zaltatro.common.environment.UserVipHelper.getLoginInfo().userId ? i - 1 : i;
                // List items are cast to PhotoItem, so the photo list must hold only PhotoItem
                // objects.
                PhotoItem item = (PhotoItem) info.getPhotos().get(index);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.addLayout.setVisibility(View.GONE);
                holder.photoImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

                // a gif shows its first frame
                if (LoadingStateUtil.isGif(item.getUrl())) {
                    com.bumptech.glide.Glide.with(context)
                            .load(item.getUrl())
                            .asBitmap()
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.kg_guest_photo_default)
                            .centerCrop()
                            .into(holder.photoImage);
                } else {
                    // Other images are fitted inside the slot and fall back to the default photo
                    // drawable if loading fails; both branches request a 200x200 load.
                    com.bumptech.glide.Glide.with(context)
                            .load(item.getUrl())
                            .override(200, 200)
                            .error(R.drawable.kg_guest_photo_default)
                            .fitCenter()
                            .into(holder.photoImage);
                }

                // These final copies let the click listener capture the data and the photo index,
                // which is the index into the photo list, not the slot position.
                final int finalIndex = index;
                final GuestPhotoInfo finalInfo = info;
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPhotoClick(finalIndex, finalInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callbacks for the photo row; onVisibilityChanged receives true when the row is hidden and
     * false when photos are shown.
     */
    public interface PhotoClickListener {
        void onMoreClick();

        void onPhotoClick(int index, GuestPhotoInfo info);

        void onAddClick();

        void onVisibilityChanged(boolean photoDividerVisible);
    }
}
