/*
 * Binds a sectioned, two-column list of live rooms to ListView rows, and reads back what is on
 * screen for exposure statistics and animated-cover playback. getItemViewType fetches a row's
 * items from the TopicUnionView source and caches them in currentRow, and getView then uses that
 * cache, so the two calls must happen in that order for the same position. Title rows (type 0) go
 * through bindTitleView, and content rows (type 1) go through bindRowView, which calls
 * bindRoomItem for each half. bindRoomItem chooses between a song-square cell, a topic-union cell
 * and an ordinary room cell. Each bound room is stored as view tags: the RoomInfo, its RoomTag
 * under KEY_ROOM_TAG, and a click index. The click listeners and the collect methods read these
 * tags back instead of querying the data source.
 */
package com.zaltatro.android.app.fanxing.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.SelectableRoundedImageView;
import com.zaltatro.android.app.fanxing.entity.FirstSongSquare;
import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.android.app.fanxing.navigation.ExposureReporter;
import com.zaltatro.android.app.fanxing.navigation.RoundedDrawableBuilder;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionView;
import com.zaltatro.android.app.fanxing.live.tag.TagDrawable;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifPlayItem;
import com.zaltatro.android.app.fanxing.live.span.StarIconSpan;
import com.zaltatro.android.app.fanxing.live.view.FxItemViewAllImageLayout;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import androidx.core.view.ViewCompat;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.util.AppConfig;
import com.zaltatro.fanxing.util.ImageUrlUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter whose row count and row contents come from a TopicUnionView. It renders two
 * room cells per content row and reports clicks through ItemActionListener.
 */
public class FxLiveListAdapter extends BaseAdapter {
    // view tag key under which the group tag of a room item is stored
    private static final int KEY_ROOM_TAG = 2130706432;

    /**
     * Supplies the row items, the song-name model, the first song-square entry and the topic
     * entities. Every bind and collect method reads it at call time, so changes in the source show
     * up on the next getView.
     */
    private TopicUnionView dataSource;
    /**
     * A single LayoutParams instance, sized itemWidth by itemHeight, is set on the image layout of
     * every inflated cell. Mutating it therefore resizes all cells at once.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Half the screen width minus 1dp of gutter. Computed once by initSizes.
     */
    private int itemWidth;
    /**
     * Five eighths of itemWidth. isRowVisible also uses it as its reference height, and a value of
     * 0 there means every row counts as not visible.
     */
    private int itemHeight;
    /**
     * One infinite spin animation shared by every title row's refresh icon. A title whose tag is
     * selected starts it, and any other title clears it.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Margins are whole multiples of 1dp in pixels, so they scale with screen density. Only
     * smallMargin and rightMargin are applied by the binding code.
     */
    private int smallMargin;
    private int mediumMargin;
    private int rightMargin;
    private int largeMargin;
    /**
     * Set as a side effect of getItemViewType and read by getView. It holds the items of the
     * position most recently asked about, not necessarily the one being drawn.
     */
    private Item[] currentRow;

    public void createBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
    }

    /**
     * Callbacks the host implements. The title row's more text triggers onItemClick, its refresh
     * area triggers onMoreClick, and a room cell triggers onRoomItemClick with the cell's click
     * index.
     */
    public interface ItemActionListener {
        void onPositionClick(int position);

        void onItemClick(RoomTag groupItem);

        /**
         * parentPosOfRoom receives the value stored on the cell by bindRowView: twice the row
         * position for the left cell, plus one for the right.
         */
        void onRoomItemClick(RoomInfo roomInfo, RoomTag parentTag, int parentPosOfRoom);

        void onMoreClick(RoomTag groupItem);
    }

    /**
     * May stay null. Every listener checks it before calling, so clicks are then silently dropped.
     */
    private ItemActionListener actionListener;

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Sizes and the animation are built here, before any getView call needs itemLayoutParams or
     * rotateAnimation.
     */
    public FxLiveListAdapter(TopicUnionView dataSource) {
        this.dataSource = dataSource;
        initSizes();
        initRotateAnimation();
    }

    /**
     * Returns early once both sizes are non-zero, so repeated calls do not recompute. Example: a
     * 1080px-wide screen at 3px per dp gives (1080 - 6) / 2 = 537 width and 537 * 5 / 8 = 335
     * height, using integer division.
     */
    private void initSizes() {
        if (itemWidth != 0 && itemHeight != 0) {
            return;
        }
        int dp1 = DeviceUtils.dpToPx(KGApplication.getContext(), 1.0F);
        itemWidth = (DisplayUtils.getScreenSize(KGApplication.getContext())[0]
                - DeviceUtils.dpToPx(KGApplication.getContext(), 2.0F)) / 2;
        itemHeight = itemWidth * 5 / 8;
        this.itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        smallMargin = dp1 * 3;
        mediumMargin = dp1 * 5;
        rightMargin = dp1 * 7;
        largeMargin = dp1 * 8;
    }

    /**
     * Rotates 0 to 360 degrees about the view's own centre in 500 ms, with a linear interpolator
     * and infinite repeat, so the icon turns at a steady rate until clearAnimation.
     */
    private void initRotateAnimation() {
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Must match the set of values getItemViewType can return. getView handles 0 (title) and 1
     * (content), and any other type falls through and returns convertView unchanged.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Besides returning the type, this caches the row in currentRow for getView. The type of a
        // row is the type of its first item.
        currentRow = dataSource.getRoomItems(position);
        return currentRow[0].getType();
    }


    @Override
    public int getCount() {
        // The source's row count, which includes title rows as well as content rows.
        return dataSource.getTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Calling getItemViewType here is what refreshes currentRow. rowItems must be copied right
        // after it, before any other adapter call can overwrite the cache.
        int type = getItemViewType(position);
        Item[] rowItems = currentRow;
        switch (type) {
            case 0: {
                view = bindTitleView(view, parent, rowItems[0]);
                break;
            }
            case 1: {
                view = bindRowView(position, view, parent, rowItems);
                break;
            }
            default:
                break;
        }
        return view;
    }

    /**
     * Reuses the holder of a recycled row when one is passed in. Bound data is written to tags on
     * every call, so a recycled view never keeps the previous row's click index or room.
     */
    private View bindRowView(int position, View convertView, ViewGroup parent, Item[] rowItems) {
        RowHolder holder = null;
        View view = convertView;
        if (view == null) {
            // Only on first inflation are the two cell holders created, the shared image size
            // applied and one click listener attached per cell. Later binds reuse all of these.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_kan_live_list_item_type_content, null);
            holder = new RowHolder();
            holder.leftHolder = new RoomItemHolder(view.findViewById(R.id.kg_kan_live_list_content_left));
            holder.rightHolder = new RoomItemHolder(view.findViewById(R.id.kg_kan_live_list_content_right));
            holder.leftHolder.imageLayout.setLayoutParams(itemLayoutParams);
            holder.rightHolder.imageLayout.setLayoutParams(itemLayoutParams);
            // The constructor arguments are not kept. The listener reads position and room data
            // from view tags at click time, which keeps it correct after the row is rebound to
            // another position.
            holder.leftHolder.rootView.setOnClickListener(new ItemClickListener(position, false));
            holder.rightHolder.rootView.setOnClickListener(new ItemClickListener(position, true));
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }
        // Recorded so the exposure and GIF collectors can report which adapter row a visible child
        // holds.
        holder.position = position;
        // Click index per cell. Example: row 3 gives 6 for the left cell and 7 for the right.
        holder.leftHolder.rootView.setTag(R.layout.kg_kan_live_list_item_type_content, position * 2);
        holder.rightHolder.rootView.setTag(R.layout.kg_kan_live_list_item_type_content, position * 2 + 1);
        // Two items means a full row. In that case both cells must have data, otherwise the row is
        // drawn blank with both cells invisible, which keeps the row's height.
        if (rowItems.length == 2) {
            if (rowItems[0] == null
                    || rowItems[1] == null
                    || rowItems[0].getItem() == null
                    || rowItems[1].getItem() == null) {
                holder.rightHolder.rootView.setVisibility(View.INVISIBLE);
                holder.leftHolder.rootView.setVisibility(View.INVISIBLE);
                return view;
            }
            RoomInfo roomInfo = (RoomInfo) rowItems[0].getItem();
            RoomInfo roomInfo2 = (RoomInfo) rowItems[1].getItem();
            // Song names are filled into both rooms before binding, because bindSongTitle reads
            // songName.
            dataSource.getSongNameModel().fillSongNames(roomInfo, roomInfo2);
            // Each cell also receives its neighbour. bindSongTitle uses it to keep a cell's song
            // line visible when the neighbour shows a title or is a song square.
            bindRoomItem(holder.leftHolder, roomInfo, roomInfo2, ((RoomItem) rowItems[0]).getTag());
            bindRoomItem(holder.rightHolder, roomInfo2, roomInfo, ((RoomItem) rowItems[1]).getTag());
            holder.rightHolder.rootView.setVisibility(View.VISIBLE);
            holder.leftHolder.rootView.setVisibility(View.VISIBLE);
            // The row view carries the left room's id under its own tag key.
            view.setTag(R.id.kg_kan_live_tag_room_id, roomInfo.roomId);
        } else {
            // A single-item row binds only the left cell. The right cell is made invisible rather
            // than gone, so the left cell keeps its half-width position.
            RoomInfo roomInfo = (RoomInfo) rowItems[0].getItem();
            if (roomInfo == null) {
                holder.leftHolder.rootView.setVisibility(View.INVISIBLE);
                holder.rightHolder.rootView.setVisibility(View.INVISIBLE);
                return view;
            }
            dataSource.getSongNameModel().fillSongNames(new RoomInfo[]{roomInfo});
            RoomTag parentTag = ((RoomItem) rowItems[0]).getTag();
            bindRoomItem(holder.leftHolder, roomInfo, null, parentTag);
            holder.rightHolder.rootView.setVisibility(View.INVISIBLE);
            holder.leftHolder.rootView.setVisibility(View.VISIBLE);
            view.setTag(R.id.kg_kan_live_tag_room_id, roomInfo.roomId);
        }
        return view;
    }

    /**
     * Inflates against the parent without attaching it, so the layout's own params apply. View
     * references and both click listeners are created once per inflated view.
     */
    private View bindTitleView(View convertView, ViewGroup parent, Item item) {
        TitleHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_kan_live_list_item_type_title,
                    parent, false);
            holder = new TitleHolder();
            holder.titleText = (TextView) view.findViewById(R.id.kg_kan_live_list_title_text);
            holder.lineView = view.findViewById(R.id.kg_kan_live_list_title_line);
            holder.moreLineView = view.findViewById(R.id.kg_kan_live_list_more_line_vertical);
            holder.moreText = (TextView) view.findViewById(R.id.kg_kan_live_list_more);
            holder.refreshLayout = (LinearLayout) view.findViewById(R.id.kg_kan_live_next_refresh_layout);
            holder.refreshIcon = (ImageView) view.findViewById(R.id.kg_kan_live_next_refresh_icon);

            // The refresh area reports through onMoreClick, and the more text reports through
            // onItemClick. Both listeners read the RoomTag set on the view below.
            holder.refreshLayout.setOnClickListener(moreClickListener);
            holder.moreText.setOnClickListener(roomClickListener);

            view.setTag(holder);
        } else {
            holder = (TitleHolder) view.getTag();
        }
        // Tags are rewritten on every bind so that shared listeners on recycled views act on the
        // current group.
        RoomTag roomTag = (RoomTag) item.getItem();
        holder.moreText.setTag(roomTag);
        holder.refreshLayout.setTag(roomTag);
        String name = roomTag.getName();
        holder.titleText.setText(name);
        holder.moreText.setText(roomTag.getExtra());

        // Group code 0 hides the refresh area and divider, and shows the more text only when the
        // tag has extra text. Code 8 hides all three. Every other code shows all three, which is
        // needed because a recycled view may have had them hidden.
        if (roomTag.getCode() == 0) {
            // 我的关注
            PlayerUtils.hideViews(holder.refreshLayout, holder.moreLineView);
            holder.moreText.setVisibility(TextUtils.isEmpty(roomTag.getExtra()) ? View.GONE : View.VISIBLE);
        } else if (roomTag.getCode() == 8) {
            PlayerUtils.hideViews(holder.refreshLayout, holder.moreLineView, holder.moreText);
        } else {
            PlayerUtils.showViews(new View[]{holder.refreshLayout, holder.moreLineView, holder.moreText});
        }

        // A selected group spins its refresh icon. Clearing the animation otherwise stops a spin
        // left over from a recycled view.
        if (roomTag.isSelected()) {
            holder.refreshIcon.startAnimation(rotateAnimation);
        } else {
            holder.refreshIcon.clearAnimation();
        }
        // The TagDrawable is created on first bind and relabelled on reuse. This relies on the
        // line view having no background of another type, because the reuse path casts the
        // existing background to TagDrawable.
        if (holder.lineView.getBackground() == null) {
            holder.lineView.setBackgroundDrawable(new TagDrawable(name));
        } else {
            ((TagDrawable) holder.lineView.getBackground()).applyLabel(name);
        }
        return view;
    }

    /**
     * Wraps the whole string in one foreground colour span, so later appends to the target builder
     * keep each piece's own colour.
     */
    private SpannableStringBuilder buildColoredText(String text, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Every view the chosen branch uses is set again here, because holders are recycled between
     * song-square, topic and ordinary rooms. A value not reset would otherwise carry over from the
     * previous room.
     */
    private void bindRoomItem(RoomItemHolder holder, RoomInfo roomInfo, RoomInfo roomInfo2, RoomTag parentTag) {
        // The RoomInfo and its group RoomTag are the tags that ItemClickListener and the collect
        // methods read back.
        holder.rootView.setTag(roomInfo);
        holder.rootView.setTag(KEY_ROOM_TAG, parentTag);
        // Song-square cells show the overlay and the square's line and text, and hide the corner
        // tag and the text tag.
        if (roomInfo.isSongSquare) {
            holder.songSquareAlpha.setVisibility(View.VISIBLE);
            holder.songSquareAlpha.setBackgroundColor(Color.parseColor(""));
            holder.tagImage.setVisibility(View.INVISIBLE);
            holder.starTagView.setVisibility(View.GONE);
            holder.songSquareLine.setVisibility(View.VISIBLE);
            holder.songSquareText.setVisibility(View.VISIBLE);
            holder.topicSubText.setVisibility(View.GONE);
            holder.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            holder.songSquareLineText.setText("");
            // The child layout's bottom margin is zeroed in all three branches, which undoes any
            // margin left from an earlier bind.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.childLayout.getLayoutParams();
            params.bottomMargin = 0;
            holder.singerView.setText("");
            holder.playView.setText("");
            // These params are mutated in place. singerView loses its left-of and bottom-alignment
            // rules, since an anchor of 0 clears a rule. playView stops aligning right and is
            // placed below tv_singer, so the two lines stack.
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.playView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.singerView.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams2.rightMargin = rightMargin;
            layoutParams2.topMargin = smallMargin;
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.tv_singer);
            layoutParams1.topMargin = smallMargin;
            layoutParams1.leftMargin = 0;
            // The square's subtitle, nickname, reward amount and song name come from the source's
            // first song-square entry. Without that entry a configured or built-in promotion text
            // is shown instead.
            if (dataSource.getFirstSongSquare() != null) {
                holder.songSquareLineText2.setText(dataSource.getFirstSongSquare().getSubCoverTxt());
                holder.titleView.setText("");
                // Pieces are appended in display order, each coloured by the skin engine. The star
                // span is attached to whatever single character currently ends the builder, so it
                // must be set before the reward amount is appended.
                SpannableStringBuilder songSquareDes = new SpannableStringBuilder(dataSource.getFirstSongSquare().getNickName());
                StarIconSpan starIconSpan = new StarIconSpan(holder.titleView.getContext(), R.drawable.fx_song_square_star_icon);
                songSquareDes.append(buildColoredText("", SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
                songSquareDes.setSpan(starIconSpan, songSquareDes.length() - 1, songSquareDes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                songSquareDes.append(buildColoredText("" + dataSource.getFirstSongSquare().getRewardAmount(), SkinEngine.getInstance().getColorByType(SkinColorType.USER_RANK)));
                songSquareDes.append(buildColoredText("", SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
                songSquareDes.append(buildColoredText("" + dataSource.getFirstSongSquare().getSongName() + "", SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT)));

                holder.songSquareText.setText(songSquareDes);
                // An image path without "http" is appended to roomImg. Load errors fall back to
                // the default cover drawable.
                String roomImg = "";
                String imgPath = dataSource.getFirstSongSquare().getImgPath();
                if (!imgPath.contains("http")) {
                    roomImg += imgPath;
                }
                holder.coverImage.setCropTop(false);
                com.bumptech.glide.Glide.with(holder.rootView.getContext()).load(roomImg)
                        .error(R.drawable.kg_kan_all_default_img)
                        .into(holder.coverImage);
            } else {
                holder.songSquareLineText2.setText("");
                holder.titleView.setText("");
                // The promotion text comes from the system config key when that key is non-empty.
                // Otherwise the built-in literal is used.
                String reward = FxSystemConfigManager.getString("oss_rewardArticle");
                if (!TextUtils.isEmpty(reward)) {
                    holder.songSquareText.setText(reward);
                } else {
                    holder.songSquareText.setText("\u60ac\u8d4f\u70b9\u6b4c,\u4eab\u53d7\u4e3b\u64ad\u4e00\u5bf9\u4e00\u7684\u4e13\u5c5e\u670d\u52a1");
                }
            }

        } else if (roomInfo.isTopicUnion) {
            // Topic-union cells take their texts and cover from the topic entity at
            // roomInfo.topicPosition, and show the sub-text view instead of the song-square text.
            holder.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            holder.songSquareAlpha.setVisibility(View.VISIBLE);
            holder.songSquareAlpha.setBackgroundColor(Color.parseColor(""));
            holder.tagImage.setVisibility(View.INVISIBLE);
            holder.starTagView.setVisibility(View.GONE);
            holder.songSquareLine.setVisibility(View.VISIBLE);
            holder.songSquareText.setVisibility(View.GONE);
            holder.topicSubText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.childLayout.getLayoutParams();
            params.bottomMargin = 0;
            String roomImg = "";
            TopicUnionEntity topicItem = dataSource.getTopic(roomInfo.topicPosition);
            if (topicItem != null) {
                holder.songSquareLineText2.setText(topicItem.innerText);
                holder.titleView.setText(topicItem.mainText);
                holder.topicSubText.setText(topicItem.subText);
                holder.songSquareLineText.setText(topicItem.defaultTopicName);
                // bindSongTitle runs only for its visibility decision on singerView. The texts of
                // singerView and playView are cleared right after it.
                bindSongTitle(holder.singerView, roomInfo, roomInfo2, params);
                holder.singerView.setText("");
                holder.playView.setText("");
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.playView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.singerView.getLayoutParams();
                layoutParams2.addRule(RelativeLayout.LEFT_OF, 0);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams2.rightMargin = rightMargin;
                layoutParams2.topMargin = smallMargin;
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams1.addRule(RelativeLayout.BELOW, R.id.tv_singer);
                layoutParams1.topMargin = smallMargin;
                layoutParams1.leftMargin = 0;
                holder.coverImage.setCropTop(false);
                roomImg = topicItem.imagePath;
                // The topic image goes through the same URL rewriting as room covers before
                // loading.
                roomImg = rewriteCoverUrl(roomImg);
                com.bumptech.glide.Glide.with(holder.rootView.getContext()).load(roomImg)
                        .error(R.drawable.kg_kan_all_default_img)
                        .into(holder.coverImage);
            } else {
                // With no topic at that position, the texts are cleared and the cover load is
                // skipped.
                holder.songSquareLineText2.setText("");
                holder.titleView.setText("");
                holder.topicSubText.setText("");
                holder.songSquareLineText.setText("");
                holder.singerView.setText("");
                holder.playView.setText("");
            }
        } else {
            // Ordinary rooms hide the song-square overlay and drop its background, show the viewer
            // count and singer lines, and clear the song-square and topic texts.
            holder.songSquareAlpha.setVisibility(View.GONE);
            Drawable drawable = null;
            ViewCompat.setBackground(holder.songSquareAlpha, drawable);
            holder.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            holder.songSquareLine.setVisibility(View.GONE);
            holder.playView.setVisibility(View.VISIBLE);
            holder.singerView.setVisibility(View.VISIBLE);
            holder.songSquareText.setVisibility(View.GONE);
            holder.songSquareText.setText(null);
            holder.topicSubText.setVisibility(View.GONE);
            holder.topicSubText.setText(null);
            holder.songSquareLineText.setText(null);

            // The activity badge is shown and loaded only when activityPic is non-empty, and is
            // hidden otherwise.
            String activityPic = roomInfo.activityPic;
            if (!TextUtils.isEmpty(activityPic)) {
                holder.activityImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(holder.rootView.getContext()).load("" + activityPic)
                        .into(holder.activityImage);
            } else {
                holder.activityImage.setVisibility(View.GONE);
            }

            holder.rootView.setTag(roomInfo);
            String roomImg = "";
            // resolveCoverUrl chooses between the room's image fields, and the result is loaded
            // with the default cover on error.
            roomImg = resolveCoverUrl(roomInfo);
            holder.coverImage.setCropTop(false);
            String url = roomImg;
            com.bumptech.glide.Glide.with(holder.rootView.getContext()).load(url)
                    .error(R.drawable.kg_kan_all_default_img)
                    .into(holder.coverImage);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.childLayout.getLayoutParams();
            params.bottomMargin = 0;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.playView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.singerView.getLayoutParams();
            holder.titleView.setText(roomInfo.nickName);

            bindSongTitle(holder.singerView, roomInfo, roomInfo2, params);
            holder.playView.setText(formatViewerCount(roomInfo.viewerNum));
            // Cropping from the top is turned on only for mobile-live rooms. It was reset to false
            // just before, so recycled cells do not keep it.
            if (roomInfo.isMobileLive == 1) {
                holder.coverImage.setCropTop(true);
            }
            // Same stacked arrangement of singer and viewer-count lines as the other two branches.
            layoutParams2.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams2.rightMargin = rightMargin;
            layoutParams2.topMargin = smallMargin;
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.tv_singer);
            layoutParams1.topMargin = smallMargin;
            layoutParams1.leftMargin = 0;
            holder.starTagView.setVisibility(View.GONE);
            // Corner-label priority: followed room, then recently watched (source 1 with the
            // config switch on), then hour rank, then PK, then a coloured text tag. The first
            // match wins, and only the last case hides both labels.
            if (roomInfo.isMyFocus) {
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.tagImage.setImageResource(R.drawable.fx_live_list_my_focus);
            } else if (roomInfo.source == 1 && AppConfig.isInvisibleAttentionLabelOn()) {
                //最近观看
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.tagImage.setImageResource(R.drawable.fx_live_list_recently_watch);
            } else if (roomInfo.isHourRank) {
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.tagImage.setImageResource(R.drawable.fx_hour_rank_first_tag_right);
            } else if (roomInfo.isPk == 1) {
                holder.tagImage.setVisibility(View.VISIBLE);
                holder.tagImage.setImageResource(R.drawable.fx_live_list_pk_label);
            } else if (!TextUtils.isEmpty(roomInfo.tagsName)) {
                // A text tag replaces the image label. It has white text on a rounded background
                // filled with the room's tagsColor.
                holder.tagImage.setVisibility(View.INVISIBLE);
                String text = roomInfo.tagsName;
                holder.starTagView.setVisibility(View.VISIBLE);
                holder.starTagView.setText(text);
                holder.starTagView.setTextColor(Color.WHITE);
                // An 8dp corner radius in pixels. Per the builder's argument order it is applied
                // to two of the four corners.
                int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, holder.rootView.getContext().getResources().getDisplayMetrics());
                String color = roomInfo.tagsColor;
                if (TextUtils.isEmpty(color)) {
                    color = "";
                }
                RoundedDrawableBuilder builder = new RoundedDrawableBuilder()
                        .setCornerRadii(radius, 0, 0, radius)
                        .setFillColor(Color.parseColor(color));
                Drawable bgDrawable = builder.build();
                ViewCompat.setBackground(holder.starTagView, bgDrawable);
            } else {
                // No label applies, so the image label is hidden, the text tag is removed and the
                // image label's background is dropped.
                holder.tagImage.setVisibility(View.INVISIBLE);
                holder.starTagView.setVisibility(View.GONE);
                ViewCompat.setBackground(holder.tagImage, (Drawable) null);
            }
        }
    }

    /**
     * Later non-empty fields override earlier ones, so the priority is imgPath, then photoPath,
     * then userLogo, and userLogo is considered only for followed rooms. Example: a followed room
     * with all three set uses imgPath.
     */
    private String resolveCoverUrl(RoomInfo roomInfo) {
        String photo = "";
        if (roomInfo.isMyFocus) {
            if (!TextUtils.isEmpty(roomInfo.userLogo)) {
                photo = roomInfo.userLogo;
            }
        }
        if (!TextUtils.isEmpty(roomInfo.getPhotoPath())) {
            photo = roomInfo.getPhotoPath();
        }
        if (!TextUtils.isEmpty(roomInfo.getImgPath())) {
            photo = roomInfo.getImgPath();
        }
        photo = rewriteCoverUrl(photo);
        return photo;
    }

    /**
     * Returns null or empty input unchanged. Otherwise the first matching path segment (room
     * cover, user logo or mobile cover) decides which ImageUrlUtils processor rewrites the URL,
     * and URLs matching none pass through untouched.
     */
    private String rewriteCoverUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/v2/fxroomcover/")) {
                url = ImageUrlUtils.processRoomCover(url, "");
            } else if (url.contains("/v2/fxuserlogo/")) {
                url = ImageUrlUtils.processUserLogo(url, "");
            } else if (url.contains("/v2/fxmobilecover/")) {
                url = ImageUrlUtils.processMobileCover(url, "");
            }
        }
        return url;
    }

    /**
     * Sets the text and visibility of a cell's song line. roomInfo2 is the neighbouring cell's
     * room, or null for a single-cell row, and it only affects whether an empty line stays
     * visible.
     */
    private void bindSongTitle(TextView view, RoomInfo roomInfo, RoomInfo roomInfo2, LinearLayout.LayoutParams params) {
        boolean hasTitle = hasLiveTitle(roomInfo2);
        // Mobile-live rooms without a song name build a title from the topic and live title.
        // Example: liveTopic "dance", no liveTitle and title "Night" give "dance#Night".
        if (roomInfo.isMobileLive == 1) {
            if (TextUtils.isEmpty(roomInfo.songName)) {
                String title = "";
                if (!TextUtils.isEmpty(roomInfo.liveTopic)) {
                    title += roomInfo.liveTopic + "#";
                }
                String liveTitle = roomInfo.liveTitle;
                if (TextUtils.isEmpty(liveTitle)) {
                    liveTitle = roomInfo.title;
                }
                if (!TextUtils.isEmpty(liveTitle)) {
                    title += liveTitle;
                }

                // An empty title is hidden unless the neighbour is a song square, in which case
                // the empty line is kept.
                if (TextUtils.isEmpty(title) && (roomInfo2 == null || !roomInfo2.isSongSquare)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                view.setText(title);
            } else {
                // With a song name, the text is a prefix chosen by isSing followed by the song
                // name, and it is always visible.
                String roomTitle = ""
                        + (roomInfo.isSing == 1 ? "" : "")
                        + roomInfo.songName;
                view.setText(roomTitle);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-mobile rooms without a song name show an empty line. It stays visible only if
            // the neighbour has a title by hasLiveTitle's rules or is a song square.
            if (TextUtils.isEmpty(roomInfo.songName)) {
                view.setText("");
                if (!hasTitle && (roomInfo2 == null || !roomInfo2.isSongSquare)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                String roomTitle = ""
                        + (roomInfo.isSing == 1 ? "" : "")
                        + roomInfo.songName;
                view.setText(roomTitle);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks whether the neighbouring room would show a title line. A null neighbour has none.
     */
    private boolean hasLiveTitle(RoomInfo roomInfo2) {
        if (roomInfo2 == null) {
            return false;
        }
        String title = "";
        if (!TextUtils.isEmpty(roomInfo2.liveTopic)) {
            title += "#" + roomInfo2.liveTopic + "#";
        }
        title += roomInfo2.liveTitle;
        // A non-mobile neighbour counts only by its songName. A mobile neighbour counts by the
        // topic-and-live-title string built above.
        if (!TextUtils.isEmpty(roomInfo2.isMobileLive != 1 ? roomInfo2.songName : title)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the scale by size. Counts above 10,000,000 are divided by 10,000,000, counts above
     * 10,000 by 10,000, and smaller counts are printed as the integer. Example: 25,000 passes 2.5
     * to the formatter.
     */
    private String formatViewerCount(int viewerNum) {
        if (viewerNum > 10000000) {
            return String.format("", viewerNum / 10000000.0) + "";
        } else if (viewerNum > 10000) {
            return String.format("", viewerNum / 10000.0) + "";
        } else {
            return viewerNum + "";
        }
    }


    /**
     * Reports onItemClick only when a listener is set and the clicked view's tag is a RoomTag, as
     * bindTitleView sets on the more text.
     */
    private View.OnClickListener roomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null
                    && view.getTag() != null
                    && view.getTag() instanceof RoomTag) {
                actionListener.onItemClick((RoomTag) view.getTag());
            }
        }
    };

    /**
     * Reports onMoreClick for the refresh area under the same listener and tag checks.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionListener != null
                    && view.getTag() != null
                    && view.getTag() instanceof RoomTag) {
                actionListener.onMoreClick((RoomTag) view.getTag());
            }
        }
    };


    /**
     * 统计页面曝光
     *
     * @param listView    相应的listview
     * @param isSplendid  是否统计高光
     */
    public List<ExposureStats.ExposureItem> collectVisibleExposures(ListView listView, boolean isSplendid) {
        // Returns null for a null list or an inconsistent visible range. Otherwise it returns one
        // list, possibly empty, with two stats items for each visible room cell in a sufficiently
        // exposed content row: one named for the tab and one for the category.
        if (listView == null) {
            return null;
        }

        // A negative first position is clamped to 0. If first is still past last, the visible
        // range is treated as invalid.
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        if (firstVisible <= 0) {
            firstVisible = 0;
        }
        if (firstVisible > lastVisible) {//容错处理
            return null;
        }
        List<ExposureStats.ExposureItem> list = new ArrayList<ExposureStats.ExposureItem>();
        // getChildAt indexes are relative to the first visible row, so index 0 to last minus first
        // covers exactly the visible children.
        for (int i = 0; i <= lastVisible - firstVisible; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                Object object = child.getTag();
                // Only content rows carry a RowHolder, so title rows are skipped here.
                if(object!=null && object instanceof FxLiveListAdapter.RowHolder){
                    FxLiveListAdapter.RowHolder rowHolder = (FxLiveListAdapter.RowHolder) object;
                    // A cell counts only when it is VISIBLE, which excludes the blank halves that
                    // bindRowView made invisible.
                    if (rowHolder.leftHolder != null && rowHolder.leftHolder.rootView != null && rowHolder.leftHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.leftHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.leftHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        // Exposure is tested on the whole row view, so both cells of a row pass or
                        // fail together.
                        if (ExposureStats.isViewExposed(child, true, true, 0)) {
                            list.add(new ExposureStats.ExposureItem(roomInfo.getRoomId(), exposureNameForTab(isSplendid, roomTag)));
                            // Category names exist only for codes 11, 0 and 12. Other codes still
                            // add an item, with an empty name.
                            list.add(new ExposureStats.ExposureItem(roomInfo.getRoomId(), exposureNameForCategory(roomTag)));
                        }
                    }
                    if (rowHolder.rightHolder != null && rowHolder.rightHolder.rootView != null && rowHolder.rightHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.rightHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.rightHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        if (ExposureStats.isViewExposed(child, true, true, 0)) {
                            list.add(new ExposureStats.ExposureItem(roomInfo.getRoomId(), exposureNameForTab(isSplendid, roomTag)));
                            list.add(new ExposureStats.ExposureItem(roomInfo.getRoomId(), exposureNameForCategory(roomTag)));
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * Same visible-row walk as collectVisibleExposures, but it produces reporter items carrying
     * the source, group code, row position and a flag that is false for the left cell and true for
     * the right.
     */
    public List<ExposureReporter.ExposureItem> collectVisibleRoomExposures(ListView listView) {
        if (listView == null) {
            return null;
        }

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        if (firstVisible <= 0) {
            firstVisible = 0;
        }
        if (firstVisible > lastVisible) {//容错处理
            return null;
        }
        List<ExposureReporter.ExposureItem> list = new ArrayList<ExposureReporter.ExposureItem>();
        for (int i = 0; i <= lastVisible - firstVisible; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                Object object = child.getTag();
                if(object!=null && object instanceof FxLiveListAdapter.RowHolder){
                    FxLiveListAdapter.RowHolder rowHolder = (FxLiveListAdapter.RowHolder) object;
                    // The row's adapter position, not the per-cell click index, is reported for
                    // both cells.
                    int position = rowHolder.position;

                    if (rowHolder.leftHolder != null && rowHolder.leftHolder.rootView != null && rowHolder.leftHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.leftHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.leftHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        if (ExposureStats.isViewExposed(child, true, true, 0)) {
                            // Group code 15 cells report the topic entity's id (0 if missing) with
                            // user 0. Other cells report the room id and the user id converted to
                            // int by UserVipHelper.longToInt.
                            if (roomTag.getCode() == 15) {
                                TopicUnionEntity topicItem = dataSource.getTopic(roomInfo.topicPosition);
                                list.add(new ExposureReporter.ExposureItem(topicItem != null ? topicItem.id : 0,
                                        String.valueOf(roomInfo.source), roomTag.getCode(), 0, position, false));
                            } else {
                                list.add(new ExposureReporter.ExposureItem(roomInfo.getRoomId(),
                                        String.valueOf(roomInfo.source), roomTag.getCode(), UserVipHelper.longToInt(roomInfo.getUserId()), position, false));
                            }
                        }
                    }
                    if (rowHolder.rightHolder != null && rowHolder.rightHolder.rootView != null && rowHolder.rightHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.rightHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.rightHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        if (ExposureStats.isViewExposed(child, true, true, 0)) {
                            if (roomTag.getCode() == 15) {
                                TopicUnionEntity topicItem = dataSource.getTopic(roomInfo.topicPosition);
                                list.add(
                                        new ExposureReporter.ExposureItem(topicItem != null ? topicItem.id : 0,
                                                String.valueOf(roomInfo.source), roomTag.getCode(), 0, position, true));
                            } else {
                                list.add(
                                        new ExposureReporter.ExposureItem(roomInfo.getRoomId(), String.valueOf(roomInfo.source), roomTag.getCode(), UserVipHelper.longToInt(roomInfo.getUserId()), position, true));
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 统计列表某一分类的曝光（不区分 tab）
     */
    public String exposureNameForCategory(RoomTag tag) {
        // Maps a group code to a name shared by both tabs. Codes other than 11, 0 and 12 give an
        // empty string.
        switch (tag.getCode()) {
            case 11:
                return "fx_live_tab_or_splendid_tab_recommend_user_exposure";
            case 0:
                return "fx_live_tab_or_splendid_tab_my_follow_user_exposure";
            case 12:
                return "fx_live_tab_or_splendid_tab_hourrank_user_exposure";
        }
        return "";
    }

    /**
     * 根据 tab 名称和分类统计曝光 code tab > 分类
     */
    public String exposureNameForTab(boolean isSplendid, RoomTag tag) {
        // isSplendid chooses the highlight-tab family of names. Otherwise the live-tab family is
        // used, with the same ten codes. Unlisted codes fall through to the empty string at the
        // end.
        if (isSplendid) {//高光
            switch (tag.getCode()) {
                case 0:
                    return "fx_splendid_tab_my_follow_user_exposure";
                case 11:
                    return "fx_splendid_tab_recommend_user_exposure";
                case 4:
                    return "fx_splendid_tab_man_user_exposure";
                case 3:
                    return "fx_splendid_tab_goddess_user_exposure";
                case 2:
                    return "fx_splendid_tab_singer_user_exposure";
                case 1:
                    return "fx_splendid_tab_same_city_user_exposure";
                case 8:
                    return "fx_splendid_tab_hot_user_exposure";
                case 6:
                    return "fx_splendid_tab_mobile_live_user_exposure";
                case 5:
                    return "fx_splendid_tab_new_comer_user_exposure";
                case 12:
                    return "fx_splendid_tab_hourrank_user_exposure";
            }
        } else {//直播
            switch (tag.getCode()) {
                case 0:
                    return "fx_live_tab_my_follow_user_exposure";
                case 11:
                    return "fx_live_tab_recommend_user_exposure";
                case 4:
                    return "fx_live_tab_man_user_exposure";
                case 3:
                    return "fx_live_tab_goddess_user_exposure";
                case 2:
                    return "fx_live_tab_singer_user_exposure";
                case 1:
                    return "fx_live_tab_same_city_user_exposure";
                case 8:
                    return "fx_live_tab_hot_user_exposure";
                case 6:
                    return "fx_live_tab_mobile_live_user_exposure";
                case 5:
                    return "fx_live_tab_new_comer_user_exposure";
                case 12:
                    return "fx_live_tab_hourrank_user_exposure";
            }
        }
        // Reached for any group code that neither switch lists.
        return "";
    }

    /**
     * Collects cells whose animated covers should play: visible room cells in group 13 or 15 that
     * have an animation path. The list's context must be an Activity, because it is cast for
     * isRowVisible.
     */
    public List<GifPlayItem> collectGifItems(ListView listView) {
        if (listView == null) {
            return null;
        }

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        // Same clamping and range check as the exposure collectors. A null result means nothing to
        // collect.
        if (firstVisible <= 0) {
            firstVisible = 0;
        }
        if (firstVisible > lastVisible) {//容错处理
            return null;
        }
        List<GifPlayItem> list = new ArrayList<>();
        for (int i = 0; i <= lastVisible - firstVisible; i++) {
            View child = listView.getChildAt(i);
            // Unlike the exposure collectors, rows are filtered by isRowVisible, which measures
            // how much of the row is on screen.
            if (child != null && child.getTag() != null && isRowVisible(child, (Activity) listView.getContext())) {
                Object object = child.getTag();
                if (object instanceof FxLiveListAdapter.RowHolder) {
                    FxLiveListAdapter.RowHolder rowHolder = (FxLiveListAdapter.RowHolder) object;
                    int position = rowHolder.position;

                    if (rowHolder.leftHolder != null && rowHolder.leftHolder.rootView != null && rowHolder.leftHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.leftHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.leftHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        int tabId = roomTag.getCode();
                        // Only groups 13 and 15 take part. A cell without an animation URL is
                        // skipped.
                        if (tabId == 13 || tabId == 15) {
                            String url = getAnimationPath(roomInfo);
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            GifPlayItem item = new GifPlayItem();
                            // The left cell's id is the row position. Its position field holds the
                            // group code, and its gifView is the cell's image layout.
                            item.id = position;
                            item.url = url;
                            item.position = tabId;
                            item.gifView = rowHolder.leftHolder.imageLayout;
                            list.add(item);
                        }
                    }
                    if (rowHolder.rightHolder != null && rowHolder.rightHolder.rootView != null && rowHolder.rightHolder.rootView.getVisibility() == View.VISIBLE) {
                        RoomTag roomTag = (RoomTag) rowHolder.rightHolder.rootView.getTag(KEY_ROOM_TAG);
                        RoomInfo roomInfo = (RoomInfo) rowHolder.rightHolder.rootView.getTag();
                        if (roomTag == null || roomInfo == null) {
                            continue;
                        }
                        int tabId = roomTag.getCode();
                        if (tabId == 13 || tabId == 15) {
                            String url = getAnimationPath(roomInfo);
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            GifPlayItem item = new GifPlayItem();
                            // The right cell's id is the row position plus one. Example: row 4
                            // gives ids 4 and 5.
                            item.id = position + 1;
                            item.url = url;
                            item.position = tabId;
                            item.gifView = rowHolder.rightHolder.imageLayout;
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null for ordinary rooms, for a missing source entry and for null input. Song-square
     * and topic-union rooms return their animation path.
     */
    private String getAnimationPath(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return null;
        }
        if (roomInfo.isSongSquare) {
            if (dataSource != null && dataSource.getFirstSongSquare() != null) {
                FirstSongSquare firstSongSquare = dataSource.getFirstSongSquare();
                // The kg-prefixed path is preferred, and the plain animationPath is used only when
                // it is empty. The topic branch below uses the same rule.
                String url = firstSongSquare.kgAnimationPath;
                if (TextUtils.isEmpty(url)) {
                    url = firstSongSquare.animationPath;
                }

                return url;
            }
        } else if (roomInfo.isTopicUnion) {
            if (dataSource != null) {
                TopicUnionEntity topicUnionEntity = dataSource.getTopic(roomInfo.topicPosition);
                if (topicUnionEntity != null) {
                    String url = topicUnionEntity.kgAnimationPath;
                    if (TextUtils.isEmpty(url)) {
                        url = topicUnionEntity.animationPath;
                    }

                    return url;
                }
            }
        }
        return null;
    }


    /**
     * Uses the child's locally visible rectangle, in the row's own coordinates, to require that a
     * quarter of the item height is visible past a 55dp band.
     */
    private boolean isRowVisible(View child, Activity activity) {
        // Sizes not yet computed make every row count as not visible.
        if (itemHeight <= 0) {
            return false;
        }
        int dpHotTag = DisplayUtils.dpToPx(activity, 55.0F);
        int posPx = itemHeight / 4;

        Rect rect = new Rect();
        // Fills rect with the part of the row currently on screen. The top grows when the row is
        // clipped at the top edge, and the bottom shrinks when it is clipped at the bottom.
        child.getLocalVisibleRect(rect);

        // Example with itemHeight 335 at 3px per dp: posPx is 83, so the top may be clipped by at
        // most 252px and the visible bottom must reach at least 165 + 83 = 248px.
        return rect.top <= itemHeight - posPx && rect.bottom >= dpHotTag + posPx;
    }


    /**
     * Holds the views of one room cell, looked up once per inflation. The overlay, line and text
     * views used by song-square and topic cells live in the same layout as the ordinary room
     * views.
     */
    public class RoomItemHolder {
        public View rootView;
        public TextView titleView;
        public TextView personView;
        public TextView playView;
        public SelectableRoundedImageView coverImage;
        public TextView singerView;
        public ImageView tagImage;
        public FxItemViewAllImageLayout imageLayout;
        public TextView starTagView;
        public ImageView activityImage;
        public View songSquareLine;
        public View songSquareAlpha;
        public TextView songSquareText;
        public TextView songSquareLineText;
        public TextView topicSubText;
        public TextView songSquareLineText2;
        public RelativeLayout childLayout;

        /**
         * Expects the cell layout to contain every id looked up here. The icon and the person
         * count are hidden once, and no bind path shows them again.
         */
        public RoomItemHolder(View rootView) {
            this.rootView = rootView;
            imageLayout = (FxItemViewAllImageLayout) rootView.findViewById(R.id.rl_img);
            titleView = (TextView) rootView.findViewById(androidx.media.R.id.title);
            this.personView = (TextView) rootView.findViewById(R.id.tv_person);
            this.playView = (TextView) rootView.findViewById(R.id.tv_play);
            this.singerView = (TextView) rootView.findViewById(R.id.tv_singer);
            this.coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.img);
            this.tagImage = (ImageView) rootView.findViewById(R.id.tag);
            this.starTagView = (TextView) rootView.findViewById(R.id.star_tag);
            this.activityImage = (ImageView) rootView.findViewById(R.id.fx_act);
            songSquareLine = (View) rootView.findViewById(R.id.fx_song_square_lin);
            songSquareAlpha = (View) rootView.findViewById(R.id.fx_song_square_alpha);
            songSquareText = (TextView) rootView.findViewById(R.id.fx_song_square_txt);
            songSquareLineText = (TextView) rootView.findViewById(R.id.fx_song_square_lin_tv);
            topicSubText = (TextView) rootView.findViewById(R.id.fx_topic_sub_txt);
            songSquareLineText2 = (TextView) rootView.findViewById(R.id.fx_song_square_lin_tv2);
            childLayout = (RelativeLayout) rootView.findViewById(R.id.rl_child);
            rootView.findViewById(androidx.media.R.id.icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_person).setVisibility(View.GONE);
        }

    }

    /**
     * Reads everything from the clicked view's tags: RoomInfo as the main tag, the RoomTag under
     * KEY_ROOM_TAG, and the click index under the content layout id.
     */
    private class ItemClickListener implements View.OnClickListener {
        public ItemClickListener(int pos, boolean isRight) {

        }

        @Override
        public void onClick(View view) {
            // Clicks on a cell whose main tag is not a RoomInfo are ignored.
            if (actionListener != null
                    && view.getTag() != null && view.getTag() instanceof RoomInfo) {
                RoomTag roomTag = null;
                if (view.getTag(KEY_ROOM_TAG) instanceof RoomTag) {
                    roomTag = (RoomTag) view.getTag(KEY_ROOM_TAG);
                }
                // The index defaults to 0 when the tag is absent or not an Integer.
                int position = 0;
                if (view.getTag(R.layout.kg_kan_live_list_item_type_content) != null
                        && view.getTag(R.layout.kg_kan_live_list_item_type_content) instanceof Integer) {
                    position = (int) view.getTag(R.layout.kg_kan_live_list_item_type_content);
                }

                // roomTag may be null here if no RoomTag was stored.
                actionListener.onRoomItemClick((RoomInfo) view.getTag(), roomTag, position);
            }
        }
    }

    /**
     * Tag object of a content row. The collect methods recognise content rows by this type and
     * read the two cells through it.
     */
    class RowHolder {
        RoomItemHolder leftHolder;
        RoomItemHolder rightHolder;
        /**
         * The adapter position of the row's last bind, rewritten on every bindRowView call.
         */
        int position;
    }

    /**
     * Tag object of a title row, holding the views bindTitleView updates.
     */
    class TitleHolder {
        TextView titleText;
        ImageView refreshIcon;
        View lineView;
        View moreLineView;
        TextView moreText;
        LinearLayout refreshLayout;
    }

}
