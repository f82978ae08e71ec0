/*
 * Builds the rows of a recommendation list: each FanxingCategory becomes one row with a title, a
 * "more" link, a next-batch button and up to four content cards, two cards per line. getView
 * reuses row views through SectionViewHolder, and bindContent fills each card according to its
 * tag's sort order: 1 and 4 are videos, 2 is a live room, and any other value is a live or concert
 * entry. The click listeners read back the tag info or row position that binding stored on the
 * views, then route to video playback, live room entry, concert pages or section pages, logging
 * trace events tagged with statFs. collectVisibleRooms reads the same view tags to report which
 * live room cards are on screen.
 */
package com.zaltatro.android.app.fanxing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.entity.FanxingTagInfo;
import com.zaltatro.android.app.fanxing.navigation.FanxingNavigator;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.main.protocol.KugouLiveConcert;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.util.ConcertNavigator;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * 推荐页各分类的列表适配器
 */
public class KanRecAdapter extends AbstractKGAdapter<FanxingCategory> {

    private Context context;
    /**
     * Zero means the card sizes, gaps and animation have not been computed yet; initSizes fills
     * them on its first call and skips the work after that.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * One shared params object is applied to every card's image container, so all cards get the
     * same width and height.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private int gap2dp;
    private int gap3dp;
    private int gap4dp;
    private int gap5dp;
    private int gap7dp;
    private DelegateFragment fragment;
    /**
     * The spinner animation for the next-batch control is created lazily by initSizes, so it is
     * null until some row with tags has been bound.
     */
    private RotateAnimation loadingAnimation;

    /**
     * The home tab value read once at construction and attached as the fs field to every trace
     * task this adapter sends.
     */
    private String statFs;

    public KanRecAdapter(DelegateFragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        // The value is read only here, so a change to the preference after the adapter is built is
        // not seen by later clicks.
        statFs = CommonSettingPrefs.getInstance().getKanHomeDefTab();
    }

    private void initSizes() {
        // Needs a Context with a screen size, which is why it runs on first bind rather than in
        // the constructor.
        if (itemWidth == 0 || itemHeight == 0) {
            // 一行有两个item
            itemWidth = (DisplayUtils.getScreenSize(context)[0] - DisplayUtils.dip2px(context, 2.0f)) / 2;
            // Height is five eighths of the width. Example: a 1080 px wide screen at density 3
            // gives 2 dp = 6 px, so width = (1080 - 6) / 2 = 537 and height = 537 * 5 / 8 = 335 in
            // integer math.
            itemHeight = itemWidth * 5 / 8;
            itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            gap2dp = DeviceUtils.dpToPx(context, 2.0f);
            gap3dp = DeviceUtils.dpToPx(context, 3.0f);
            gap4dp = DeviceUtils.dpToPx(context, 4.0f);
            gap5dp = DeviceUtils.dpToPx(context, 5.0f);
            gap7dp = DeviceUtils.dpToPx(context, 7.0f);
            // Rotates a full turn about the view's own centre, taking 500 ms per turn and
            // repeating forever at constant speed, so it works as a spinner.
            loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(500);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            LinearInterpolator lir = new LinearInterpolator();
            loadingAnimation.setInterpolator(lir);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder;
        // Standard view recycling: a new row is inflated only when no old row is offered;
        // otherwise its cached holder is reused, so every field set below must be reset on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_kan_rec_item, null);
            holder = new SectionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }
        FanxingCategory category = getItem(position);
        holder.titleText.setText(category.getName());
        // Runs before the animation step below, because bindContent is what calls initSizes and
        // creates loadingAnimation.
        bindContent(holder, position);
        // The row position is stored on the more control so sectionClickListener can look the
        // category up again in the current data list.
        holder.moreLayout.setTag(position);
        holder.moreLayout.setOnClickListener(sectionClickListener);
        // The whole category object is stored on the next button, and cardClickListener reads it
        // back from the view tag.
        holder.nextButton.setTag(category);
        holder.moreButton.setText(category.getTitle());
        holder.nextButton.setOnClickListener(cardClickListener);
        holder.headView.setPosition(position);
        // The expanded flag of the category decides whether the refresh control spins; clearing
        // the animation in the other case stops a spinner left over from a recycled row.
        if (category.expanded) {
            holder.nextRefreshLayout.startAnimation(loadingAnimation);
        } else {
            holder.nextRefreshLayout.clearAnimation();
        }
        return convertView;
    }

    private void bindContent(SectionViewHolder holder, int position) {
        FanxingCategory category = getItem(position);
        List<FanxingTagInfo> tags = category.getTags();
        // At most four tags are shown. Example: with 6 tags, count is 4; with 2 tags, slots 2 and
        // 3 are hidden by the loop below.
        int count = tags == null ? 0 : tags.size();
        if (count > 4)
            count = 4;
        for (int i = count; i < 4; i++) {
            // INVISIBLE keeps the empty slot's space, so the grid does not shift. Clearing the tag
            // makes the click listener and collectVisibleRooms treat the slot as empty.
            holder.items[i].itemView.setVisibility(View.INVISIBLE);
            holder.items[i].itemView.setTag(null);
        }
        // With no tag list all four slots are already hidden, so the method returns before
        // computing sizes.
        if (tags == null)
            return;
        initSizes();
        for (int i = 0; i < count; i++) {
            holder.items[i].itemView.setVisibility(View.VISIBLE);
            holder.items[i].titleText.setText(tags.get(i).getName());
            holder.items[i].imageContainer.setLayoutParams(itemLayoutParams);
            // Asks DisplayUtils for a sized variant of the icon URL. Glide then loads it at the
            // card size and falls back to the default image on error.
            String imageUrl = DisplayUtils.getSizedImageUrl(context, tags.get(i).getIconUrl(),
                    2, false);
            Glide.with(fragment).load(imageUrl).override(itemWidth, itemHeight)
                    .error(R.drawable.kg_kan_all_default_img).fitCenter()
                    .into(holder.items[i].coverImage);
            // The tag's weight is overwritten with its category id on every bind; the check at the
            // end of this loop then shows the corner tag image only for cards in category 4.
            tags.get(i).weight = getItem(position).getCategoryId();
            // These three visibilities are reset for every card, because the branches below turn
            // some of them on and recycled slots may keep an older state.
            holder.items[i].playCountIcon.setVisibility(View.GONE);
            holder.items[i].playCountText.setVisibility(View.VISIBLE);
            holder.items[i].activityImage.setVisibility(View.GONE);
            holder.items[i].itemView.setTag(tags.get(i));
            holder.items[i].itemView.setOnClickListener(contentClickListener);
            // These are the live layout params objects, so changing their rules and margins in
            // place changes the layout. Both branches below set the same rules and margins, so a
            // slot that switches type on reuse gets a consistent layout.
            LinearLayout.LayoutParams childLp = (LinearLayout.LayoutParams) holder.items[i].childContainer.getLayoutParams();
            RelativeLayout.LayoutParams playCountLp = (RelativeLayout.LayoutParams) holder.items[i].playCountText.getLayoutParams();
            RelativeLayout.LayoutParams singerLp = (RelativeLayout.LayoutParams) holder.items[i].singerText.getLayoutParams();
            // Sort order 2 is a live room card: a one-line title, a fans count with a person
            // suffix, an optional now-singing or now-playing line, and an optional activity badge.
            if (tags.get(i).getSortOrder() == 2)// 房星
            {
                holder.items[i].tagImage.setImageResource(R.drawable.kg_kan_all_tag_fx);
                holder.items[i].titleText.setSingleLine(true);
                holder.items[i].titleText.setLines(1);
                holder.items[i].personCountText.setVisibility(View.GONE);
                // The fans extra is formatted by formatPopularity, so a missing or non-numeric
                // value shows as 0.
                holder.items[i].playCountText.setText(formatPopularity((String) tags.get(i).getExtras().get(
                        "fans")) + "人");
                String songName = (String) tags.get(i).getExtras().get("songname");
                String issing = (String) tags.get(i).getExtras().get("issing");
                if (!TextUtils.isEmpty(songName)) {
                    holder.items[i].singerText.setVisibility(View.VISIBLE);
                    // The issing extra equal to "1" picks the singing prefix; any other value,
                    // including null, picks the playing prefix.
                    holder.items[i].singerText.setText(("1".equals(issing) ? "在唱:" : "在播:") + songName);
                    childLp.bottomMargin = gap2dp;
                } else {
                    holder.items[i].singerText.setVisibility(View.GONE);
                    childLp.bottomMargin = gap2dp;
                }
                String activityImgUrl = (String) tags.get(i).getExtras().get("activitypic");
                // The badge is shown only when an activity image URL exists; otherwise it stays
                // GONE from the reset above.
                if (!TextUtils.isEmpty(activityImgUrl)) {
                    holder.items[i].activityImage.setVisibility(View.VISIBLE);
                    Glide.with(fragment).load(activityImgUrl).into(holder.items[i].activityImage);
                }
                // Passing 0 to addRule removes that rule, so the singer line no longer sits left
                // of the icon or at the bottom, and the count line moves below the singer line.
                singerLp.addRule(RelativeLayout.LEFT_OF, 0);
                singerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                singerLp.rightMargin = gap7dp;
                playCountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                playCountLp.addRule(RelativeLayout.BELOW, R.id.tv_singer);
                playCountLp.topMargin = gap2dp;
                playCountLp.leftMargin = 0;
            } else {
                holder.items[i].iconImage.setVisibility(View.VISIBLE);
                holder.items[i].titleText.setSingleLine(false);
                holder.items[i].titleText.setMaxLines(2);
                holder.items[i].singerText.setVisibility(View.VISIBLE);
                // A value of -1 is RelativeLayout.TRUE, so these calls turn on the parent-bottom
                // and parent-right anchors that the live room branch removes.
                singerLp.addRule(RelativeLayout.LEFT_OF, androidx.media.R.id.icon);
                singerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                playCountLp.addRule(RelativeLayout.BELOW, 0);
                playCountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                playCountLp.topMargin = 0;
                playCountLp.leftMargin = gap5dp;
                childLp.bottomMargin = gap4dp;

                holder.items[i].personCountText.setVisibility(View.GONE);
                holder.items[i].singerContainer.setVisibility(View.VISIBLE);
                // Sort orders 1 and 4 are both video cards. Order 4 only swaps the corner tag for
                // the short-video drawable, and the singer line shows the formatted play count.
                if (tags.get(i).getSortOrder() == 1 || tags.get(i).getSortOrder() == 4)// mv
                {
                    holder.items[i].tagImage.setImageResource(R.drawable.kg_kan_all_tag_mv);
                    if (tags.get(i).getSortOrder() == 4) {
                        holder.items[i].tagImage.setImageResource(R.drawable.kg_kan_all_tag_short_mv);
                    }
                    holder.items[i].playCountIcon.setVisibility(View.VISIBLE);
                    holder.items[i].playCountIcon.setImageResource(R.drawable.kg_kan_all_playcount);
                    holder.items[i].singerText.setText(formatCount((String) tags.get(i).getExtras().get(
                            "playcount")));
                    holder.items[i].iconImage.setImageResource(R.drawable.kan_ic_comment_count);
                    // On video cards the count text shows the tag name rather than a number.
                    holder.items[i].playCountText.setText(tags.get(i).getTagName());
                } else {
                    // Any other sort order is shown as a live entry with the singer name. A
                    // livestatus of "1" shows the start date instead of the popularity figure.
                    holder.items[i].tagImage.setImageResource(R.drawable.kg_kan_all_tag_live);
                    holder.items[i].singerText.setText((CharSequence) tags.get(i).getExtras().get("singername"));
                    if ("1".equals(tags.get(i).getExtras().get("livestatus"))) {// 预告
                        holder.items[i].iconImage.setImageResource(R.drawable.kg_kan_all_playtime);
                        String timeStr = formatStartTime((String) tags.get(i).getExtras().get("starttime"));
                        // formatStartTime returns an empty string when the start time cannot be
                        // parsed. In that case both the date text and its icon are hidden rather
                        // than showing a blank.
                        if (TextUtils.isEmpty(timeStr)) {
                            holder.items[i].playCountText.setVisibility(View.INVISIBLE);
                            holder.items[i].iconImage.setVisibility(View.GONE);
                        } else {
                            holder.items[i].playCountText.setText(timeStr);
                        }
                    } else {
                        holder.items[i].iconImage.setImageResource(R.drawable.kg_kan_all_person);
                        holder.items[i].playCountText.setText(formatPopularity((String) tags.get(i).getExtras().get(
                                "popularity")));
                    }
                }
            }
            // The weight was set to the category id above, so the tag image depends on the section
            // and not on the card's own sort order.
            if (tags.get(i).weight == 4) {
                holder.items[i].tagImage.setVisibility(View.VISIBLE);
            } else {
                holder.items[i].tagImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 格式化播放量的显示
     */
    public static String formatCount(String playCountString) {
        // Parses a play count string and shortens it for display. A parse failure, including null,
        // leaves the default "0"; a zero count returns the new-release label; a value under 10000
        // is returned as plain digits.
        long playCount;
        String result = "0";
        try {
            playCount = Long.parseLong(playCountString);
            result = playCount + "";
            if (playCount >= 100000000) {
                // Rounds to one decimal place of a hundred million. Example: 123456789 /
                // 10000000.0 = 12.35, which rounds to 12, then 12 / 10.0 gives 1.2 and the result
                // "1.2亿".
                result = (Math.round(playCount / 10000000.0) / 10.0) + "亿";
            } else if (playCount >= 10000) {
                // Rounds to one decimal place of ten thousand. Example: 15000 / 1000.0 = 15, which
                // rounds to 15 and gives "1.5万".
                double showCount = Math.round(playCount / 1000.0) / 10.0;
                // Rounding can push a value just under a hundred million up to 10000 of ten
                // thousand. Example: 99999999 gives 100000, then 10000.0, so the else branch
                // prints floor(10000 / 1000.0) / 10.0, which is "1.0亿".
                if (showCount < 10000) {
                    result = showCount + "万";
                } else {
                    result = (Math.floor(showCount / 1000.0) / 10.0) + "亿";
                }
            } else if (playCount == 0) {
                result = "最新上架";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Caches one row's views. The four card holders map in order to ll_content1 through
     * ll_content4, and bindContent depends on exactly four slots.
     */
    class SectionViewHolder {
        public ItemViewHolder[] items;
        public TextView titleText;
        public View nextButton;
        public View nextRefreshLayout;
        public TextView nextRefreshText;
        public TextView moreButton;
        public View moreLayout;
        public KanRecHeadView headView;

        public SectionViewHolder(View root) {
            items = new ItemViewHolder[4];
            items[0] = new ItemViewHolder(root.findViewById(R.id.ll_content1));
            items[1] = new ItemViewHolder(root.findViewById(R.id.ll_content2));
            items[2] = new ItemViewHolder(root.findViewById(R.id.ll_content3));
            items[3] = new ItemViewHolder(root.findViewById(R.id.ll_content4));
            headView = (KanRecHeadView) root.findViewById(R.id.iv_color);
            titleText = (TextView) root.findViewById(R.id.tv_type_title);
            nextButton = root.findViewById(R.id.btn_next);
            nextRefreshLayout = root.findViewById(R.id.next_refresh);
            moreButton = (TextView) root.findViewById(R.id.btn_more);
            moreLayout = root.findViewById(R.id.v_more);
            nextRefreshText = (TextView) root.findViewById(R.id.tv_next_refresh);
        }
    }

    /**
     * Caches the child views of one content card; itemView is the card root that carries the
     * FanxingTagInfo tag and the click listener.
     */
    class ItemViewHolder {
        public TextView titleText;
        public TextView personCountText;
        public TextView singerText;
        public TextView playCountText;
        public SelectableRoundedImageView coverImage;
        public RelativeLayout imageContainer;
        public RelativeLayout singerContainer;
        public RelativeLayout childContainer;
        public ImageView tagImage;
        public ImageView iconImage;
        public ImageView playCountIcon;
        public ImageView activityImage;
        public View itemView;

        public ItemViewHolder(View root) {
            itemView = root;
            imageContainer = (RelativeLayout) root.findViewById(R.id.rl_img);
            singerContainer = (RelativeLayout) root.findViewById(R.id.rl_singer);
            titleText = (TextView) root.findViewById(androidx.media.R.id.title);
            personCountText = (TextView) root.findViewById(R.id.tv_person);
            playCountText = (TextView) root.findViewById(R.id.tv_play);
            singerText = (TextView) root.findViewById(R.id.tv_singer);
            coverImage = (SelectableRoundedImageView) root.findViewById(R.id.img);
            tagImage = (ImageView) root.findViewById(R.id.tag);
            activityImage = (ImageView) root.findViewById(R.id.fx_act);
            iconImage = (ImageView) root.findViewById(androidx.media.R.id.icon);
            childContainer = (RelativeLayout) root.findViewById(R.id.rl_child);
            playCountIcon = (ImageView) root.findViewById(R.id.ssbtn_playcount);
        }
    }

    /**
     * Rebuilt from the current page type on each live room click and passed as the refer value of
     * every statistics event for that click.
     */
    private String referId;
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only cards bound with a tag have this listener, and binding sets the tag at the same
            // time, so the tag is present for clicks on visible cards.
            FanxingTagInfo two = (FanxingTagInfo) v.getTag();
            if (two.getSortOrder() == 1 || two.getSortOrder() == 4) {
                MV mv = buildMv(two);
                if (mv != null) {
                    if (two.getSortOrder() == 4) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_SHORT_VIDEO_CLICK)
                                .setSource("推荐/" + two.getLabel()).setFs(statFs));
                    } else {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_MV_CLICK)
                                .setSource("推荐/" + two.getLabel()).setFs(statFs));
                    }
                    // The video is played as a one-item queue from index 0. The last argument is
                    // 11 for short videos (sort order 4) and 10 for other videos.
                    mv.setSourcePath(mv.getSource());
                    ArrayList<MV> queue = new ArrayList<MV>(0);
                    queue.add(mv);
                    MvPlaybackHelper playback = new MvPlaybackHelper(fragment);
                    playback.playMvListWithQueue(queue, mv.getSourcePath(), 0, "", (two.getSortOrder() == 4 ? 11 : 10));
                    // Flags the recommendation fragment to refresh when it resumes after playback;
                    // other fragment types are left alone.
                    if (fragment != null && (fragment instanceof KanRecFragment)) {
                        ((KanRecFragment) fragment).needRefreshOnResume = true;
                    }
                }
                // Video clicks end here, so the live and concert branches below handle only the
                // other sort orders.
                return;
            }
            if (two.getSortOrder() == 2)// 房星
            {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_FANXING_ROOM_CLICK)
                        .setSource("推荐/" + two.getLabel()).setFs(statFs));
                referId = PageUtil.getPageType();
                FanxingStatistics.onEventWithRefer(context, "fx_home_fangxing_and_recommend_enter_room", null, referId, null);
                FanxingStatistics.onEventWithRefer(context, "fx_recommendtab_enter", null, referId, null);
                FanxingStatistics.onEventWithRefer(context, "fx_click_enterroom_from_2", null, referId, null);
                FanxingStatistics.onEventWithRefer(context, "fx_recommendtab_insidepage_enter", null, referId, null);
                FanxingStatistics.onEventWithRefer(context, "fx_home_fangxing_and_recommend_insidepage_enter_room", null, referId, null);
                // Besides the common events, one of two extra event pairs is sent, depending on
                // whether the current page is the live page or the recommendation page.
                if (PageUtil.isLivePage()) {
                    FanxingStatistics.onEventWithRefer(context, "fx_recommendtab_livetabdef_enter", null, referId, null);
                    FanxingStatistics.onEventWithRefer(context, "fanxing_fx_home_fangxing_and_recommend_enter_room", null, referId, null);
                } else if (PageUtil.isRecommendPage()) {
                    FanxingStatistics.onEventWithRefer(context, "fx_recommendtab_recomtabdef_enter", null, referId, null);
                    FanxingStatistics.onEventWithRefer(context, "recommend_fx_home_fangxing_and_recommend_enter_room", null, referId, null);
                }
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_classification_recommend_zone_enter_room");
                final Source source = Source.KAN_MAIN_REC;
                // The tab type is set to 11 on the shared Source constant just before building the
                // room parameters.
                source.setTabType(11);
                final EnterParams.Marker params;
                try {
                    // A kugouid that is missing or not numeric throws NumberFormatException, and
                    // the click is abandoned before any room entry is tried. An ismobilelive of
                    // "0" selects a PC room; anything else selects a mobile room.
                    params = new EnterParams.RoomParams()
                            .setKugouId(Long.parseLong((String) two.getExtras().get("kugouid")))
                            .setRoomId((String) two.getExtras().get("roomid"))
                            .setSource(source).setLiveStatus("0".equals(two.getExtras().get("ismobilelive")) ? LiveRoomType.PC
                                    : LiveRoomType.MOBILE);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                // The media module is obtained asynchronously. Room entry and the exposure event
                // happen only when it arrives, and errors go to SimpleErrorAction1.
                MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
                    @Override
                    public void call(IFanxingMediaModule iFanxingMediaModule) {
                        enterRoom(iFanxingMediaModule);
                    }

                    private void enterRoom(IFanxingMediaModule iFanxingMediaModule) {
                        iFanxingMediaModule.enterLiveRoom(context, params);
                        ExposureStats.onEventLiveStarShow("fx_classification_recommend_zone_user_exposure");
                    }
                }, new SimpleErrorAction1());

            } else if (two.getSortOrder() == 3) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_CONCERT_CLICK)
                        .setSource("推荐/" + two.getLabel()).setFs(statFs));
                try {
                    // Concert routing by livestatus: "1" opens the web preview page, "0" opens the
                    // live concert, and any other value opens the review player. A missing status
                    // or any failed number parse is caught below, leaving only the trace event.
                    if (((String) two.getExtras().get("livestatus")).equals("1"))// 超级现场预告
                    {
                        openWebConcert(
                                Long.parseLong((String) two.getExtras().get("concertid")),
                                two.getName());
                    } else if (((String) two.getExtras().get("livestatus")).equals("0")) {
                        ConcertNavigator.openConcert(context, buildConcert(two), 0);
                    } else {
                        openReviewPlayer(buildConcert(two));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    };

    private void openWebConcert(long concertId, String title) {
        // The page URL is the configured concert base address with concertId and kugouId added as
        // query parameters.
        String url = ConfigManager2.getInstance().getString(
                FanxingConfigKeys.CONCERT_WEB_URL) + "?concertId=" + concertId
                + "&kugouId=" + GlobalUserManager.getKugouId();
        KugouWebUtils.startWebActivity(context, "" + title, url);
        ViewUtils.setFlagDelayed("mv_live_fx", true, 700L);
    }

    private void openReviewPlayer(KugouLiveConcert entity) {
        try {
            // The review activity is looked up by class name at run time. Any failure to load or
            // start it is caught, logged, and followed by a reset of the FmModuleLoader instance.
            Class activityClass = Class.forName("com.zaltatro.fanxing_v2.modules.kugoulive.review.KugouliveReviewPlayActivity");
            Intent intent = new Intent(context, activityClass);
            Bundle bundle = new Bundle();
            bundle.putSerializable("kugouliveReviewEntity", entity);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            FmModuleLoader.getInstance(context).reset();
        }
    }

    private KugouLiveConcert buildConcert(FanxingTagInfo two) {
        // Every numeric extra is parsed with no fallback, so one missing or malformed field throws
        // to the caller, and the click listener catches it.
        KugouLiveConcert entity = new KugouLiveConcert();
        entity.concertId = Long
                .parseLong((String) two.getExtras().get("concertid"));
        entity.concertType = Integer.parseInt((String) two.getExtras().get(
                "concerttype"));
        entity.roomId = Long.parseLong((String) two.getExtras()
                .get("roomid"));
        // The start time extra is in seconds and is multiplied by 1000 to get milliseconds.
        entity.startTime = Long.parseLong((String) two.getExtras().get(
                "starttime")) * 1000;
        entity.summaryContent = (String) two.getExtras().get("summary");
        entity.vipSwitch = Integer.parseInt((String) two.getExtras().get(
                "vipswitch"));
        entity.starNum = Long.parseLong((String) two.getExtras().get(
                "starnum"));
        entity.title = two.getName();
        entity.coverImg = two.getIconUrl();
        entity.liveType = Integer
                .parseInt((String) two.getExtras().get("livetype"));
        return entity;
    }

    private View.OnClickListener sectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<FanxingCategory> list = getDataList();
            if (list == null)
                return;

            // The position comes from the tag set in getView. The checks guard against a data list
            // that is null, or shorter than the list the row was bound from.
            int position = (Integer) v.getTag();
            if (position >= list.size())
                return;
            FanxingCategory category = list.get(position);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_SECTION_MORE_CLICK)
                    .setSource("推荐/" + category.getName()).setFs(statFs));
            // Routes by category id: ids 1 and 2 open an entry page, ids 3 and 5 open a live entry
            // page, id 4 opens the all-content fragment, and id 6 posts a program event on the
            // default EventBus. Other ids only send the trace event.
            switch (category.getCategoryId()) {
                case 1:
                    FanxingNavigator.openEntry(fragment, category);
                    break;
                case 2:
                    FanxingNavigator.openEntry(fragment, category);
                    break;
                case 3:
                    FanxingNavigator.openLiveEntry((AbsBaseFragment) fragment, category);
                    break;
                case 4:
                    fragment.startFragment(KanAllFragment.class, null);
                    break;
                case 5:
                    FanxingNavigator.openLiveEntry((AbsBaseFragment) fragment, category);
                    break;
                case 6:
                    EventBus.getDefault().post(new ProgramEvent("PROGRAM"));
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener cardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FanxingCategory category = (FanxingCategory) v.getTag();
            // Nothing happens without a category tag or a network connection. Otherwise the next
            // batch for this category is requested from the hosting fragment, which must be a
            // KanRecFragment.
            if (category != null && NetworkUtils.ensureNetworkAvailable(context)) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.KAN_REC_NEXT_BATCH_CLICK)
                        .setSource("推荐/" + category.getName()).setFs(statFs));
                ((KanRecFragment) fragment).loadRoomPage(category, false, true);
            }
        }
    };

    private MV buildMv(FanxingTagInfo two) {
        // Builds the playable video from the tag extras. The hash, singer and name are set inside
        // a block whose exceptions are swallowed, while the cover URL is set afterwards in every
        // case.
        MV mv = new MV("推荐");
        mv.setMvHash((String) two.getExtras().get("mvhash"));
        try {
            if (two.getSortOrder() == 2)// 房星
            {
                mv.setSingerName((String) two.getExtras().get("username"));
                try {
                    // A bad user id for a sort order 2 tag is logged and skipped, leaving the rest
                    // of the video fields intact.
                    mv.setUserId(Long.valueOf((String) two.getExtras().get("userid")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                mv.setSingerName((String) two.getExtras().get("singername"));
            }
            String videoName = (String) two.getExtras().get("videoname");
            // A non-empty string remark is added to the name in parentheses. Example: a videoname
            // of "Song" with remark "Live" becomes "Song(Live)"; a remark of any other type is
            // ignored.
            Object tags = two.getExtras().get("remark");
            if (tags != null) {
                if (tags instanceof String) {
                    String tag = tags.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        videoName += "(" + tag + ")";
                    }
                }
            }
            mv.setMvName(videoName);
        } catch (Exception e) {
        }
        mv.setCoverUrl(two.getIconUrl());
        return mv;
    }

    /**
     * 格式化房星开始 时间显示
     * 07-26
     **/
    @SuppressLint("SimpleDateFormat")
    private String formatStartTime(String time) {
        // Treats the input as Unix seconds and formats it as month and day in the device's default
        // time zone. Null or non-numeric input is caught and returns an empty string.
        try {
            Date date = new Date(Long.parseLong(time) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 人气值的显示方式
     */
    private String formatPopularity(String popularity) {
        // Unparseable input, including null, leaves the count at 0, so the result is "0".
        long count = 0;
        try {
            count = Long.parseLong(popularity);
        } catch (Exception e) {

            e.printStackTrace();
        }
        String result = "" + count;
        // Uses strict greater-than with integer division before the floor. Example: 123456789 /
        // 10000000 = 12, then 12 / 10 gives "1.2亿"; 15000 / 1000 = 15 gives "1.5万"; exactly 10000
        // stays "10000".
        if (count > 100000000) {
            result = (Math.floor(count / 10000000) / 10) + "亿";
        } else if (count > 10000) {
            result = (Math.floor(count / 1000) / 10) + "万";
        }
        return result;
    }

    /**
     * Returns null when there is no list view or no visible range. Otherwise it returns a list,
     * possibly empty, of exposure items for the live room cards that ExposureStats reports as
     * visible.
     */
    public List<ExposureStats.ExposureItem> collectVisibleRooms(ListView lv) {
        if (lv == null) {
            return null;
        }
        int fv = lv.getFirstVisiblePosition();
        int lastv = lv.getLastVisiblePosition();
        // The first position is clamped to zero so a negative value cannot widen the loop range.
        if (fv <= 0) {
            fv = 0;
        }
        if (fv > lastv) {
            return null;
        }
        List<ExposureStats.ExposureItem> list = new ArrayList<ExposureStats.ExposureItem>();
        // getChildAt counts from the first visible row, so the loop goes from 0 to lastv - fv.
        // Example: rows 3 to 5 visible means child indices 0, 1 and 2.
        for (int i = 0; i <= (lastv - fv); i++) {
            View v = lv.getChildAt(i);
            if (v == null) {
                continue;
            }
            Object tag = v.getTag();
            // Only rows carrying a SectionViewHolder are checked; children with other tags or no
            // tag are skipped.
            if (tag == null || !(tag instanceof SectionViewHolder)) {
                continue;
            }
            SectionViewHolder holder = (SectionViewHolder) tag;
            if (holder.items == null || holder.items.length <= 0) {
                continue;
            }
            ItemViewHolder[] itemHolders = holder.items;
            for (ItemViewHolder item : itemHolders) {
                // A null tag marks a slot that bindContent left empty, so it is skipped.
                if (item.itemView == null || item.itemView.getTag() == null) {
                    continue;
                }
                FanxingTagInfo two = (FanxingTagInfo) item.itemView.getTag();
                // Only live room cards (sort order 2) that ExposureStats.isViewExposed accepts are
                // counted, and a card whose room id is empty is skipped.
                if (two.getSortOrder() == 2 && ExposureStats.isViewExposed(item.itemView, true, true, 0)) {
                    String roomId = (String) two.getExtras().get("roomid");
                    if (TextUtils.isEmpty(roomId))
                        continue;
                    Integer roomid = Integer.valueOf(roomId);
                    ExposureStats.ExposureItem e = new ExposureStats.ExposureItem(roomid, "");
                    list.add(e);
                }
            }
        }
        return list;
    }
}
