/*
 * Binds one channel to a recycled row: its name, its cover drawable, an audience count formatted
 * for display, and a background gradient built from the cover on a background thread. Taps go to
 * the callback with a fixed source label and the channel.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.viper.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelHolder extends RecyclerView.ViewHolder  {
    private final TextView nameView;
    private final ImageView coverView;
    private final TextView listenView;
    private final FrameLayout container;
    /**
     * The background load for the current binding, kept so that a rebind can cancel it.
     */
    private rx.Subscription subscription;

    public ChannelHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.channel_item_layout);
        coverView = itemView.findViewById(R.id.iv_channel_cover);
        nameView = itemView.findViewById(R.id.tv_channel_name);
        listenView = itemView.findViewById(R.id.tv_channel_listen);
    }

    public void bind(final Channel channelItem,final RecommendAdapter.RecAdapterCallback listener) {
        nameView.setText(channelItem.getName());
        // The cover and the background gradient both come from this same drawable resource id.
        coverView.setImageResource(channelItem.getCoverResId());
        Long channelAudience = ensureAudience(channelItem);
        listenView.setText(container.getContext().getString(R.string.kg_viper_channel_listen_format,formatAudience(channelAudience)));
        loadBackground(channelItem,itemView.getContext());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayClick("音乐频道",v,channelItem);
            }
        });
    }

    private void loadBackground(final Channel channelItem, final Context context) {
        // A recycled holder may still have a load running for its previous channel; unsubscribing
        // stops that older gradient from replacing the new one.
        if(subscription != null){
            subscription.unsubscribe();
        }
        subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(rx.Subscriber<? super Drawable> subscriber) {
                // Decoding and gradient creation run on the io scheduler, and observeOn moves
                // delivery to the main thread, where the container's background is set.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),channelItem.getCoverResId());
                Drawable gradientBackground = GradientBgUtil.createDominantGradient(bitmap);
                subscriber.onNext(gradientBackground);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber(){
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        Drawable drawable = (Drawable) o;
                        container.setBackground(drawable);
                    }
                });
    }

    private Long ensureAudience(Channel channelItem) {
        Long audience = 0L;
        if(!TextUtils.isEmpty(channelItem.getListenCount())){
            audience = StringUtils.parseLong(channelItem.getListenCount(),0L);
        }
        // Counts of 100 or less, including missing or unparsable ones (parsed as 0), are replaced
        // by a random value from 200 to 499, because nextInt(300) gives 0 to 299. The value is
        // written back to the channel, so later binds show the same number.
        if(audience<=100){
            audience = new Random().nextInt(300)+200L;
            channelItem.setListenCount(audience+"");
        }
        return audience;
    }

    private String formatAudience(Long channelAudience) {
        if(DebugLog.isDebug) DebugLog.debug("channelAudience",channelAudience+"");
        String audienceText;
        // Below 10000 the number is shown as is. Larger values are shown in units of 10000 with
        // one decimal, truncated rather than rounded: 123456 → "12.3万", and 10000 → "1万" because #
        // drops a zero decimal.
        if (channelAudience < 10000 && channelAudience >= 0) {
            audienceText = String.valueOf(channelAudience);
        } else {
            DecimalFormat numberFormater = new DecimalFormat("#.#");
            numberFormater.setRoundingMode(RoundingMode.DOWN);
            audienceText = numberFormater.format((double) channelAudience / 10000) + "万";
        }
        if(DebugLog.isDebug) DebugLog.debug("channelAudience",audienceText);
        return audienceText;
    }
}
