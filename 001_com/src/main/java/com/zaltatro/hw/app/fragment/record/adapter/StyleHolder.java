/*
 * Binds one tag cell in a RecyclerView. It shows the tag name, loads a cover picked from a fixed
 * id-to-URL table, and paints a blurred copy of that cover behind it. bind drives the flow: it
 * sets the label and click handler, then passes the URL from getCoverUrl to loadCover. loadCover's
 * Glide listener hands the decoded bitmap to applyBlurBackground, which blurs it on an io thread
 * and applies it on the main thread. loadCover and applyBlurBackground share the subscription
 * field and a URL-keyed view tag, so a rebound holder cancels stale blur work and skips a blur it
 * already shows. A click opens a detail fragment with a one-tab list built from the tag.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity.RecordTabItem;
import com.zaltatro.hw.app.fragment.record.fragment.RecordTagDetailFragment;
import com.zaltatro.hw.app.fragment.record.model.QualityItem;
import com.zaltatro.hw.app.fragment.record.model.QualityTrio;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.ThrottleUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StyleHolder extends RecyclerView.ViewHolder {
    private final DelegateFragment fragment;
    private final TextView tagName;
    private final ImageView coverView;
    private final ImageView blurBgView;
    /**
     * Pending blur job, or null when none is running. It is cancelled before a new blur starts or
     * when the cover is cleared, and set back to null when a blur finishes or fails, so at most
     * one blur per holder can land on blurBgView.
     */
    private Subscription subscription;

    public StyleHolder(@NonNull View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        tagName = itemView.findViewById(R.id.tag_name);
        coverView = itemView.findViewById(R.id.iv_tag_cover);
        blurBgView = itemView.findViewById(R.id.iv_blur_bg);
    }

    /**
     * Shows the cover for url and, through the listener, starts the matching blurred background.
     * An empty url resets the cell instead of loading anything.
     */
    private void loadCover(String url) {
        if (TextUtil.isEmpty(url)) {
            Glide.clear(coverView);
            // A recycled holder may still have a blur in flight for its previous cover; cancelling
            // it keeps that result from appearing after the reset below.
            if (null != subscription) {
                subscription.unsubscribe();
                subscription = null;
            }
            // Clearing the tag means the next non-empty cover never matches the "already shown"
            // check in applyBlurBackground, even if it is the same URL as before.
            blurBgView.setTag(R.id.hw_viper_record_tag_bg_key, null);
            blurBgView.setImageDrawable(null);
            coverView.setImageResource(R.drawable.viper_special_default_bg2);
            return ;
        }
        // Loads the URL as a Bitmap (not a drawable) so the listener gets a bitmap it can blur.
        // Every disk cache level is kept, and the default drawable serves as both placeholder and
        // error image.
        Glide.with(itemView.getContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2).listener(new RequestListener<String, Bitmap>() {

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The url doubles as the key stored on blurBgView, which lets a later bind with
                // the same URL skip a second blur.
                applyBlurBackground(url, resource);
                // Returning false lets Glide still place the bitmap into coverView itself; true
                // would mean the listener had handled that.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(coverView);
    }

    /**
     * Blurs sourceBitmap off the main thread and sets it as the background, recording key as the
     * tag of what is shown. A null or recycled bitmap is ignored, because it cannot be blurred.
     */
    private void applyBlurBackground(String key, final Bitmap sourceBitmap) {
        if (null == sourceBitmap || sourceBitmap.isRecycled())
            return;
        // The cancel comes before the tag check, so any pending blur for another URL is dropped
        // even when the current background already matches key.
        if (null != subscription) {
            subscription.unsubscribe();
        }
        // The tag is only written after a blur succeeds, so it names the bitmap blurBgView
        // actually shows; TextUtils.equals treats two nulls as equal and a null against a string
        // as unequal.
        final Object tag = blurBgView.getTag(R.id.hw_viper_record_tag_bg_key);
        if (TextUtils.equals((String) tag, key)) {
            // 背景图一致，直接返回
            return;
        }
        // The work is subscribed on Schedulers.io and observed on the main thread, so the blur
        // never blocks the UI and the view is only touched on the main thread.
        subscription = Observable.create(new Observable.OnSubscribe<Bitmap>() {

            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // GradientBgUtil.blurScaled is called with the value 30 and emits a new bitmap;
                // sourceBitmap itself is not set on blurBgView here.
                Bitmap bitmap = GradientBgUtil.blurScaled(sourceBitmap, 30);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Bitmap>() {

            @Override
            public void onNext(Bitmap bitmap) {
                super.onNext(bitmap);
                // The job is done, so the field is cleared before the view and tag are updated; a
                // later call then finds no subscription to cancel.
                subscription = null;
                blurBgView.setImageBitmap(bitmap);
                blurBgView.setTag(R.id.hw_viper_record_tag_bg_key, key);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the field is cleared, while the view and tag stay as they were. The
                // previous background (if any) remains, and its key still guards against a repeat.
                subscription = null;
            }

        });

    }

    // 根据标签 id 选择封面图
    private String getCoverUrl(QualityTrio item) {
        // The third-level tag wins whenever it is present. If third exists but its id is not
        // listed, the URL stays "" and the second tag is not tried. Example: a third with id 4
        // gets its fixed URL, while a third with id 5 yields "" and loadCover shows the default
        // drawable.
        QualityItem third = item.getThird();
        QualityItem second = item.getSecond();
        String url = "";
        if (third != null) {
            switch (third.getId()) {
                case 4:
                    url = "http://cdn.example/8f8a55383bd2895870eebdd34d9860d2.jpg";
                    break;
                case 10:
                    url = "http://cdn.example/b80d4a797297dd8c1d4fa607d47791fb.jpg";
                    break;
                case 11:
                    url = "http://cdn.example/407287926fd81a92e322575c3dd9255b.jpg";
                    break;
                case 12:
                    url = "http://cdn.example/d66e6ca5e3f68221d0c672287d6afd78.jpg";
                    break;
                case 13:
                    url = "http://cdn.example/8400b480c8e4f300f183bf6cab9c571b.jpg";
                    break;
                case 14:
                    url = "http://cdn.example/dff5a4bc31f8269ee2807e9227b68f50.jpg";
                    break;
                case 15:
                    url = "http://cdn.example/b5f116923354f1fb0c9bb59161e8c0d2.jpg";
                    break;
                case 16:
                    url = "http://cdn.example/ef546770f7fb226bec19f34c23f01960.jpg";
                    break;
                case 17:
                    url = "http://cdn.example/ffe2c3b6fea1fdb205614857866c394a.jpg";
                    break;
                case 18:
                    url = "http://cdn.example/a077d0099568ff71b7aeab9569032584.jpg";
                    break;
                case 19:
                    url = "http://cdn.example/03a60cd15aa967a37ad1a43d2397eb59.jpg";
                    break;
                case 20:
                    url = "http://cdn.example/eaa99b31434efc359fd198853c87cb49.jpg";
                    break;
                case 21:
                    url = "http://cdn.example/725881596b69ed1882dd959d95613c1c.png";
                    break;
                case 23:
                    url = "http://cdn.example/b4b241d460938a72a99d5dc49958ee59.jpg";
                    break;
                case 24:
                    url = "http://cdn.example/c8533ac42ae11af04ff592d8a2c5ca1e.jpg";
                    break;
                case 25:
                    url = "http://cdn.example/504f21cac8c4bff4d9d17e2134711540.jpg";
                    break;
                case 26:
                    url = "http://cdn.example/855fb600db1f23dc451068145bdb462a.jpg";
                    break;
                case 34:
                    url = "http://cdn.example/24fa94c675b5996f85d628dbbb7e39d9.jpg";
                    break;
                case 29:
                    url = "http://cdn.example/5c83ae6f7edf7ea924c9248e268eda6c.jpg";
                    break;
                case 30:
                    url = "http://cdn.example/633086b8162ff6295f5dc8e74e41c770.jpg";
                    break;
                case 31:
                    url = "http://cdn.example/33014d260b7c110422cd2267acf4c97a.jpg";
                    break;
                case 32:
                    url = "http://cdn.example/29b30ddfd683a555146441304d736d48.jpg";
                    break;
                case 37:
                    url = "http://cdn.example/b3c7bcf63376f1e670f1ebab0f22449c.jpg";
                    break;
                case 38:
                    url = "http://cdn.example/5afb40d028ac6d47cec5dbcec44b98a7.jpg";
                    break;
                case 39:
                    url = "http://cdn.example/37440d06759251953e1e48da982edffd.jpg";
                    break;
                case 40:
                    url = "http://cdn.example/c8163855bb3771120c858c7a684061c4.jpg";
                    break;
                case 41:
                    url = "http://cdn.example/f7826c33bb7a9bfd62dcfd371d9fdc02.jpg";
                    break;
                case 72:
                    url = "http://cdn.example/949b7ba94820ce7dcceccbd89ba13abd.jpg";
                    break;
                case 77:
                    url = "http://cdn.example/92ca0726e41c93392185b3f8a2ee98a4.jpg";
                    break;
                case 96:
                    url = "http://cdn.example/db3ab824110b18c7ff9296d2809acec4.jpg";
                    break;
                case 97:
                    url = "http://cdn.example/2accec88b01983b00a77ecef13eee0c5.jpg";
                    break;
                case 98:
                    url = "http://cdn.example/85d74d7d9b7e0bfc9d2d1ca1be8d4cdd.jpg";
                    break;
            }
        } else {
            // Reached only when third is null, so second must be non-null here. An unlisted second
            // id also leaves the empty URL.
            switch (second.getId()) {
                case 52:
                    url = "http://cdn.example/6d0c1d5e8789aef6e91122fce7cf68f5.jpg";
                    break;
                case 53:
                    url = "http://cdn.example/a6b61bf3bd9520f14891d30d0d6e748f.jpg";
                    break;
                case 67:
                    url = "http://cdn.example/8434cca2145c13e05c07d542e6007a64.jpg";
                    break;
                case 69:
                    url = "http://cdn.example/e6b875d56833443b7893b5d9669ec924.jpg";
                    break;
                case 70:
                    url = "http://cdn.example/0266d4de1969cbce100fc5defff15516.jpg";
                    break;
            }
        }
        return url;
    }


    /**
     * Fills the cell for item. list is captured only so the click can pass it on to openTagDetail.
     * The label, click handler and cover are all reset on each call, so a recycled holder shows
     * nothing from its previous item.
     */
    public void bind(final List<QualityTrio> list, final QualityTrio item) {
        QualityItem third = item.getThird();
        final QualityItem second = item.getSecond();
            // Same precedence as getCoverUrl: the third tag's name if present, otherwise the
            // second's, so the label always matches the cover.
            final String text = third != null ? third.getName() : second.getName();
            tagName.setText(text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ThrottleUtils.isThrottled is called with 300L; when it returns true the
                    // click is dropped, so rapid repeated taps do not start several detail
                    // fragments.
                    if (ThrottleUtils.isThrottled(300L))
                        return;
                    // A trace event carrying the shown tag name is dispatched before the fragment
                    // opens.
                    TraceDispatcher.runTask(new EasyTraceTask(ViperTraceCodes.viperExploreCategoryClick).setSvar1(text));
                    openTagDetail(list, item);
                }
            });
        // The cover is loaded last, after the label and listener are set, and is reloaded on every
        // bind; an unchanged URL still skips the blur thanks to the tag check.
        String coverUrl = getCoverUrl(item);
        loadCover(coverUrl);
    }

    /**
     * Builds the arguments for RecordTagDetailFragment and starts it from the owning fragment.
     * first is read but not used, and pos stays 0, so the detail view always opens on its only
     * tab.
     */
    private void openTagDetail(final List<QualityTrio> list, QualityTrio item) {
        Bundle bundle = new Bundle();
        int pos = 0;
        QualityItem first = item.getFirst();
        QualityItem third = item.getThird();
        QualityItem second = item.getSecond();
        List<RecordTabItem> tabItems = new ArrayList<>();
        bundle.putBoolean("key_sort_type_show", true);
        // Exactly one tab named "ALL" is built, keyed by the most specific tag id available: the
        // third's if present, else the second's. The title follows the same rule.
        if (third != null) {
            bundle.putString("key_title", third.getName());
            RecordTabItem recordTabItem = new RecordTabItem();
            recordTabItem.setTabId(third.getId());
            recordTabItem.setTabName("ALL");
            tabItems.add(recordTabItem);
        } else {
            bundle.putString("key_title", second.getName());
            RecordTabItem recordTabItem = new RecordTabItem();
            recordTabItem.setTabId(second.getId());
            recordTabItem.setTabName("ALL");
            tabItems.add(recordTabItem);
        }
        bundle.putInt("key_sort_type", 2);
        bundle.putInt("key_select_pos", pos);
        // This is always the second tag's id, even when a third tag exists, so any item passed
        // here must carry a non-null second.
        bundle.putInt("key_second_tag_id", second.getId());
        // The tab list is set statically on RecordTagDetailFragment before startFragment runs, not
        // put into the bundle.
        RecordTagDetailFragment.setTabList(tabItems);
        // Appends the title to the caller's source path. For example, a source path "A" and title
        // "Rock" give "A/Rock/".
        ViperUtils.setPlayPath(fragment.getSourcePath() + "/" + bundle.getString("key_title") + "/");
        fragment.startFragment(RecordTagDetailFragment.class, bundle);
    }
}
