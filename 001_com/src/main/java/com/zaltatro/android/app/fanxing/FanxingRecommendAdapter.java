/*
 * Feeds a ListView from a flat list of FanxingBlockParams, drawing two entries side by side in
 * each row and turning a block-type-0 entry at an even index into a full-width refresh row.
 * getView picks the row kind, then bindItem fills each half by block type: live rooms (type 2),
 * videos (types 1 and 4) and concerts (type 3). Taps go through ItemClickListener, which reads the
 * bound entry back from the cell's tag and either plays a video, enters a live room through the
 * asynchronously loaded media module, or opens a concert page. A shared Handler and two id lists
 * time each live anchor's recommendation text across binds; release() cancels those timers and
 * forgets the ids, and getVisibleItems reports exposed live-room cells.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.entity.FanxingBlockParams;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.main.protocol.KugouLiveConcert;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.util.ConcertNavigator;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import rx.functions.Action1;

public class FanxingRecommendAdapter
        extends AbstractKGAdapter<FanxingBlockParams>
{

    /**
     * Shared by every cell: a cellWidth x cellHeight box applied to each image container, built in
     * initSizes.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Pixel values of small dp spacings, filled in initSizes; bindItem uses some of them as
     * margins when it switches a cell between the live-room layout and the video/concert layout.
     */
    private int spacing2dp;
    private int spacing3dp;
    private int spacing4dp;
    private int spacing5dp;
    private int spacing6dp;
    private int spacing7dp;
    /**
     * Posts the delayed tasks that hide recommendation text; it is created on the constructing
     * thread, so those tasks run on that thread's looper.
     */
    private Handler handler;
    /**
     * Anchor kugou ids whose recommendation text has already started its display window; an id
     * enters here on its first bind and stays until release().
     */
    private List<Long> pendingIds;
    /**
     * Anchor ids whose display window has ended; once an id is here, its recommendation text stays
     * hidden on every later bind.
     */
    private List<Long> shownIds;
    private OnRetryListener retryListener;
    /**
     * Attached to each refresh row's button; it calls retryListener directly, so
     * setOnRetryListener has to be called before such a row can be tapped.
     */
    private android.view.View.OnClickListener retryClickListener;
    private Context context;
    /**
     * Used as the Glide lifecycle owner for image loads and as the host for video playback.
     */
    private DelegateFragment fragment;
    /**
     * Zero means the sizes are not computed yet; initSizes tests this before doing any work.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Page type captured at the moment a live room is tapped and passed with each statistics event
     * of that tap.
     */
    private String traceId;
    
    /**
     * The context is taken from the fragment before initSizes runs, because the size calculation
     * needs it to read the screen and the density.
     */
    public FanxingRecommendAdapter(final DelegateFragment delegateFragment) {
        super();
        this.cellWidth = 0;
        this.cellHeight = 0;
        this.shownIds = new ArrayList<Long>();
        this.pendingIds = new ArrayList<Long>();
        this.handler = new Handler();
        this.retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FanxingRecommendAdapter.this.retryListener.onRetry();
            }
        };
        this.context = delegateFragment.getContext();
        this.fragment = delegateFragment;
        this.initSizes();
        // Whatever getKanHomeDefTab returns is kept in kugouId and sent as the fs value of the
        // click traces.
        this.kugouId = CommonSettingPrefs.getInstance().getKanHomeDefTab();
    }
    
    /**
     * Drops every pending hide task so none fires after the list is gone, and forgets both id
     * lists, so each anchor's recommendation text would show again on its next bind.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object)null);
        }
        this.pendingIds.clear();
        this.shownIds.clear();
    }
    
    /**
     * Splits the screen width, less 2 dp, into two equal cells and gives each a 16:9 height. For
     * example, a 1080 px screen at 3 px per dp gives (1080 - 6) / 2 = 537 px wide and 9 * 537 / 16
     * = 302 px high after integer division.
     */
    private void initSizes() {
        if (this.cellWidth == 0 || this.cellHeight == 0) {
            this.cellWidth = (DisplayUtils.getScreenSize(this.context)[0] - DisplayUtils.dip2px(this.context, 2.0f)) / 2;
            this.cellHeight = 9 * this.cellWidth / 16;
            this.itemLayoutParams = new LinearLayout.LayoutParams(this.cellWidth, this.cellHeight);
            this.spacing2dp = DeviceUtils.dpToPx(this.context, 2.0f);
            this.spacing3dp = DeviceUtils.dpToPx(this.context, 3.0f);
            this.spacing4dp = DeviceUtils.dpToPx(this.context, 4.0f);
            this.spacing5dp = DeviceUtils.dpToPx(this.context, 5.0f);
            this.spacing6dp = DeviceUtils.dpToPx(this.context, 6.0f);
            this.spacing7dp = DeviceUtils.dpToPx(this.context, 7.0f);
        }
    }
    
    /**
     * Puts a freshly loaded page in front of the current data, followed by a separator. The
     * caller's list is changed in place: if its size is odd, one type-0 entry pads the last row,
     * then two more form the separator, so the separator starts at an even index and fills a whole
     * row. With 3 new entries the list grows to 6: rows [0,1] and [2,pad], then the refresh row at
     * [4,5]. Type-0 entries already in dataList are removed first, so only the newest separator
     * remains.
     */
    public void prependItems(final List<FanxingBlockParams> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Two type-0 entries make up the "click to refresh" row that separates new items from old ones
        final FanxingBlockParams fanxingBlockParams = new FanxingBlockParams();
        fanxingBlockParams.setBlockType(0);
        if (list.size() % 2 != 0) {
            list.add(fanxingBlockParams);
        }
        list.add(fanxingBlockParams);
        list.add(fanxingBlockParams);
        final Iterator<FanxingBlockParams> iterator = this.dataList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getBlockType() == 0) {
                iterator.remove();
            }
        }
        this.dataList.addAll(0, list);
    }
    
    @Override
    public int getItemViewType(final int n) {
        // Row n covers flat indices 2n and 2n+1, and only the left entry decides the row kind,
        // which is why prependItems keeps separators on even indices.
        if (this.getItem(n * 2).getBlockType() == 0) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        // The refresh row carries no holder tag; its click listener is attached once, when the
        // layout is inflated, and stays on the view through reuse.
        if (this.getItemViewType(n) == 0) {
            View inflate = view;
            if (view == null) {
                inflate = LayoutInflater.from(this.context).inflate(R.layout.kg_kan_all_center_item, (ViewGroup)null);
                inflate.findViewById(R.id.tv_click_refresh).setOnClickListener(this.retryClickListener);
            }
            return inflate;
        }
        View inflate2 = view;
        ViewHolder2[] array;
        // A normal row holds two ViewHolder2 cells stored as an array in the row's tag; that array
        // is reused whenever ListView hands back a row of the same view type.
        if (view == null) {
            inflate2 = LayoutInflater.from(this.context).inflate(R.layout.kg_kan_all_item, (ViewGroup)null);
            array = new ViewHolder2[] { new ViewHolder2(inflate2.findViewById(R.id.ll_content1)), new ViewHolder2(inflate2.findViewById(R.id.ll_content2)) };
            inflate2.setTag((Object)array);
        }
        else {
            array = (ViewHolder2[])view.getTag();
        }
        if (this.dataList != null && n * 2 < this.dataList.size()) {
            this.bindItem(array[0], n * 2);
        }
        // The right cell is hidden rather than removed when the data ends on the left cell or when
        // the right entry is the padding added by prependItems, so the left cell keeps its half
        // width.
        if (this.dataList == null || n * 2 + 1 >= this.dataList.size() || this.getItem(n * 2 + 1).getBlockType() == 0) {
            array[1].itemView.setVisibility(View.INVISIBLE);
        }
        else {
            this.bindItem(array[1], n * 2 + 1);
            array[1].itemView.setVisibility(View.VISIBLE);
        }
        // The top spacer is hidden only in the first row, and shown again on any other row because
        // the view may have been reused from row 0.
        if (n == 0 && inflate2.findViewById(R.id.spaceViewKanAll) != null) {
            inflate2.findViewById(R.id.spaceViewKanAll).setVisibility(View.GONE);
        }
        else if (inflate2.findViewById(R.id.spaceViewKanAll) != null) {
            inflate2.findViewById(R.id.spaceViewKanAll).setVisibility(View.VISIBLE);
        }
        return inflate2;
    }
    
    public void setOnRetryListener(final OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }
    
    /**
     * Fills one cell from the entry at flat index n. Because cells are reused across block types,
     * each branch resets the visibility, text size, line count and layout rules that the other
     * branch changes; a new property set in one branch needs a matching reset in the other. The
     * click listener is recreated on each bind so it carries the current flat index.
     */
    private void bindItem(final ViewHolder2 viewHolder2, final int n) {
        final FanxingBlockParams item = this.getItem(n);
        if (item == null) {
            return;
        }
        viewHolder2.position = n;
        // The entry stored as the cell's tag is what the click handler, the delayed hide task and
        // getVisibleItems read back.
        viewHolder2.itemView.setTag((Object)item);
        viewHolder2.itemView.setOnClickListener((View.OnClickListener)new ItemClickListener(n));
        // Sizes are recomputed here in case they were still zero when the constructor ran.
        this.initSizes();
        viewHolder2.imageContainer.setLayoutParams((ViewGroup.LayoutParams)this.itemLayoutParams);
        viewHolder2.iconView.setVisibility(View.GONE);
        // The cover URL is derived from the block key here but loaded at the end of the method,
        // after both branches have run.
        final String c = DisplayUtils.getSizedImageUrl(this.context, item.getBlockKey(), 2, false);
        viewHolder2.cover.setCropTop(false);
        viewHolder2.activityImage.setVisibility(View.GONE);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder2.childContainer.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)viewHolder2.playView.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams)viewHolder2.singerView.getLayoutParams();
        // Live-room cell: fan count, what the anchor is singing or broadcasting, an optional
        // activity badge and timed recommendation text.
        if (item.getBlockType() == 2) {
            viewHolder2.titleView.setSingleLine(true);
            viewHolder2.titleView.setLines(1);
            viewHolder2.titleView.setText((CharSequence)item.getBlockName());
            viewHolder2.tagImage.setImageResource(R.drawable.kg_kan_all_tag_fx);
            viewHolder2.playView.setVisibility(View.VISIBLE);
            viewHolder2.playView.setText((CharSequence)(this.formatCount((String)item.getExtras().get("fans")) + "人"));
            viewHolder2.playCountIcon.setVisibility(View.GONE);
            if (((String)item.getExtras().get("ismobilelive")).equals("1")) {
                // Mobile live covers are cropped from the top; the crop flag was reset to false
                // above for every other case.
                viewHolder2.cover.setCropTop(true);
            }
            final String s = (String)item.getExtras().get("songname");
            final String s2 = (String)item.getExtras().get("issing");
            if (!TextUtils.isEmpty((CharSequence)s)) {
                viewHolder2.singerView.setVisibility(View.VISIBLE);
                TextView textView = viewHolder2.singerView;
                StringBuilder append;
                String str;
                // An issing value of "1" picks the singing prefix; any other value picks the
                // broadcasting prefix.
                if (s2.equals("1")) {
                    str = "在唱:";
                }
                else {
                    str = "在播:";
                }
                append = new StringBuilder().append(str);
                textView.setText((CharSequence)append.append(s).toString());
                layoutParams.bottomMargin = 0;
            }
            else {
                viewHolder2.singerView.setVisibility(View.GONE);
                layoutParams.bottomMargin = 0;
            }
            viewHolder2.singerView.setTextSize(0, this.context.getResources().getDimension(R.dimen.kg_dis_super_small_text_size));
            final String s4 = (String)item.getExtras().get("activitypic");
            if (!TextUtils.isEmpty((CharSequence)s4)) {
                viewHolder2.activityImage.setVisibility(View.VISIBLE);
                Glide.with(this.fragment).load(s4).into(viewHolder2.activityImage);
            }
            final long long1 = Long.parseLong((String)item.getExtras().get("kugouid"));
            final String s5 = (String)item.getExtras().get("rectext");
            if (!TextUtils.isEmpty((CharSequence)s5)) {
                // The recommendation text is tied to the anchor id rather than to the cell. An id
                // in pendingIds but not in shownIds means its window is still open, so the text is
                // shown; an id in both lists means the window has ended, so it stays hidden.
                if (this.pendingIds.contains(long1)) {
                    if (!this.shownIds.contains(long1)) {
                        viewHolder2.recText.setVisibility(View.VISIBLE);
                        this.setEllipsizedText(viewHolder2.recText, s5);
                    }
                    else {
                        viewHolder2.recText.setVisibility(View.GONE);
                    }
                }
                else {
                    // First time this anchor is shown: display the recommendation text, then hide it after the given seconds
                    this.pendingIds.add(long1);
                    // rectextshowtime is in seconds; a value of "5" posts the hide task 5000 ms
                    // later.
                    final int int1 = Integer.parseInt((String)item.getExtras().get("rectextshowtime"));
                    viewHolder2.recText.setVisibility(View.VISIBLE);
                    this.setEllipsizedText(viewHolder2.recText, s5);
                    this.handler.postDelayed((Runnable)new Runnable() {
                        @Override
                        public void run() {
                            // The id is marked as shown even if the cell now displays another
                            // entry, so the text will not reappear for this anchor.
                            FanxingRecommendAdapter.this.shownIds.add(long1);
                            // The tag check keeps a reused cell that now shows another entry from
                            // losing that entry's own recommendation text.
                            if (viewHolder2 != null && viewHolder2.recText != null && viewHolder2.itemView.getTag() == item) {
                                viewHolder2.recText.setVisibility(View.GONE);
                            }
                        }
                    }, (long)(int1 * 1000));
                }
            }
            else {
                viewHolder2.recText.setVisibility(View.GONE);
            }
            // RelativeLayout rule 0 is LEFT_OF and 12 is ALIGN_PARENT_BOTTOM; a subject of 0
            // removes the rule, freeing the singer line from the icon and the bottom edge set by
            // the other branch.
            layoutParams3.addRule(0, 0);
            layoutParams3.addRule(12, 0);
            layoutParams3.rightMargin = this.spacing7dp;
            // Rule 11 is ALIGN_PARENT_RIGHT and 3 is BELOW: the viewer count moves from the right
            // edge to the line under tv_singer.
            layoutParams2.addRule(11, 0);
            layoutParams2.addRule(3, R.id.tv_singer);
            layoutParams2.topMargin = this.spacing5dp;
            layoutParams2.leftMargin = 0;
        }
        else {
            // Video and concert cells: a two-line title, a bottom-aligned singer line to the left
            // of the icon, and the count pinned to the right edge.
            viewHolder2.singerView.setTextSize(0, this.context.getResources().getDimension(R.dimen.kg_super_small_text_size));
            viewHolder2.iconView.setVisibility(View.VISIBLE);
            viewHolder2.titleView.setSingleLine(false);
            viewHolder2.titleView.setMaxLines(2);
            viewHolder2.singerView.setVisibility(View.VISIBLE);
            viewHolder2.recText.setVisibility(View.GONE);
            // A subject of -1 means true for boolean rules such as ALIGN_PARENT_BOTTOM (12) and
            // ALIGN_PARENT_RIGHT (11).
            layoutParams3.addRule(0, androidx.media.R.id.icon);
            layoutParams3.addRule(12, -1);
            layoutParams2.addRule(3, 0);
            layoutParams2.addRule(11, -1);
            layoutParams2.topMargin = 0;
            layoutParams2.leftMargin = this.spacing3dp;
            layoutParams.bottomMargin = 0;
            viewHolder2.singerView.setText((CharSequence)item.getExtras().get("singername"));
            viewHolder2.singerContainer.setVisibility(View.VISIBLE);
            viewHolder2.playView.setVisibility(View.VISIBLE);
            // Types 1 and 4 are videos; type 4 swaps in its own tag image, and for both types the
            // singer line ends up with the formatted play count and the title with buildSubtitle.
            if (item.getBlockType() == 1 || item.getBlockType() == 4) {
                viewHolder2.tagImage.setImageResource(R.drawable.kg_kan_all_tag_mv);
                if (item.getBlockType() == 4) {
                    viewHolder2.tagImage.setImageResource(R.drawable.kg_kan_all_tag_short_mv);
                    viewHolder2.singerView.setText((CharSequence)item.getExtras().get("username"));
                }
                viewHolder2.playCountIcon.setVisibility(View.VISIBLE);
                viewHolder2.playCountIcon.setImageResource(R.drawable.kg_kan_all_playcount);
                viewHolder2.singerView.setText((CharSequence)this.formatPlayCount(item));
                viewHolder2.titleView.setText((CharSequence)this.buildSubtitle(item));
                viewHolder2.iconView.setImageResource(R.drawable.kan_ic_comment_count);
                // For videos, the entry's tag name goes into the count view.
                viewHolder2.playView.setText((CharSequence)item.getTagName());
            }
            else if (item.getBlockType() == 3) {
                viewHolder2.tagImage.setImageResource(R.drawable.kg_kan_all_tag_live);
                viewHolder2.playCountIcon.setVisibility(View.GONE);
                viewHolder2.titleView.setText((CharSequence)item.getBlockName());
                // Concert cells with block id 8 show their start day; other concert cells show a
                // popularity count. If the start time cannot be formatted, the date and its icon
                // are hidden.
                if (item.getBlockId() == 8) {
                    viewHolder2.iconView.setImageResource(R.drawable.kg_kan_all_playtime);
                    final String date = this.formatDate((String)item.getExtras().get("starttime"));
                    if (TextUtils.isEmpty((CharSequence)date)) {
                        viewHolder2.playView.setVisibility(View.INVISIBLE);
                        viewHolder2.iconView.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder2.playView.setText((CharSequence)date);
                    }
                }
                else {
                    viewHolder2.iconView.setImageResource(R.drawable.kg_kan_all_person);
                    viewHolder2.playView.setText((CharSequence)this.formatCount((String)item.getExtras().get("popularity")));
                }
            }
        }
        // Square corners are set on the border for every block type, when the layout has a border.
        if (viewHolder2.borderLayout != null) {
            viewHolder2.borderLayout.setRoundBackground(false);
        }
        // The error drawable is shown if the cover fails to load.
        Glide.with(this.fragment).load(c).error(R.drawable.kg_kan_all_default_img).into(viewHolder2.cover);
    }
    
    // Shortens the part inside 《》 so that the whole text fits into the view's width
    private void setEllipsizedText(final TextView textView, final String s) {
        try {
            // Capacity is estimated as view width divided by text size in pixels. A view that is
            // not laid out yet has width 0, so any non-empty text counts as too long. Any
            // exception, including a text size below 1 px, is swallowed and leaves the previous
            // text in place.
            if (textView.getWidth() / (int)textView.getTextSize() < s.length()) {
                final String[] split = s.split("《");
                // Without a 《 there is nothing to shorten, so the text is set in full.
                if (split.length < 2) {
                    textView.setText((CharSequence)s);
                    return;
                }
                final String s2 = split[1].split("》")[0];
                // n is how many characters of the bracketed title can stay. With capacity 10 and s
                // = "推荐《ABCDEFGH》歌曲" (14 characters), n = 8 + 10 - 14 - 1 = 3, which gives
                // "推荐《ABC...》歌曲".
                int n = s2.length() + textView.getWidth() / (int)textView.getTextSize() - s.length() - 1;
                if (n < 0) {
                    n = 0;
                }
                // When n drops to 0, the whole title becomes "..." and the final replace removes
                // it together with its brackets, leaving only the text outside them.
                textView.setText((CharSequence)s.replace(s2, s2.replace(s2.substring(n, s2.length()), "...")).replace("《...》", ""));
            }
            else {
                textView.setText((CharSequence)s);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Type 1 appends the singer name, and type 4 the uploader's user name, after " - "; other
     * types get the bare title.
     */
    private String buildSubtitle(final FanxingBlockParams fanxingBlockParams) {
        final String buildTitle = this.buildTitle(fanxingBlockParams);
        switch (fanxingBlockParams.getBlockType()) {
            case 1: {
                final StringBuilder sb = new StringBuilder();
                sb.append(buildTitle);
                sb.append(" - ");
                String s;
                if (!"".equals(fanxingBlockParams.getExtras().get("singername"))) {
                    s = (String)fanxingBlockParams.getExtras().get("singername");
                }
                else {
                    s = "";
                }
                sb.append(s);
                return sb.toString();
            }
            case 4: {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(buildTitle);
                sb2.append(" - ");
                String s2;
                if (!"".equals(fanxingBlockParams.getExtras().get("username"))) {
                    s2 = (String)fanxingBlockParams.getExtras().get("username");
                }
                else {
                    s2 = "";
                }
                sb2.append(s2);
                return sb2.toString();
            }
            default: {
                return buildTitle;
            }
        }
    }
    
    /**
     * Falls back in order: description, then "videoname(remark)", then videoname alone. With no
     * description, videoname "Live" and remark "Acoustic" give "Live(Acoustic)".
     */
    private String buildTitle(final FanxingBlockParams fanxingBlockParams) {
        String s2 = (String)fanxingBlockParams.getExtras().get("description");
        if (TextUtils.isEmpty((CharSequence)s2)) {
            final String s3 = (String)fanxingBlockParams.getExtras().get("remark");
            if (TextUtils.isEmpty((CharSequence)s3)) {
                s2 = (String)fanxingBlockParams.getExtras().get("videoname");
            }
            else {
                final StringBuilder sb = new StringBuilder();
                sb.append((String)fanxingBlockParams.getExtras().get("videoname"));
                sb.append("(");
                sb.append(s3);
                sb.append(")");
                s2 = sb.toString();
            }
        }
        return s2;
    }
    
    /**
     * Turns the playcount extra into a short label. For hundreds of millions, 123,456,789 / 1e7 =
     * 12.35, which rounds to 12 and divides by 10 to give "1.2" plus the hundred-million suffix.
     */
    private String formatPlayCount(final FanxingBlockParams fanxingBlockParams) {
        try {
            final int int1 = Integer.parseInt((String)fanxingBlockParams.getExtras().get("playcount"));
            if (int1 >= 100000000) {
                return Math.round(int1 / 10000000.0) / 10.0 + this.context.getString(R.string.kg_kan_short_video_count_100_million);
            }
            if (int1 >= 10000) {
                // n is the count in units of ten thousand with one decimal: 56,789 becomes
                // round(56.789) / 10 = 5.7. A count of 99,999,500 or more rounds to 10000.0, which
                // the next line turns into 1.0 with the hundred-million suffix instead.
                final double n = Math.round(int1 / 1000.0) / 10.0;
                if (n < 10000.0) {
                    return n + this.context.getString(R.string.kg_kan_short_video_count_10_thousnad);
                }
                return Math.floor(n / 1000.0) / 10.0 + this.context.getString(R.string.kg_kan_short_video_count_100_million);
            }
            // Counts under 100 show the new-update label when the entry was published in the last
            // 90 days or has no plays at all; otherwise the plain number is shown, e.g. "57".
            if (int1 < 100 && (this.isNewlyPublished(fanxingBlockParams, int1) || int1 == 0)) {
                return this.context.getString(R.string.kg_kan_short_video_count_new_update);
            }
            return String.valueOf(int1);
        }
        catch (Exception ex) {
            return this.context.getString(R.string.kg_kan_short_video_count_new_update);
        }
    }
    
    // True for items with fewer than 100 plays that were published within the last 90 days
    private boolean isNewlyPublished(final FanxingBlockParams fanxingBlockParams, final int n) throws Exception {
        // Only the date part before the first space is parsed, as yyyy-MM-dd. The day count is
        // truncated, so 90 days and 23 hours still counts as 90, and a future date gives a
        // negative count, which also passes.
        if (n < 100) {
            final String s = ((String)fanxingBlockParams.getExtras().get("publish")).split(" ")[0];
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (new Date(new Date().getTime() - simpleDateFormat.parse(s).getTime()).getTime() / 1000L / 60L / 60L / 24L <= 90L) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Unlike formatPlayCount, this truncates and uses strict comparisons: 123,456 gives
     * floor(123.456) / 10 = "12.3万", exactly 10,000 stays "10000", and a null or non-numeric value
     * prints a stack trace and shows "0".
     */
    private String formatCount(final String s) {
        long long1 = 0L;
        try {
            long1 = Long.parseLong(s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        String s2 = "" + long1;
        if (long1 > 100000000L) {
            final long n = 10000000L;
            final StringBuilder sb = new StringBuilder();
            sb.append(Math.floor(long1 / (double)n) / 10.0);
            sb.append("亿");
            s2 = sb.toString();
        }
        else if (long1 > 10000L) {
            final long n2 = 1000L;
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(Math.floor(long1 / (double)n2) / 10.0);
            sb2.append("万");
            s2 = sb2.toString();
        }
        return s2;
    }
    
    /**
     * starttime is read as seconds since the epoch and formatted as month-day in the device's
     * default time zone; an empty string signals failure, which bindItem uses to hide the date.
     */
    private String formatDate(final String s) {
        String format;
        try {
            format = new SimpleDateFormat("MM-dd").format(new Date(1000L * Long.parseLong(s)));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return format;
    }
    
    /**
     * Builds a one-item MV for playback with "/推荐" as its source path. Type 4 takes the uploader
     * name and user id, other types the singer name; the name is "videoname(remark)" when a remark
     * exists. A failure while reading extras keeps the fields set so far, and the cover URL is set
     * regardless.
     */
    private MV toMv(final FanxingBlockParams fanxingBlockParams) {
        final MV mv2 = new MV("/推荐");
        mv2.setMvHash((String)fanxingBlockParams.getExtras().get("mvhash"));
        try {
            if (fanxingBlockParams.getBlockType() == 4) {
                mv2.setSingerName((String)fanxingBlockParams.getExtras().get("username"));
                try {
                    mv2.setUserId(Long.valueOf((String)fanxingBlockParams.getExtras().get("userid")));
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                mv2.setSingerName((String)fanxingBlockParams.getExtras().get("singername"));
            }
            String s = (String)fanxingBlockParams.getExtras().get("videoname");
            final Object value2 = fanxingBlockParams.getExtras().get("remark");
            if (value2 != null && value2 instanceof String) {
                final String string = value2.toString();
                if (!TextUtils.isEmpty((CharSequence)string)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(s);
                    sb.append("(");
                    sb.append(string);
                    sb.append(")");
                    s = sb.toString();
                }
            }
            mv2.setMvName(s);
        }
        catch (Exception ex2) {}
        mv2.setCoverUrl(fanxingBlockParams.getBlockKey());
        return mv2;
    }
    
    /**
     * Every numeric extra is parsed strictly, so a missing or malformed concertid, concerttype,
     * roomid, starttime, vipswitch, starnum or livetype throws to the caller; starttime is
     * converted from seconds to milliseconds.
     */
    private KugouLiveConcert toConcert(final FanxingBlockParams fanxingBlockParams) {
        final KugouLiveConcert kugouLiveConcert = new KugouLiveConcert();
        kugouLiveConcert.concertId = Long.parseLong((String)fanxingBlockParams.getExtras().get("concertid"));
        kugouLiveConcert.concertType = Integer.parseInt((String)fanxingBlockParams.getExtras().get("concerttype"));
        kugouLiveConcert.roomId = Long.parseLong((String)fanxingBlockParams.getExtras().get("roomid"));
        kugouLiveConcert.startTime = Long.parseLong((String)fanxingBlockParams.getExtras().get("starttime")) * 1000L;
        kugouLiveConcert.summaryContent = (String)fanxingBlockParams.getExtras().get("summary");
        kugouLiveConcert.vipSwitch = Integer.parseInt((String)fanxingBlockParams.getExtras().get("vipswitch"));
        kugouLiveConcert.starNum = Long.parseLong((String)fanxingBlockParams.getExtras().get("starnum"));
        kugouLiveConcert.title = fanxingBlockParams.getBlockName();
        kugouLiveConcert.coverImg = fanxingBlockParams.getBlockKey();
        kugouLiveConcert.liveType = Integer.parseInt((String)fanxingBlockParams.getExtras().get("livetype"));
        return kugouLiveConcert;
    }
    
    /**
     * Declared here but assigned in the constructor and read by the click traces.
     */
    private String kugouId;
    
    /**
     * Opens the concert page in the in-app web view, passing the block name alongside a URL built
     * from the configured base plus the concert id and the current user's kugou id. For concert 42
     * the URL ends in "?concertId=42&kugouId=" followed by that id.
     */
    private void openWebConcert(final long n, final String str) {
        final StringBuilder sb = new StringBuilder();
        sb.append(ConfigManager2.getInstance().getString(FanxingConfigKeys.KUGOU_LIVE_CONCERT_URL));
        sb.append("?concertId=");
        sb.append(n);
        sb.append("&kugouId=");
        sb.append(GlobalUserManager.getKugouId());
        final String string = sb.toString();
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("");
        sb2.append(str);
        KugouWebUtils.startWebActivity(this.context, sb2.toString(), string);
        ViewUtils.setFlagDelayed("mv_live_fx", true, 700L);
    }
    
    /**
     * The review player class is resolved by name at run time, and the concert travels as a
     * Serializable extra under "kugouliveReviewEntity". If the lookup or the start fails, the
     * stack trace is printed and the FM module loader is reset.
     */
    private void openReviewActivity(final KugouLiveConcert kugouLiveConcert) {
        try {
            final Class<?> forName = Class.forName("com.zaltatro.fanxing_v2.modules.kugoulive.review.KugouliveReviewPlayActivity");
            final Intent intent = new Intent((Context)this.context, (Class)forName);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("kugouliveReviewEntity", kugouLiveConcert);
            intent.putExtras(bundle);
            this.context.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            FmModuleLoader.getInstance(this.context).reset();
        }
    }
    
    // Each row holds two items
    @Override
    public int getCount() {
        // Rounds up: five entries give two full rows plus one with a single cell, 5 / 2 + 5 % 2 =
        // 3.
        if (this.dataList != null && this.dataList.size() > 0) {
            return this.dataList.size() / 2 + this.dataList.size() % 2;
        }
        return 0;
    }
    
    /**
     * Collects exposure records for live-room cells currently on screen. Child index i of the
     * ListView matches position firstVisible + i, and rows whose tag is not a ViewHolder2 array,
     * such as the refresh row, are skipped. Each exposed type-2 cell with a room id yields that
     * room id, its fxid (0 when absent) and its flat index. Returns null when the list view is
     * missing or nothing is visible.
     */
    public List<ExposureStats.ExposureItem> getVisibleItems(final ListView listView) {
        if (listView == null) {
            return null;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        if (firstVisiblePosition <= 0) {
            firstVisiblePosition = 0;
        }
        if (firstVisiblePosition > lastVisiblePosition) {
            return null;
        }
        final List<ExposureStats.ExposureItem> list = new ArrayList<ExposureStats.ExposureItem>();
        final StringBuilder sb = new StringBuilder();
        sb.append("getVisibleIds: ");
        sb.append(firstVisiblePosition);
        sb.append(",end:");
        sb.append(lastVisiblePosition);
        Logger2.debug("KanAll", sb.toString());
        for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; ++i) {
            final View child = listView.getChildAt(i);
            if (child != null) {
                final Object tag = child.getTag();
                if (tag != null && tag instanceof ViewHolder2[]) {
                    final ViewHolder2[] array = (ViewHolder2[])tag;
                    for (int length = array.length, j = 0; j < length; ++j) {
                        final ViewHolder2 viewHolder2 = array[j];
                        if (viewHolder2.itemView != null && viewHolder2.itemView.getTag() != null && viewHolder2.itemView.getVisibility() == View.VISIBLE) {
                            final FanxingBlockParams fanxingBlockParams = (FanxingBlockParams)viewHolder2.itemView.getTag();
                            if (fanxingBlockParams.getBlockType() == 2 && ExposureStats.isViewExposed(viewHolder2.itemView, true, true, 0)) {
                                final String s = (String)fanxingBlockParams.getExtras().get("roomid");
                                final String s2 = (String)fanxingBlockParams.getExtras().get("fxid");
                                long longValue;
                                if (s2 != null) {
                                    longValue = Long.valueOf(s2);
                                }
                                else {
                                    longValue = 0L;
                                }
                                if (!TextUtils.isEmpty((CharSequence)s)) {
                                    // Integer.valueOf throws for a room id that is non-numeric or
                                    // outside int range, and nothing here catches it.
                                    list.add(new ExposureStats.ExposureItem(Integer.valueOf(s), "", longValue, viewHolder2.position));
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType, so that ListView keeps refresh
        // rows and content rows in separate recycling pools.
        return 2;
    }
    
    /**
     * Holds the flat index of the cell at bind time; the clicked entry itself is read from the
     * view's tag.
     */
    private class ItemClickListener implements View.OnClickListener
    {
        private int position;
        
        public ItemClickListener(final int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(final View view) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(FanxingRecommendAdapter.this.context, EasyTraceIds.KAN_ALL_ITEM_CLICK));
            final FanxingBlockParams fanxingBlockParams = (FanxingBlockParams)view.getTag();
            // Videos play as a single-item queue; the last argument tells a short video (11) from
            // a regular MV (10).
            if (fanxingBlockParams.getBlockType() == 1 || fanxingBlockParams.getBlockType() == 4) {
                final MV mv = FanxingRecommendAdapter.this.toMv(fanxingBlockParams);
                if (mv != null) {
                    if (fanxingBlockParams.getBlockType() == 4) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(FanxingRecommendAdapter.this.context, EasyTraceIds.KAN_ALL_SHORT_VIDEO_CLICK).setSource("/推荐").setFs(FanxingRecommendAdapter.this.kugouId));
                    }
                    else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(FanxingRecommendAdapter.this.context, EasyTraceIds.KAN_ALL_MV_CLICK).setSource("/推荐").setFs(FanxingRecommendAdapter.this.kugouId));
                    }
                    mv.setPlaySourcePath(mv.getSourcePath());
                    final ArrayList<MV> list = new ArrayList<MV>(0);
                    list.add(mv);
                    new MvPlaybackHelper(FanxingRecommendAdapter.this.fragment).playMvListWithQueue(list, mv.getPlaySourcePath(), 0, "", (fanxingBlockParams.getBlockType() == 4) ? 11 : 10);
                    // Marks the host page for refresh when it is a KanAllFragment.
                    if (FanxingRecommendAdapter.this.fragment != null && FanxingRecommendAdapter.this.fragment instanceof KanAllFragment) {
                        ((KanAllFragment)FanxingRecommendAdapter.this.fragment).needRefresh = true;
                    }
                }
            }
            else if (fanxingBlockParams.getBlockType() == 2) {
                // The events below fire on every room tap; the two page-specific pairs fire only
                // on the live page or on the recommend page.
                FanxingRecommendAdapter.this.traceId = PageUtil.getPageType();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(FanxingRecommendAdapter.this.context, EasyTraceIds.KAN_ALL_FX_ROOM_CLICK).setSource("/推荐").setFs(FanxingRecommendAdapter.this.kugouId));
                FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_home_fangxing_and_recommend_enter_room", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_recommendtab_enter", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_click_enterroom_from_2", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_recommendtab_insidepage_enter", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_home_fangxing_and_recommend_insidepage_enter_room", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_classification_recommend_zone_enter_room");
                if (PageUtil.isLivePage()) {
                    FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_recommendtab_livetabdef_enter", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                    FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fanxing_fx_home_fangxing_and_recommend_enter_room", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                }
                else if (PageUtil.isRecommendPage()) {
                    FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_recommendtab_recomtabdef_enter", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                    FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "recommend_fx_home_fangxing_and_recommend_enter_room", (String)null, FanxingRecommendAdapter.this.traceId, (String)null);
                }
                final int position = this.position;
                final String value = (String)fanxingBlockParams.getExtras().get("fxid");
                long n;
                if (value == null) {
                    n = 0L;
                }
                else {
                    // fxid is parsed as an int, so a value beyond int range throws; the per-user
                    // enter event with position, anchor and room is sent only for a positive id.
                    n = Integer.valueOf(value);
                }
                final String rid = (String)fanxingBlockParams.getExtras().get("roomid");
                if (n > 0L) {
                    final Map<String, String> hashMap = new HashMap<String, String>();
                    final StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(position);
                    hashMap.put("p1", sb.toString());
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("");
                    sb2.append(n);
                    hashMap.put("aid", sb2.toString());
                    hashMap.put("rid", rid);
                    FanxingStatistics.onEvent(FanxingRecommendAdapter.this.context, "fx_recommend_tab_user_enter_room", (String)null, hashMap);
                }
                // setTabType changes the shared static Source.KAN_MAIN_REC value, so every later
                // use of it sees tab type 11.
                final Source kan_MAIN_REC = Source.KAN_MAIN_REC;
                kan_MAIN_REC.setTabType(11);
                // An ismobilelive value of "0" means a PC room and any other value a mobile one;
                // the marker is built now and handed over once the media module has loaded.
                final EnterParams.Marker marker = new EnterParams.RoomParams().setKugouId(Long.parseLong((String)fanxingBlockParams.getExtras().get("kugouid"))).setRoomId((String)fanxingBlockParams.getExtras().get("roomid")).setLiveStatus(((String)fanxingBlockParams.getExtras().get("ismobilelive")).equals("0") ? LiveRoomType.PC : LiveRoomType.MOBILE).setListLocation(position).setSource(kan_MAIN_REC);
                // The room is entered only after the module arrives, and load errors go to
                // SimpleErrorAction1.
                MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        enterRoom((IFanxingMediaModule)o);
                    }

                    public void enterRoom(IFanxingMediaModule iMediaModule) {
                        iMediaModule.enterLiveRoom(FanxingRecommendAdapter.this.context, marker);
                        ExposureStats.onEventLiveStarShow("fx_classification_recommend_zone_user_exposure");
                    }
                }, new SimpleErrorAction1());
            }
            else if (fanxingBlockParams.getBlockType() == 3) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(FanxingRecommendAdapter.this.context, EasyTraceIds.KAN_ALL_CONCERT_CLICK).setSource("/推荐").setFs(FanxingRecommendAdapter.this.kugouId));
                try {
                    // Block id 8 opens the web concert page, 5 the native concert screen, and any
                    // other id the review player; parsing errors from the extras are printed, and
                    // the tap then does nothing more.
                    if (fanxingBlockParams.getBlockId() == 8) {
                        FanxingRecommendAdapter.this.openWebConcert(Long.parseLong((String)fanxingBlockParams.getExtras().get("concertid")), fanxingBlockParams.getBlockName());
                    }
                    else if (fanxingBlockParams.getBlockId() == 5) {
                        ConcertNavigator.openConcert(FanxingRecommendAdapter.this.context, FanxingRecommendAdapter.this.toConcert(fanxingBlockParams), 0);
                    }
                    else {
                        FanxingRecommendAdapter.this.openReviewActivity(FanxingRecommendAdapter.this.toConcert(fanxingBlockParams));
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Holds the views of one half-row, looked up once per inflated cell; position is the flat data
     * index of the entry last bound.
     */
    class ViewHolder2
    {
        public RelativeLayout childContainer;
        public SelectableRoundedImageView cover;
        private LinearLayout contentLayout;
        public RelativeLayout imageContainer;
        public View itemView;
        public ImageView activityImage;
        public int position;
        public TextView recText;
        public RelativeLayout singerContainer;
        public ImageView tagImage;
        public TextView titleView;
        public ImageView iconView;
        public TextView playView;
        public ImageView playCountIcon;
        public TextView singerView;
        public SkinRectLinearLayout borderLayout;
        
        public ViewHolder2(final View itemView) {
            this.itemView = itemView;
            this.imageContainer = (RelativeLayout)itemView.findViewById(R.id.rl_img);
            this.singerContainer = (RelativeLayout)itemView.findViewById(R.id.rl_singer);
            this.titleView = (TextView)itemView.findViewById(androidx.media.R.id.title);
            this.recText = (TextView)itemView.findViewById(R.id.fx_rectext);
            this.playView = (TextView)itemView.findViewById(R.id.tv_play);
            this.singerView = (TextView)itemView.findViewById(R.id.tv_singer);
            this.cover = (SelectableRoundedImageView)itemView.findViewById(R.id.img);
            this.tagImage = (ImageView)itemView.findViewById(R.id.tag);
            this.activityImage = (ImageView)itemView.findViewById(R.id.fx_act);
            this.iconView = (ImageView)itemView.findViewById(androidx.media.R.id.icon);
            this.childContainer = (RelativeLayout)itemView.findViewById(R.id.rl_child);
            this.playCountIcon = (ImageView)itemView.findViewById(R.id.ssbtn_playcount);
            this.borderLayout = (SkinRectLinearLayout)itemView.findViewById(R.id.srkkBorder);
            this.contentLayout = (LinearLayout)itemView.findViewById(R.id.itemKanAllItemLL);
        }
    }
    
    /**
     * Implemented by the host to reload data when the refresh row's button is tapped.
     */
    public interface OnRetryListener
    {
        void onRetry();
    }
}
