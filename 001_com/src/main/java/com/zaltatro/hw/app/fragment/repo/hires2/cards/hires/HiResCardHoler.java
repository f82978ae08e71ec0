/*
 * Binds one card of up to two hi-res bill tiles, left and right. bindCard shows a tile only when
 * its bill is present and fills it through bindAlbumView. bindAlbumView sets the titles, wires a
 * tap on the tile to openSpecialDetail and a tap on the play icon to playBill, and loads the cover
 * with Glide. When the cover arrives, a gradient background is built from it off the main thread.
 * Each side keeps its own Subscription so that a new bind can cancel that side's pending job.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.hires;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.repo.hires2.bill.BillHelper;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HiResCardHoler extends CardViewHolder {
    private final View albumLayout0;
    private final View albumLayout1;
    private final DelegateFragment delegateFragment;
    /**
     * Pending gradient jobs for the left and right tiles, replaced on each new cover so only the
     * latest result for a side is applied.
     */
    private Subscription coverSubscription0;
    private Subscription coverSubscription1;

    public HiResCardHoler(DelegateFragment delegateFragment, View itemView) {
        super(itemView);
        this.delegateFragment = delegateFragment;
        albumLayout0 = itemView.findViewById(R.id.album_layout_0);
        albumLayout1 = itemView.findViewById(R.id.album_layout_1);
    }

    public void bindCard(HiResCardModel cardModel) {
        // Both tiles are hidden first because holders are recycled; without this, a card with a
        // null side would still show the previous card's tile.
        albumLayout0.setVisibility(View.GONE);
        albumLayout1.setVisibility(View.GONE);
        if (cardModel.getLeftBill() != null) {
            albumLayout0.setVisibility(View.VISIBLE);
            bindAlbumView(albumLayout0, cardModel.getLeftBill(), 0);
        }
        if (cardModel.getRightBill() != null) {
            albumLayout1.setVisibility(View.VISIBLE);
            bindAlbumView(albumLayout1, cardModel.getRightBill(), 1);
        }
    }

    private void openSpecialDetail(HiResBill hiResBill) {
        Bill bill = hiResBill.getBill();
        // Without the underlying bill there is nothing to open, so the tap is ignored.
        if (bill == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("title_key", 19);
        bundle.putInt("activity_index_key", 39);
        bundle.putInt("list_id", bill.getCollectionId());
        bundle.putString("playlist_name", bill.getCollectionName());
        bundle.putInt("source_type", 3);
        bundle.putString("source_net_detail", "search");
        bundle.putLong("list_user_id", bill.getUserId());
        bundle.putString("list_user_name", bill.getUserName());
        bundle.putInt("list_type", 2);
        bundle.putInt("specialid", bill.getCollectionId());
        bundle.putString("global_collection_id", bill.getGlobalCollectionId());
        bundle.putBoolean("from_discovery", true);
        bundle.putInt("play_count", bill.getCollectCount());
        bundle.putInt("collect_count", bill.getCollectCount());
        bundle.putInt("special_source_type", 1);
        bundle.putString("key_identifier_tail", "HiRes甄选/" + bill.getCollectionName());
        // The play path is set before the fragment starts and combines the hosting fragment's
        // source path with the bill's name.
        ViperUtils.setPlayPath(delegateFragment.getSourcePath() + "/HiRes甄选/" + bill.getCollectionName());
        delegateFragment.startFragment(SpecialDetailFragment.class, bundle);
    }


    private void playBill(HiResBill hiResBill) {
        FragmentActivity activity = delegateFragment.getActivity();
        if (activity == null) return;
        // The checks run in order: detached fragment, then login, then network. Each failure stops
        // before any song is queued.
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(activity);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, R.string.no_network);
            return;
        }
        List<KGSong> songList = BillHelper.toKGSongs(hiResBill.getHifiSongs(), hiResBill.getBill());
        KGSong[] songArray = new KGSong[songList.size()];
        songList.toArray(songArray);
        // Playback starts at index 0 of the converted list, so the bill's first song plays first.
        PlaybackServiceUtil.playAll(delegateFragment.getContext(), songArray, 0, -3L, delegateFragment.getContext().getPagePath(), delegateFragment.getContext().getMusicFeesDelegate(), true);
        // Stats reporting goes through the executor instead of running inline, so the click
        // handler returns once playback is requested.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BillHelper.sendBillToStats(hiResBill.getBill(), songList);
            }
        });
    }

    private void bindAlbumView(View albumLayout, HiResBill hiResBill, final int position) {
        Context context = albumLayout.getContext();
        ImageView ivAlbumRes = albumLayout.findViewById(R.id.iv_for_you_album_res);
        final ImageView ivCover = albumLayout.findViewById(R.id.iv_for_you_album_cover);
        final ImageView ivCoverCd = albumLayout.findViewById(R.id.iv_for_you_album_cover_cd);
        TextView tvSongName = albumLayout.findViewById(R.id.tv_for_you_album_songname);
        TextView tvSingerName = albumLayout.findViewById(R.id.tv_for_you_album_singername);
        ImageView ivPlay = albumLayout.findViewById(R.id.iv_for_you_album_play);

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpecialDetail(hiResBill);
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBill(hiResBill);
            }
        });
        // The cover URL carries a {size} placeholder, which is replaced with 400 to request that
        // size; an empty or null URL is passed to Glide unchanged.
        String sizeCover = hiResBill.getBill().getSizableCover();
        if (!StringUtils.isEmpty((CharSequence) sizeCover)) {
            sizeCover = sizeCover.replace("{size}", "400");
        }
        Glide.with(context).load(sizeCover)
                .asBitmap().placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ivCoverCd.setImageBitmap(bitmap);
                if (position == 0) updateLeftBackground(bitmap, albumLayout);
                else updateRightBackground(bitmap, albumLayout);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(ivCover);

        // Empty names fall back to placeholder strings, so the text views never keep a recycled
        // card's text.
        if (!StringUtils.isEmpty((CharSequence) hiResBill.getBill().getCollectionName())) {
            tvSongName.setText(hiResBill.getBill().getCollectionName());
        } else {
            tvSongName.setText(context.getString(R.string.bill_no_name));
        }
        if (!StringUtils.isEmpty((CharSequence) hiResBill.getBill().getUserName())) {
            tvSingerName.setText(hiResBill.getBill().getUserName());
        } else {
            tvSingerName.setText(context.getString(R.string.unknown_artist_name));
        }
    }

    private void updateLeftBackground(final Bitmap bmp, View albumItemView) {
        coverSubscription0 = subscribeBlur(coverSubscription0, bmp, albumItemView);
    }

    private void updateRightBackground(final Bitmap bmp, View albumItemView) {
        coverSubscription1 = subscribeBlur(coverSubscription1, bmp, albumItemView);
    }

    private Subscription subscribeBlur(Subscription coverSubscription, final Bitmap bmp, final View albumItemView) {
        // A null or recycled bitmap yields no job, and the returned null is what the caller stores
        // for that side.
        if (bmp == null || bmp.isRecycled()) return null;
        if (coverSubscription != null) {
            // Cancels the side's earlier job first, so a slower gradient from an older cover
            // cannot land after this one.
            coverSubscription.unsubscribe();
        }
        // Skip when the background was already built from this bitmap
        Integer integer =(Integer) albumItemView.getTag(R.id.hw_vip_hires_item_bg_key);
        if (integer != null && integer.intValue() == bmp.hashCode()) {
            return null;
        }
        // The gradient is computed on the io scheduler and delivered on the main thread, where the
        // view is changed.
        return Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                subscriber.onNext(GradientBgUtil.createDominantGradient(bmp));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Drawable>() {
                    @Override
                    public void onNext(Drawable drawable) {
                        super.onNext(drawable);
                        albumItemView.setBackground(drawable);
                        // Keyed by the bitmap's hashCode. The tag is written only after the
                        // background is set, so the check above skips work only when this bitmap's
                        // gradient is already on the view.
                        albumItemView.setTag(R.id.hw_vip_hires_item_bg_key, bmp.hashCode());
                    }
                });
    }

}
