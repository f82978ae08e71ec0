/*
 * Binds one discovery grid cell. A subclass turns its bean into an ItemData through toItemData,
 * and bind fills the cover, name and subtitle from it, then picks which overlays to show from the
 * runtime type of the entity it carries. Videos show a reformatted date, and playlists and
 * recommendations show a play count ellipsized to the width left in one of three grid columns. The
 * play button and the cell button pass the entity to the adapter callback. The column width is
 * computed once from the screen and resource sizes and then cached in the holder.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.ablumstore.entity.KGHeightAdaptiveImageView;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryItemViewHolder;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.AlbumItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.MvItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SongItem2;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SpecialItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.VideoItem;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GridItemHolder<Bean> extends DiscoveryItemViewHolder<Bean> {
    public KGHeightAdaptiveImageView coverImage;
    public ImageButton playButton;
    public TextView nameView;
    public TextView subTextView;
    public TextView timeView;
    public TextView playCountView;
    public ImageView maskView;
    public View buttonView;

    public GridItemHolder(String module, LayoutInflater inflater, DiscoveryRecAdapter.ItemCallback callback) {
        super(module, callback, R.drawable.kg_grid_playlist_default_item_icon);
        inflate(inflater, R.layout.kg_discovery_rec_grid_item);
        coverImage = (KGHeightAdaptiveImageView) findView(R.id.grid_item_image);
        playButton = (ImageButton) findView(R.id.grid_item_play);
        nameView = (TextView) findView(R.id.grid_name);
        subTextView = (TextView) findView(R.id.grid_subtext);
        timeView = (TextView) findView(R.id.grid_time);
        playCountView = (TextView) findView(R.id.online_cout);
        maskView = (ImageView) findView(R.id.grid_item_image_mask);
        buttonView = findView(R.id.grid_item_btn);
    }

    /**
     * Returns null here, so unless a subclass overrides it, bind skips all cell setup and only
     * calls bindData.
     */
    protected ItemData toItemData(final Bean bean) {
        return null;
    }

    public void bind(Context context, RequestManager imageLoader, Bean bean) {
        final ItemData data = toItemData(bean);
        if (data != null) {
            loadImage(context, imageLoader, coverImage, data.imageUrl);
            setText(nameView, data.name);
            setText(subTextView, data.subName);
            // Every overlay is reset before the type checks because the holder may be rebound to
            // another kind of entity; only the matching branch below turns its overlays back on.
            playCountView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            // The first matching type wins. An entity of none of these types keeps the defaults
            // set above: overlays hidden and play button visible.
            if (data.entity instanceof VideoItem) {
                setText(timeView, formatDate(data.dateText));
                timeView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else if (data.entity instanceof SpecialItem) {
                playCountView.setText(formatCount(data.playCount, playCountView));
                playCountView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else if (data.entity instanceof SongItem2) {
                maskView.setVisibility(View.VISIBLE);
            } else if (data.entity instanceof MvItem) {
                // MV cells hide the play button with INVISIBLE rather than GONE, so it still takes
                // its space in the layout.
                playButton.setVisibility(View.INVISIBLE);
            } else if (data.entity instanceof AlbumItem) {
                maskView.setVisibility(View.VISIBLE);
            } else if (data.entity instanceof RecommendInfo) {
                playCountView.setText(formatCount(data.playCount, playCountView));
                playCountView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            }

            // Both listeners are replaced on every bind and capture this bind's data, so a
            // recycled holder reports the entity it shows now.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onItemAction(path, v, data.entity);
                }
            });

            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onItemClick(path, v, data.entity);
                }
            });
        }
        // Runs even when toItemData gave null, so subclasses can still bind their own views.
        bindData(context, imageLoader, bean);
    }

    //计算
    private int measureWidth(String text, Paint paint) {
        // The float width is truncated toward zero, e.g. 57.8 becomes 57.
        float width = paint.measureText(text);
        return (int) width;
    }

    /**
     * Parses a yyyy/MM/dd string and reformats it with targetSdf; text that fails to parse with
     * that pattern is returned as it came in.
     */
    private String formatDate(String date) {
        String transformedDate = null;
        SimpleDateFormat originalSdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat targetSdf = new SimpleDateFormat("");
        try {
            Date date1 = originalSdf.parse(date);
            transformedDate = targetSdf.format(date1);
        } catch (ParseException e) {
            return date;
        }
        return transformedDate;
    }

    /**
     * Cached result of computeCountUnitWidth; zero means it has not been computed yet.
     */
    private int countUnitWidth = 0;

    private int computeCountUnitWidth() {
        // The cache is used only when it holds a positive value, so a result of zero or less is
        // computed again on every call.
        if (countUnitWidth > 0)
            return countUnitWidth;

        // Width left for the play count text in one of three grid columns; cached after the first computation
        int displayWidth = DeviceUtils.getScreenWidth(KGCommonApplication.getContext());
        int spacingLeftCoverImage = (int) KGCommonApplication.getContext().getResources().getDimension(R.dimen.kg_discovery_rec_gird_item_spacing_left);
        int shadowWidth = (int) KGCommonApplication.getContext().getResources().getDimension(R.dimen.skin_item_bg_shadow_size);
        // Both bitmaps are decoded only to read their widths, and only on a computation that is
        // not served from the cache.
        int playBtWidth = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.comm_ic_player_normal).getWidth() +
                DeviceUtils.dpToPx(KGCommonApplication.getContext(), 3);
        int bgWidth = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.kg_ic_discovery_special_listen).getWidth() +
                DeviceUtils.dpToPx(KGCommonApplication.getContext(), 12);
        // Four spacings and three shadows are taken from the screen width, the rest is split into
        // three columns, and the play button and badge widths are subtracted. With a 1080 px
        // screen, 12 px spacing, 6 px shadow, a 60 px button and a 50 px badge (dp margins
        // included): (1080 - 48 - 18) / 3 = 338, and 338 - 110 = 228 px.
        countUnitWidth = (displayWidth - spacingLeftCoverImage * 4 - shadowWidth * 3) / 3 - playBtWidth - bgWidth;

        if (DebugLog.isDebug)
            DebugLog.debug("", "mCountUnitWidth:" + countUnitWidth);
        return countUnitWidth;
    }

    //format play count
    private String formatCount(long count, TextView view) {
        // Formats the count with NumberFormatUtils, then ellipsizes it at the end with the view's
        // own paint so it fits the column width from computeCountUnitWidth.
        TextPaint paint = view.getPaint();
        String temp = NumberFormatUtils.formatCountDecimal(count);
        String posterText;
        int unitWidth = computeCountUnitWidth();

        // Counts from 0 to 9999 take the last branch, which uses the full unit width; larger and
        // negative counts take one of the first two branches.
        if (count > 100000000) {
            posterText = TextUtils.ellipsize(temp, paint, unitWidth - measureWidth("", paint), TextUtils.TruncateAt.END) + "";
        } else if (!isSmallNumber(count)) {
            posterText = TextUtils.ellipsize(temp, paint, unitWidth - measureWidth("", paint), TextUtils.TruncateAt.END) + "";
        } else {
            posterText = (String) TextUtils.ellipsize(temp, paint, unitWidth, TextUtils.TruncateAt.END);
        }

        if (DebugLog.isDebug)
            DebugLog.debug("", "" + posterText);
        return posterText;
    }

    private boolean isSmallNumber(long number) {
        // True for 0 to 9999 inclusive. A negative count is not small, so formatCount sends it to
        // its second branch.
        return number < 10000 && number >= 0;
    }
}
