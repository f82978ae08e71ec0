/*
 * Binds singer cards in a RecyclerView, each showing the singer's avatar, name and intro, three
 * album covers, and a background blurred from the first album's cover. Cover URLs go through
 * DisplayUtils sizing, and the avatar URL through a {size} placeholder swap. The blurred
 * background is loaded as a Glide bitmap, then scaled, blurred and darkened on an io thread, and
 * set on the main thread. One Subscription field, shared by all rows, tracks the blur in flight,
 * and cancelBlur ends it. Clicks go to a ViperSingerActionListener: the intro area reports the
 * singer, and each cover reports its album.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.netmusic.ablumstore.entity.KGHeightAdaptiveImageView;
import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViperColSingerAdapter extends RecyclerView.Adapter<ViperColSingerAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundFrameLayout mainLayout;
        RoundedImageView singerImg;
        TextView singerName;
        TextView singerIntro;
        KGHeightAdaptiveImageView firstAlbumImage;
        KGHeightAdaptiveImageView secondAlbumImage;
        KGHeightAdaptiveImageView thirdAlbumImage;
        ImageView singerCover;
        View introLayout;

        ViewHolder(View view) {
            super(view);
            mainLayout = (RoundFrameLayout)view.findViewById(R.id.main_layout);
            singerImg = (RoundedImageView)view.findViewById(R.id.singer_img);
            introLayout = view.findViewById(R.id.singer_intro_layout);
            singerName = (TextView)view.findViewById(R.id.singer_name);
            singerIntro = (TextView)view.findViewById(R.id.singer_intro);
            firstAlbumImage = (KGHeightAdaptiveImageView)view.findViewById(R.id.first_album_image);
            secondAlbumImage = (KGHeightAdaptiveImageView)view.findViewById(R.id.second_album_image);
            thirdAlbumImage = (KGHeightAdaptiveImageView)view.findViewById(R.id.third_album_image);
            singerCover = (ImageView)view.findViewById(R.id.singer_cover);
        }
    }

    private List<HiFiSinger> singers = new ArrayList<>();
    private Context context;
    private CollectionSingerHolder.ViperSingerActionListener clickListener;
    private RequestManager requestManager;
    /**
     * Static, so every instance shares it and the value from the latest constructor wins.
     */
    private static int sSpacing;
    private int screenWidth;
    /**
     * Width of one of three columns after six spacings: a 1080 px screen with 30 px spacing gives
     * (1080 - 120 - 60) / 3 = 300 px. It is also the size cap in blurBitmap.
     */
    int itemWidth;
    protected Subscription subscription;

    public ViperColSingerAdapter(Context context, RequestManager requestManager,
            List<HiFiSinger> singers, CollectionSingerHolder.ViperSingerActionListener clickListener) {
        this.requestManager = requestManager;
        this.context = context;
        // Keeps the caller's list itself, not a copy, and getItemCount reads it directly.
        this.singers = singers;
        this.clickListener = clickListener;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        sSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.hw_15px_height);
        itemWidth = (screenWidth - 4 * sSpacing - 2 * sSpacing) / 3;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.viper_collection_singer_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindSingerItem(holder, position);
    }

    private void bindSingerItem(ViewHolder holder, int position) {
        // Each singer must have at least three albums, since the covers read indexes 0 to 2 and
        // would throw IndexOutOfBoundsException otherwise. A null singer leaves the recycled views
        // unchanged.
        HiFiSinger singer = singers.get(position);
        if (singer != null) {
            // The plain colour goes on first, so a recycled card shows it instead of the previous
            // singer's blur while the new blur loads.
            holder.mainLayout.setBackground(context.getResources().getDrawable(R.color.record_banner_area_bg));
            loadBlurredBackground(holder.mainLayout, buildImageUrl(((SingerAlbum) singer.getAlbums().get(0)).getImageUrl()));
            holder.mainLayout.setRound(DeviceUtils.dpToPx(context, 12.0F));
            // true selects the small size, so {size} becomes 120.
            requestManager.load(resizeImageUrl(singer.getImageUrl(), true))
                    .error(R.drawable.kg_grid_playlist_default_item_icon)
                    .into(holder.singerImg);
            holder.singerName.setText(singer.getSingerName());
            holder.singerIntro.setText(singer.getIntro());
            
            requestManager.load(buildImageUrl(((SingerAlbum) singer.getAlbums().get(0)).getImageUrl()))
                    .error(R.drawable.kg_grid_playlist_default_item_icon)
                    .into(holder.firstAlbumImage);
            requestManager.load(buildImageUrl(((SingerAlbum) singer.getAlbums().get(1)).getImageUrl()))
                    .error(R.drawable.kg_grid_playlist_default_item_icon)
                    .into(holder.secondAlbumImage);
            requestManager.load(buildImageUrl(((SingerAlbum) singer.getAlbums().get(2)).getImageUrl()))
                    .error(R.drawable.kg_grid_playlist_default_item_icon)
                    .into(holder.thirdAlbumImage);
            
            // Listeners are recreated on every bind so they capture this position's singer and
            // albums.
            holder.introLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, singer);
                    }
                }
            });
            
            holder.firstAlbumImage.setFocusable(false);
            holder.firstAlbumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, singer.getAlbums().get(0));
                    }
                }
            });
            
            holder.secondAlbumImage.setFocusable(false);
            holder.secondAlbumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, singer.getAlbums().get(1));
                    }
                }
            });
            
            holder.thirdAlbumImage.setFocusable(false);
            holder.thirdAlbumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, singer.getAlbums().get(2));
                    }
                }
            });
        }
    }

    public void setSingers(List<HiFiSinger> singers) {
        // Only swaps the reference; observers are not notified.
        this.singers = singers;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return singers == null ? 0 : singers.size();
    }

    private void loadBlurredBackground(final View container, String imgUrl) {
        // Empty URLs skip the blur and leave the plain colour background. Integer.MIN_VALUE in the
        // into call is Glide's original-size value, so the full bitmap is fetched before
        // blurBitmap shrinks it.
        if (!StringUtils.isEmpty(imgUrl)) {
            this.requestManager
                    .load(imgUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                              String model, Target<Bitmap> target,
                                              boolean isFromMemoryCache, boolean isFirstResource) {
                            if (isValidBitmap(resource)) {
                                applyBlurBackground(container, resource);
                            }
                            // Returning true tells Glide the result is handled, so the bitmap goes
                            // only to applyBlurBackground.
                            return true;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Load failures are swallowed, and the card keeps its plain colour.
                            return true;
                        }
                    }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    public void cancelBlur() {
        SubscriptionUtils.unsubscribe(this.subscription);
    }

    private void applyBlurBackground(final View targetView, final Bitmap sourceBitmap) {
        // Cancels the previous blur first; because the field is shared by all rows, a new row's
        // blur cancels one still running for another row.
        SubscriptionUtils.unsubscribe(subscription);
        // Blurring runs on the io scheduler, and the result is applied on the main thread, where
        // view changes must happen.
        subscription = rx.Observable.just(sourceBitmap).subscribeOn(Schedulers.io()).map(new Func1() {

            @Override
            public Object call(Object o) {
                return blurBitmap((Bitmap) o);
            }

            public Bitmap blurBitmap(Bitmap bitmap) {
                return ViperColSingerAdapter.this.blurBitmap(bitmap);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                applyBackground(bitmap);
            }

            public void applyBackground(Bitmap bitmap) {
                // Skips a null or recycled result.
                if (ViperColSingerAdapter.this.isValidBitmap(bitmap)) {
                    targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        }, new Action1() {
            public void call(Object o) {
                onError((Throwable)o);
            }

            // Errors are dropped, so a failed blur leaves the earlier background.
            public void onError(Throwable throwable) {
            }

        });
    }

    /**
     * Scales each side down to at most itemWidth and at least 1 px, without keeping the aspect
     * ratio: 800x600 with itemWidth 300 becomes 300x300. It then passes 54 to
     * BitmapBlur.blurOrNull and lays a black mask with alpha 0x33 over the result.
     */
    public Bitmap blurBitmap(final Bitmap sourceBitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.max(Math.min(sourceBitmap.getWidth(), this.itemWidth), 1), Math.max(Math.min(sourceBitmap.getHeight(), this.itemWidth), 1), true);
        return BitmapUtils3.applyColorMask(BitmapBlur.blurOrNull(KGCommonApplication.getContext(), scaledBitmap, 54), Color.parseColor("#33000000"));
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private String buildImageUrl(String baseUrl) {
        return DisplayUtils.getSizedImageUrl(this.context, baseUrl, 1, false);
    }

    private String resizeImageUrl(String originalUrl, boolean smallImage) {
        // Empty URLs become an empty string; otherwise every {size} placeholder becomes 120 for
        // small images or 480 for large ones.
        if (TextUtils.isEmpty(originalUrl)) {
            return "";
        } else {
            return smallImage ? originalUrl.replace("{size}", "120") : originalUrl.replace("{size}", "480");
        }
    }
}
