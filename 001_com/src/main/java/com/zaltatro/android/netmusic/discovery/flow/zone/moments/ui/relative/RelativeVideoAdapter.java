/*
 * Adapter for the related-video list. It shows up to five FlowZoneBean rows, each with a cover, a
 * blurred cover backdrop, title, author, duration and play count. The caller fills it with
 * setBeans and marks the current video with setSelectedBean. Neither method calls
 * notifyDataSetChanged, so the caller has to. Each row stores its holder under a keyed tag and its
 * bean under the plain tag. Glide and Rx callbacks finish later, and each checks the holder's
 * boundBean so that a recycled row never shows another item's cover.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.relative;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Adapter for at most five related videos. Its highlight colour follows the skin through applySkin.
 */
public class RelativeVideoAdapter extends BaseAdapter implements SkinAware {
    private final int maxCount = 5;
    /**
     * The list may hold more than maxCount beans, but getCount caps the rows shown at five.
     */
    private ArrayList<FlowZoneBean> beans = new ArrayList<>(maxCount);
    private int selectedColor;
    private FlowZoneBean selectedBean;
    /**
     * Screen width in pixels minus 155dp. For example, 1080 px at density 3 gives 1080 − 465 =
     * 615.
     */
    private int titleMaxWidth;

    public RelativeVideoAdapter() {
        applySkin();
        titleMaxWidth = DisplayUtils.getScreenSize(KGApplication.getContext())[0] - DisplayUtils.dipToPx(KGApplication.getContext(), 155.0F);
    }

    @Override
    public int getCount() {
        return Math.min(beans.size(), maxCount);
    }

    public FlowZoneBean getBean(int position) {
        // Reads the list directly, so a position outside the list throws
        // IndexOutOfBoundsException.
        return beans.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getBean(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers cannot use ids to tell rows apart.
        return 0;
    }

    public void setSelectedBean(FlowZoneBean bean) {
        selectedBean = bean;
    }

    public void setBeans(ArrayList<FlowZoneBean> bean) {
        // Must run on the main thread. It replaces the contents of the existing list rather than
        // swapping the list object.
        ErrorReporter.checkMainThread();
        beans.clear();
        beans.addAll(bean);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2 = null;
        View view = null;
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_flow_video_moment_relative_item,
                    parent, false);
            viewHolder2.coverLayout = ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_image_layout);
            viewHolder2.blurImage = (ImageView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_image_blur);
            viewHolder2.coverImage = (ImageView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_image);
            viewHolder2.durationText = (TextView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_duration);
            viewHolder2.titleText = (TextView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_title);
            viewHolder2.authorText = (TextView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_author);
            viewHolder2.commentCountText = (TextView) ViewUtils.findView(view,
                    R.id.kg_flow_moment_relative_video_comment_count);
            viewHolder2.bottomLine = ViewUtils.findView(view, R.id.bottom_line);
            // The holder goes under a keyed tag because the plain tag is set to the row's bean
            // further down.
            view.setTag(R.id.kg_flow_video_moment_relative_item, viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag(R.id.kg_flow_video_moment_relative_item);
            view = convertView;
        }
        FlowZoneBean bean = getBean(position);
        // Records which bean this row now shows. The asynchronous callbacks below compare against
        // it and skip the update once the row has been reused.
        viewHolder2.boundBean = bean;
        // A null bean gets the default placeholder with its text views hidden, and returns before
        // any image load starts.
        if (bean == null) {
            viewHolder2.coverLayout.setBackgroundColor(Color.TRANSPARENT);
            viewHolder2.coverImage.setImageDrawable(null);
            viewHolder2.blurImage.setImageResource(R.drawable.kg_kan_all_default_img);
            PlayerUtils.hideViews(viewHolder2.durationText, viewHolder2.authorText,
                    viewHolder2.titleText, viewHolder2.commentCountText);
            view.setBackgroundColor(Color.TRANSPARENT);
            return view;
        } else {
            PlayerUtils.showViews(viewHolder2.durationText, viewHolder2.authorText,
                    viewHolder2.titleText, viewHolder2.commentCountText);
        }
        VideoBean video = bean.video;
        view.setTag(bean);
        final ViewHolder2 capturedHolder = viewHolder2;
        final FlowZoneBean capturedBean = bean;
        Glide.with(view.getContext())
                .load(video.cover)
                .error(R.drawable.kg_kan_all_default_img)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (capturedHolder.boundBean != capturedBean) {
                            return;
                        }
                        capturedHolder.coverLayout.setBackgroundColor(Color.TRANSPARENT);
                        capturedHolder.coverImage.setImageDrawable(errorDrawable);
                        capturedHolder.blurImage.setImageDrawable(null);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (capturedHolder.boundBean != capturedBean) {
                            return;
                        }
                        capturedHolder.coverImage.setImageDrawable(resource);
                        if (resource instanceof GlideBitmapDrawable) {
                            Bitmap cover = ((GlideBitmapDrawable) resource).getBitmap();
                            ViewGroup.LayoutParams params = capturedHolder.coverImage.getLayoutParams();
                            // A portrait cover is 70dp × 3/4 wide, and other covers are 124dp
                            // wide. At density 3 that is 210 × 3 / 4 = 157 px, or 372 px.
                            params.width = cover.getHeight() > cover.getWidth() ?
                                    DisplayUtils.dipToPx(KGApplication.getContext(), 70.0F) * 3 / 4
                                    : DisplayUtils.dipToPx(KGApplication.getContext(), 124.0F);
                            capturedHolder.coverImage.setLayoutParams(params);
                            // Blur a downscaled copy of the cover off the main thread and use it as the backdrop
                            rx.Observable.just(((GlideBitmapDrawable) resource).getBitmap()).subscribeOn(Schedulers.io())
                                    .map(new Func1<Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap call(Bitmap bitmap) {
                                            // Downscales by 8 in each direction before blurring at
                                            // radius 5, so a 640×360 cover is blurred at 80×45.
                                            return BitmapBlur.blur(KGApplication.getContext(),
                                                    Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8,
                                                            bitmap.getHeight() / 8, true), 5);
                                        }
                                    })
                                    .filter(new Func1<Bitmap, Boolean>() {
                                        @Override
                                        public Boolean call(Bitmap bitmap) {
                                            return bitmap != null && !bitmap.isRecycled();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            if (capturedHolder.boundBean != capturedBean) {
                                                return;
                                            }
                                            // The blur sits on a black backdrop at 30% alpha,
                                            // behind the sharp cover.
                                            capturedHolder.coverLayout.setBackgroundColor(Color.BLACK);
                                            capturedHolder.blurImage.setAlpha(.3f);
                                            capturedHolder.blurImage.setImageBitmap(bitmap);
                                        }
                                    }, new rx.functions.Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable e) {
                                            // A blur failure is printed only in debug builds. The
                                            // row then keeps whatever backdrop it already had.
                                            if (DebugLog.isDebug) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                });
        viewHolder2.titleText.setText(video.title);
        if (video.duration > 0) {
            viewHolder2.durationText.setText(video.getFormattedDuration());
            viewHolder2.durationText.setVisibility(View.VISIBLE);
        } else {
            viewHolder2.durationText.setVisibility(View.GONE);
        }
        String playCount = "";
        if (video.playCount > 0) {
            playCount = String.format("%s次播放", NumberFormatUtils.formatCount((long) video.playCount));
        }
        viewHolder2.commentCountText.setText(playCount);
        viewHolder2.authorText.setText(bean.author);
        // The divider is hidden on the last visible row. For example, with 5 rows, position 4 has
        // no divider.
        viewHolder2.bottomLine.setVisibility(position + 1 == getCount() ? View.GONE : View.VISIBLE);
        boolean selectedBean = isSelectedBean(bean);
        viewHolder2.titleText.setSelected(selectedBean);
        viewHolder2.authorText.setSelected(selectedBean);
        viewHolder2.commentCountText.setSelected(selectedBean);
        view.setBackgroundColor(selectedBean ? selectedColor : Color.TRANSPARENT);
        // The author text may use only the width left after the play-count text, rounded to whole
        // pixels. With titleMaxWidth 615 and a 120 px count, that is 495 px. An empty count leaves
        // the full width.
        int width = (int) (viewHolder2.commentCountText.getPaint().measureText(playCount) + 0.5f);
        viewHolder2.authorText.setMaxWidth(titleMaxWidth - width);
        return view;
    }

    private boolean isSelectedBean(FlowZoneBean bean) {
        // Compares by reference, so only the exact FlowZoneBean instance passed to setSelectedBean
        // is highlighted.
        return selectedBean == bean;
    }

    @Override
    public void applySkin() {
        // The skin's common widget colour at 12% alpha. Redrawing the list applies it to the
        // selected row.
        selectedColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), .12f);
        notifyDataSetChanged();
    }

    class ViewHolder2 {
        View coverLayout;
        ImageView blurImage;
        ImageView coverImage;
        TextView durationText;
        TextView titleText;
        TextView authorText;
        TextView commentCountText;
        View bottomLine;
        /**
         * The bean most recently bound to this row. It may be null when the row shows the
         * placeholder.
         */
        FlowZoneBean boundBean;
    }
}
