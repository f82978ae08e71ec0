/*
 * Backs a list showing a feed page of section titles, two-column live-room cards and two-column
 * short-video cards, where each list row is built from one page of FocusListItem values that the
 * FocusListApi returns by row index. getItemViewType loads a page into the shared items field, and
 * getView must call it first; getView then dispatches on the first item's type to the title,
 * live-row or video-row binder. The row binders reuse recycled views through holder objects kept
 * in each row's tag. Each card is also tagged with its RoomInfo or ShortVideoItemEntity so the
 * click listeners can read the data back when tapped and forward it to an optional
 * ItemActionListener.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.SelectableRoundedImageView;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.CategorizedItem;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.FocusListApi;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.FocusListItem;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.FocusTitleEntity;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.ImageUrlUtils;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class FocusFeedAdapter extends BaseAdapter {
    private static final String TAG = "com.zaltatro.android.app.fanxing.fxshortvideo.a.a";
    // 直播卡片上保存 RoomTag 的 view tag key
    private static final int TAG_KEY_ROOM_TAG = 2130706432;
    /**
     * Card width and cover height in pixels; zero means not yet computed, which initSizes checks
     * before computing anything.
     */
    private int itemHeight = 0;
    private int itemWidth = 0;
    /**
     * Supplies the row count, each row's items, the flat short-video list and the live-room flag;
     * getCount tolerates null, but getItemViewType and bindRoomCard dereference it directly.
     */
    private FocusListApi dataSource;
    private Context context;
    /**
     * Pixel margins set by initSizes; topSpacing and rightSpacing are applied to each room card's
     * singer and play lines on every bind.
     */
    private int topSpacing;
    private int rightSpacing;
    private int itemSpacing;
    /**
     * Stays null until initSelectedBackground runs; bindRoomCard only sets a card background when
     * this is non-null.
     */
    private Drawable selectedBackground;
    private ItemActionListener listener;
    private LayoutInflater inflater;
    /**
     * Both are built once in initSizes: videoItemParams sizes the live cards' image area at width
     * by 5/8 of width, and liveItemParams sizes the video covers at width by 4/3 of width.
     */
    private LinearLayout.LayoutParams videoItemParams;
    private RelativeLayout.LayoutParams liveItemParams;
    /**
     * Items of the row last passed to getItemViewType; written there and read straight afterwards
     * in getView, so the two calls must stay paired on the same thread.
     */
    private FocusListItem[] items;


    /**
     * Builds the rounded, skin-coloured background shared by every room card root; until this is
     * called, bindRoomCard leaves card backgrounds untouched.
     */
    public void initSelectedBackground() {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(KGApplication.getContext().getResources().getDimension
                (R.dimen.kan_main_common_round_conner));//设置矩形的圆角半径
        gd.setColor(SkinEngine.getInstance().getColor("skin_list_selected", R.color.skin_list_selected));//设置矩形的填充颜色

        // DrawableUtil combines a transparent drawable and the rounded shape into one selector,
        // and that single instance is reused on every room card.
        selectedBackground =
                DrawableUtil.createSelector(new ColorDrawable(Color.TRANSPARENT), gd);
    }

    /**
     * Sizes are computed here from the screen so they are ready before the first getView; the
     * selected background is not built here.
     */
    public FocusFeedAdapter(Context context, FocusListApi dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        this.inflater = LayoutInflater.from(context);
        initSizes();

    }

    private void initSizes() {
        // Both dimensions start at zero, so the call from the constructor always computes.
        // Example: a 1080 px wide screen where 2 dp is 6 px gives itemWidth (1080-6)/2 = 537,
        // itemHeight 537*5/8 = 335 with integer division, and live height 537*4/3 = 716.
        if (itemWidth == 0 || itemHeight == 0) {
            int[] screenSize = DisplayUtils.getScreenSize(context);
            itemWidth = (screenSize[0] - DisplayUtils.dip2px(context, 2))
                    / 2;
            itemHeight = itemWidth * 5 / 8;
            videoItemParams = new LinearLayout.LayoutParams(itemWidth,
                    itemHeight);


            int liveWidth = (screenSize[0] - DisplayUtils.dip2px(context, 2))
                    / 2;
            int liveHeight = liveWidth * 4 / 3;

            liveItemParams = new RelativeLayout.LayoutParams(liveWidth, liveHeight);

            topSpacing = DeviceUtils.dpToPx(context, 3);
            itemSpacing = DeviceUtils.dpToPx(context, 4);
            rightSpacing = DeviceUtils.dpToPx(context, 7);
        }
    }
    @Override
    public int getCount() {
        // Each page is one list row, so the row count equals the page count.
        return dataSource == null ? 0 : dataSource.getPageCount();
    }

    @Override
    public Object getItem(int i) {
        // No per-position object is exposed; rows are bound straight from the pages.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public int getViewTypeCount() {
        // Types from getItemViewType must lie in 0..3, because ListView indexes its recycled-view
        // lists by type.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        // Besides returning the type, this stores the page in items so getView does not fetch it
        // twice; ListView also calls this for recycling, which overwrites the field.
        items = dataSource.getPageItems(position);
        // A row's type comes from its first item, so every page is expected to hold at least one
        // item, all of the same kind.
        int type = items[0].getType();
        return type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final  int type = getItemViewType(position);
        // Copied to a local right away, before any binder runs.
        final FocusListItem[] localItems = items;
        // Types 0 and 3 render as title rows, 1 as two live-room cards and 2 as two video cards;
        // any other type returns convertView unchanged, which may be null.
        switch(type) {
            case 1: {
                row = bindLiveRow(position, convertView, parent, localItems);
            } break;
            case 0:
            case 3: {
                row = bindTitleView(convertView, parent, localItems[0], position);
            } break;
            case 2: {
                row = bindVideoRow(position, convertView, parent, localItems);
            } break;
            default:
                break;
        }
        Logger2.debug(TAG, position + " ---" + "type=" + type + (( row == null) ? "it is null" : "not null"));
        return row;
    }

    /**
     * Views of one title row, looked up once and kept in the row's tag.
     */
    private static class TitleHolder
    {
        TextView liveTitle;
        View moreButton;
        View videoTitle;
        View videoDivider;
    }

    /**
     * Fires onVideoClick with the entity captured at bind time; bindVideoCard creates a new one on
     * each bind, so a recycled card reports its current video.
     */
    class VideoEntityClickListener  implements View.OnClickListener{
        private ShortVideoItemEntity entity;
        public VideoEntityClickListener(ShortVideoItemEntity entity)
        {
            this.entity = entity;
        }
        @Override
        public void onClick(View view) {
            if ( listener != null)
                listener.onVideoClick(entity);
        }
    }
    /**
     * Attached to video card roots only when a row is inflated; onClick finds the tapped entity
     * through the root's tag rather than the row position, so a recycled row still reports its
     * current card.
     */
    class VideoClickListener  implements View.OnClickListener{
        private int   position;
        public VideoClickListener(int position, boolean isRight)
        {
            // Flat card index from the row: row 3 gives 6 for the left card and 7 for the right.
            this.position = isRight ? (position * 2 + 1): (position * 2);
        }
        @Override
        public void onClick(View view) {
            if ( listener != null && view.getTag() != null && view.getTag() instanceof ShortVideoItemEntity)
            {
                if ( liveItemParams != null )
                {
                  // Passes a copy of the whole short-video list with the index found by
                  // equals-based indexOf; if the entity is not in the list, the index is -1.
                  List<ShortVideoItemEntity> datas =  dataSource.getShortVideos();
                    if ( datas != null  ) {
                        final ArrayList<ShortVideoItemEntity> list = new ArrayList<>(datas);
                        int index = list.indexOf((ShortVideoItemEntity)view.getTag());
                        listener.onVideoListClick(list,index);
                    }
                }
            }
        }
    }

    /**
     * Reads the RoomInfo and RoomTag that bindRoomCard stored on the card root and forwards them
     * with a flat position computed once, when the listener is created.
     */
    private class RoomClickListener implements View.OnClickListener {
        private int   position;
        public RoomClickListener(int position, boolean isRight)
        {
            // bindLiveRow passes the row position minus one, so for row 3 the right card gives
            // (3-1)*2+1 = 5.
            this.position = isRight ? (position * 2 + 1): (position * 2);
        }
        @Override
        public void onClick(View view) {
            if ( listener != null && view.getTag() != null && view.getTag() instanceof RoomInfo)
            {
                RoomTag roomTag = null;
                // The RoomTag is optional; a missing tag or one of another type is sent as null.
                if (view.getTag(TAG_KEY_ROOM_TAG)instanceof RoomTag)
                {
                    roomTag = (RoomTag)view.getTag(TAG_KEY_ROOM_TAG);
                }
                listener.onRoomClick((RoomInfo) view.getTag(), roomTag,position);
            }
        }
    }
    /**
     * Caches the sub-views of one video card; every id is looked up once, at inflation.
     */
    private static class VideoViewHolder {
        public View root;
        ImageView cover;
        LinearLayout typeLayout;
        ImageView typeIcon;
        TextView typeName;
        ImageView avatar;
        TextView authorName;
        TextView title;
        TextView likeCount;
        TextView playCount;
        TextView typeTitle;
        TextView geoDistance;
        View bottomLayout;
        public VideoViewHolder(View view)
        {
            this.root = view;

            this.cover = (ImageView) view.findViewById(R.id.fx_short_video_cover_photo_iv);
            this.typeLayout = (LinearLayout) view.findViewById(R.id.fx_short_video_type_layout);
            this.typeIcon = (ImageView) view.findViewById(R.id.fx_short_video_type_icon_iv);
            this.typeName = (TextView) view.findViewById(R.id.fx_short_video_type_name_tv);
            this.avatar = (ImageView) view.findViewById(R.id.fx_short_video_author_avatar_iv);
            this.authorName = (TextView) view.findViewById(R.id.fx_short_video_author_name_tv);
            this.title = (TextView) view.findViewById(R.id.fx_short_video_title_tv);
            this.likeCount = (TextView) view.findViewById(R.id.fx_short_video_like_nums_tv);
            this.playCount = (TextView) view.findViewById(R.id.fx_short_video_play_nums_tv);
            this.typeTitle = (TextView) view.findViewById(R.id.fx_short_video_type_title_tv);
            this.geoDistance = (TextView) view.findViewById(R.id.fx_short_video_geo_distance_tv);
            this.bottomLayout = view.findViewById(R.id.fx_short_video_img_bottom_layout);
        }
    }


    /**
     * Caches the sub-views of one room card and hides the person count and icon views once, at
     * creation.
     */
    class RoomViewHolder {
        public View root;
        public RelativeLayout imageLayout;
        public TextView nameView, personView, playView, singerView;
        public SelectableRoundedImageView coverImage;
        public RelativeLayout childLayout;
        public ImageView tagIcon, activityIcon;
        public View songSquareLayout, songSquareMask;
        public TextView songSquareText;
        public ImageView songSquareIcon;
        public TextView songSquareLabel;
        public TextView topicSubText;

        public RoomViewHolder(View view) {
            this.root = view;
            this.imageLayout = (RelativeLayout) view.findViewById(R.id.rl_img);
            this.nameView = (TextView) view.findViewById(androidx.media.R.id.title);
            this.personView = (TextView) view.findViewById(R.id.tv_person);
            // Hidden once here; no binder makes it visible again.
            this.personView.setVisibility(View.GONE);
            this.playView = (TextView) view.findViewById(R.id.tv_play);
            this.singerView = (TextView) view.findViewById(R.id.tv_singer);
            this.coverImage = (SelectableRoundedImageView) view.findViewById(R.id.img);
            this.tagIcon = (ImageView) view.findViewById(R.id.tag);
            this.activityIcon = (ImageView) view.findViewById(R.id.fx_act);
            this.songSquareLayout = view.findViewById(R.id.fx_song_square_lin);
            this.songSquareMask = view.findViewById(R.id.fx_song_square_alpha);
            this.songSquareText = (TextView) view.findViewById(R.id.fx_song_square_txt);
            this.songSquareIcon = (ImageView) view.findViewById(R.id.fx_song_square_lin_icon);
            this.songSquareLabel = (TextView) view.findViewById(R.id.fx_song_square_lin_tv);
            this.topicSubText = (TextView) view.findViewById(R.id.fx_topic_sub_txt);
            this.childLayout = (RelativeLayout) view.findViewById(R.id.rl_child);
            // The card layout must contain this icon view, or this line throws when the row is
            // inflated.
            View iconView = view.findViewById(androidx.media.R.id.icon);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs the two room cards of a live row; position is rewritten on every bind.
     */
    private static class LiveRowHolder {
        int position;
        RoomViewHolder left, right;
    }

    /**
     * Pairs the two video cards of a video row; position is rewritten on every bind.
     */
    private static  class VideoRowHolder {
        int position;
        VideoViewHolder left, right;
        public VideoRowHolder() {}
    }


    /**
     * Binds a section header: a live title text, a video title with an optional divider, or a
     * "more" button, chosen by the FocusTitleEntity type.
     */
    private View bindTitleView(View convertView, ViewGroup viewGroup,FocusListItem localItem, int position)
    {
        final TitleHolder holder;
        // A row is inflated only when there is nothing to recycle; otherwise the holder comes from
        // the tag, which relies on ListView passing back only views of the same type.
        if ( convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fx_focus_tab_title_item,
                    viewGroup, false);
            holder = new TitleHolder();

            holder.liveTitle = (TextView) convertView.findViewById(R.id.fx_focus_tab_live_title_divider);
            holder.moreButton = (View) convertView.findViewById(R.id.fx_focus_tab_more_btn);
            holder.videoTitle = convertView.findViewById(R.id.fx_focus_tab_title_video_text);
            holder.videoDivider = convertView.findViewById(R.id.fx_focus_tab_video_title_divider);

            convertView.setTag(holder);
        } else {
            holder = (TitleHolder)convertView.getTag();
        }
        // A null item or value, or any title type other than 1, 2 or 3, leaves the recycled row's
        // visibilities as they were last bound.
        if ( localItem != null && localItem.getValue() != null ) {
            // Title rows must carry a FocusTitleEntity, or this cast throws.
            final FocusTitleEntity focusItem = (FocusTitleEntity)localItem.getValue();
            if ( focusItem.type == 1) {
                holder.liveTitle.setText(focusItem.title);
                holder.liveTitle.setVisibility(View.VISIBLE);
                holder.videoTitle.setVisibility(View.GONE);
                holder.videoDivider.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
            }
            else if (focusItem.type == 2 )
            {
                holder.liveTitle.setVisibility(View.GONE);
                holder.videoTitle.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                // Only the video title at row 0 has its divider hidden; at any other position it
                // is shown.
                if (position == 0) {
                    holder.videoDivider.setVisibility(View.GONE);
                } else {
                    holder.videoDivider.setVisibility(View.VISIBLE);
                }
            }
            else if (focusItem.type == 3)
            {
                holder.liveTitle.setVisibility(View.GONE);
                holder.videoTitle.setVisibility(View.GONE);
                holder.videoDivider.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
                // A new listener is set on every bind and replaces the previous one.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns without calling the listener whenever
                        // DeviceInfo2.isThrottled(1000) is true.
                        if (DeviceInfo2.isThrottled(1000))
                            return;
                        if( listener != null)
                            listener.onMoreClick();
                    }
                });
            }
        }
        return convertView;
    }
    /**
     * Binds a row of one or two video cards from the page items, hiding cards that have no data.
     */
    private View bindVideoRow(int position, View convertView, ViewGroup viewGroup, FocusListItem[] localItems){
        VideoRowHolder videoRowHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fx_short_video_list_item,
                    viewGroup, false);

            videoRowHolder = new VideoRowHolder();
            videoRowHolder.left = new VideoViewHolder(
                    convertView.findViewById(R.id.fx_short_Video_left_item));
            videoRowHolder.right = new
                    VideoViewHolder(convertView.findViewById(R.id.fx_short_video_right_item));
            // Video covers take liveItemParams, so each is item width by 4/3 of it, e.g. 537 by
            // 716 px.
            videoRowHolder.left.cover.setLayoutParams(liveItemParams);
            videoRowHolder.right.cover.setLayoutParams(liveItemParams);
            // Created only at inflation; because the listeners resolve the card from its tag, they
            // stay valid when the row is recycled.
            videoRowHolder.left.root.setOnClickListener(new VideoClickListener(position,false));
            videoRowHolder.right.root.setOnClickListener(new VideoClickListener(position,true));

            convertView.setTag(videoRowHolder);
        }
        else {
            videoRowHolder = (VideoRowHolder) convertView.getTag();
        }
        videoRowHolder.position = position;
        // A page has two items for a full row, or one for a final odd item.
        if (localItems.length == 2) {
            // If either half is missing, the whole row is hidden but keeps its height, since
            // INVISIBLE views still take layout space.
            if ( localItems[0] == null || localItems[1] == null  || localItems[0].getValue() == null || localItems[1].getValue() == null)
            {
                videoRowHolder.left.root.setVisibility(View.INVISIBLE);
                videoRowHolder.right.root.setVisibility(View.INVISIBLE);
                return convertView;
            }
            final ShortVideoItemEntity focusItem = (ShortVideoItemEntity)localItems[0].getValue();
            final ShortVideoItemEntity focusItemRight = (ShortVideoItemEntity)localItems[1].getValue();
            bindVideoCard(videoRowHolder.left,  focusItem);
            bindVideoCard(videoRowHolder.right, focusItemRight);
            videoRowHolder.left.root.setVisibility(View.VISIBLE);
            videoRowHolder.right.root.setVisibility(View.VISIBLE);
        }
        else
        {
           // Single-item row: the left card is shown and the right stays invisible.
           final ShortVideoItemEntity focusItem = (ShortVideoItemEntity)localItems[0].getValue();
            if ( focusItem == null )
            {
                videoRowHolder.left.root.setVisibility(View.INVISIBLE);
                videoRowHolder.right.root.setVisibility(View.INVISIBLE);
                return convertView;
            }
            bindVideoCard(videoRowHolder.left,  focusItem);
            videoRowHolder.right.root.setVisibility(View.INVISIBLE);
            videoRowHolder.left.root.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Every visibility is reset first because the holder may be reused from another video.
     */
    private void bindVideoCard(VideoViewHolder holder, ShortVideoItemEntity data)
    {

        holder.typeLayout.setVisibility(View.GONE);
        holder.typeTitle.setVisibility(View.GONE);
        holder.geoDistance.setVisibility(View.GONE);
        holder.likeCount.setVisibility(View.VISIBLE);
        holder.playCount.setVisibility(View.VISIBLE);
        holder.bottomLayout.setVisibility(View.VISIBLE);
        // Counts of 10000 or less show as plain digits, e.g. 9876 as "9876".
        holder.likeCount.setText(formatCountPrefix(data.likes));
        holder.playCount.setText(formatCountPrefix(data.views));
        holder.authorName.setText(data.nick_name); // 作者昵称
        holder.title.setText(data.title);
        // The author name and avatar fire onVideoClick, while the card root keeps its list-level
        // VideoClickListener.
        holder.authorName.setOnClickListener(new VideoEntityClickListener(data));
        holder.avatar.setOnClickListener(new VideoEntityClickListener(data));
        // The avatar loads from data.img with a bordered crop; if loading fails, the default
        // avatar drawable is shown.
        Glide.with(holder.root.getContext()).load(
                ImageUrlUtil.toImageUrl(data.img))
                .transform(new BitmapTransformation[]{new BorderedCropTransformation(holder.root.getContext())})
                .error(R.drawable.fx_icon_user_image_default_blue).into(holder.avatar);

        // The cover loads from data.gif and falls back to a flat colour on error.
        Glide.with(holder.root.getContext()).load(
                ImageUrlUtil.toImageUrl(data.gif))
                .error(R.color.fx_sv_img_emtry).into(holder.cover);

        holder.geoDistance.setVisibility(View.GONE); // 管理标签
        holder.root.setVisibility(View.VISIBLE);
        // VideoClickListener reads this tag to locate the entity in the full list.
        holder.root.setTag(data);
    }

    /**
     * Binds a row of one or two live-room cards, passing each card its neighbour so the title
     * lines can be laid out together.
     */
    private View bindLiveRow(int position, View convertView, ViewGroup viewGroup, FocusListItem[] localItems)
    {
        LiveRowHolder rowHolder;

        if (convertView == null) {
            // Inflated with a null parent, so the layout root's layout_ attributes are not applied
            // and the list supplies default params.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fx_focus_tab_live_list_item_type, null);

            rowHolder = new LiveRowHolder();

            rowHolder.left = new RoomViewHolder(
                    convertView.findViewById(R.id.fx_focus_tab_live_list_content_left));
            rowHolder.right = new
                    RoomViewHolder(convertView.findViewById(R.id.fx_focus_tab_live_list_content_right));
            // The image area of each live card takes videoItemParams: item width by 5/8 of it,
            // e.g. 537 by 335 px.
            rowHolder.left.imageLayout.setLayoutParams(videoItemParams);
            rowHolder.right.imageLayout.setLayoutParams(videoItemParams);
            // The position handed to the listener is the row position minus one, computed only at
            // inflation and not refreshed when the row is recycled.
            rowHolder.left.root.setOnClickListener(new RoomClickListener(position - 1,false));
            rowHolder.right.root.setOnClickListener(new RoomClickListener(position - 1,true));
            // Both covers are given square corners.
            rowHolder.left.coverImage.setCornerRadii(0, 0, 0, 0);
            rowHolder.right.coverImage.setCornerRadii(0, 0, 0, 0);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (LiveRowHolder) convertView.getTag();
        }
        rowHolder.position = position;
        if (localItems.length == 2) {
            // Same rule as video rows: one missing half hides both cards.
            if ( localItems[0] == null || localItems[1] == null  || localItems[0].getValue() == null || localItems[1].getValue() == null)
            {
                rowHolder.right.root.setVisibility(View.INVISIBLE);
                rowHolder.left.root.setVisibility(View.INVISIBLE);
                return convertView;
            }

            final RoomInfo focusRoomInfo = (RoomInfo)localItems[0].getValue();
            final RoomInfo focusRoomInfoRight = (RoomInfo)localItems[1].getValue();

            // Each card gets its neighbour's room so bindSongTitle can decide whether an empty
            // title line still takes space; both items must be CategorizedItem, or the cast
            // throws.
            bindRoomCard(rowHolder.left, focusRoomInfo, focusRoomInfoRight, ((CategorizedItem)localItems[0]).getCategory());
            bindRoomCard(rowHolder.right, focusRoomInfoRight, focusRoomInfo, ((CategorizedItem)localItems[1]).getCategory());
            rowHolder.right.root.setVisibility(View.VISIBLE);
            rowHolder.left.root.setVisibility(View.VISIBLE);
        }
        else
        {
            final RoomInfo focusRoomInfo = (RoomInfo)localItems[0].getValue();
            if ( focusRoomInfo == null )
            {
                rowHolder.left.root.setVisibility(View.INVISIBLE);
                rowHolder.right.root.setVisibility(View.INVISIBLE);
                return convertView;
            }
            final RoomTag roomTag = ((CategorizedItem)localItems[0]).getCategory();
            // With no neighbour, bindSongTitle keeps an empty title line visible.
            bindRoomCard(rowHolder.left, focusRoomInfo, null, roomTag);
            rowHolder.right.root.setVisibility(View.INVISIBLE);
            rowHolder.left.root.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Fills one room card from data; dataRight is the neighbouring room, used only for the title
     * line, and roomTag is stored for clicks.
     */
    private void bindRoomCard(RoomViewHolder holder, RoomInfo data, final RoomInfo dataRight, RoomTag roomTag)
    {
        if (selectedBackground != null) {
            holder.root.setBackgroundDrawable(selectedBackground);
        }
        holder.root.setTag(data);
        // The RoomTag is stored under TAG_KEY_ROOM_TAG alongside the RoomInfo so RoomClickListener
        // can send both.
        holder.root.setTag(TAG_KEY_ROOM_TAG, roomTag);

        // Song-square views and the topic text are reset to hidden on every bind, since the card
        // may be recycled.
        holder.songSquareMask.setVisibility(View.GONE);
        holder.nameView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        holder.songSquareLayout.setVisibility(View.GONE);
        holder.playView.setVisibility(View.VISIBLE);
        holder.singerView.setVisibility(View.VISIBLE);
        holder.songSquareText.setVisibility(View.GONE);

        holder.topicSubText.setVisibility(View.GONE);
        String actImgStr = data.activityPic;
        // The activity badge shows only when activityPic is non-empty.
        if (!TextUtils.isEmpty(actImgStr)) {
            holder.activityIcon.setVisibility(View.VISIBLE);
            Glide.with(holder.root.getContext()).
                    load("" + actImgStr).into(holder.activityIcon);
        } else {
            holder.activityIcon.setVisibility(View.GONE);
        }


        holder.root.setTag(data);
        // Cover source precedence: imgPath over photoPath over userLogo, and userLogo counts only
        // for a followed room. E.g. isMyFocus true with userLogo and photoPath set but imgPath
        // empty picks photoPath.
        String picUrl = data.isMyFocus && !TextUtils.isEmpty(data.userLogo) ? data.userLogo : "";
        if (!TextUtils.isEmpty(data.getPhotoPath())) {
            picUrl = data.getPhotoPath();
        }
        if (!TextUtils.isEmpty(data.getImgPath())) {
            picUrl = data.getImgPath();
        }
        if (!TextUtils.isEmpty(picUrl)) {
            // Cover and user-logo URLs on these paths are rewritten through ImageUrlUtils before
            // loading; other URLs are used as they are.
            if (picUrl.contains("/v2/fxroomcover/")) {
                picUrl = ImageUrlUtils.processRoomCover(picUrl, "");
            } else if (picUrl.contains("/v2/fxuserlogo/")) {
                picUrl = ImageUrlUtils.processUserLogo(picUrl, "");
            }
        }
        // Reset before loading and set again below only for mobile live rooms, so a recycled card
        // does not keep the previous room's crop.
        holder.coverImage.setCropTop(false);
        Glide.with(holder.root.getContext()).load(picUrl).error(R.drawable.kg_kan_all_default_img)
                .into(holder.coverImage);

        // The child layout's parent must be a LinearLayout, or this cast throws; its bottom margin
        // is cleared on each bind.
        LinearLayout.LayoutParams personParams = (LinearLayout.LayoutParams) holder.childLayout.getLayoutParams();
        personParams.bottomMargin = 0;
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) holder.playView.getLayoutParams();
        RelativeLayout.LayoutParams singerParams = (RelativeLayout.LayoutParams) holder.singerView.getLayoutParams();

        holder.nameView.setText(data.nickName);
        bindSongTitle(holder.singerView, data, dataRight, personParams);
        holder.playView.setText(formatCount(data.viewerNum));

        if (data.isMobileLive == 1) holder.coverImage.setCropTop(true);

        // addRule with 0 clears a rule, so the singer line loses LEFT_OF and ALIGN_PARENT_BOTTOM
        // and the play count moves below it; these params are changed in place on every bind.
        singerParams.addRule(RelativeLayout.LEFT_OF, 0);
        singerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        singerParams.rightMargin = rightSpacing;
        singerParams.topMargin = topSpacing;
        playParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        playParams.addRule(RelativeLayout.BELOW, R.id.tv_singer);
        playParams.topMargin = topSpacing;
        playParams.leftMargin = 0;
        //处理喜欢icon显示
        if(dataSource.hasLiveRooms())
        {
            // The icon depends only on dataSource.hasLiveRooms(), so every card in the list shows
            // the same one.
            holder.tagIcon.setImageResource(R.drawable.fx_live_list_my_focus);
        }else
        {
            holder.tagIcon.setImageResource(R.drawable.kg_kan_all_tag_fx);
        }
        holder.tagIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the singer line to the song name if there is one, otherwise for mobile live rooms to
     * the topic and title; whether an empty line is hidden depends on the neighbouring room.
     */
    private void bindSongTitle(TextView tvLandscape, RoomInfo info, RoomInfo nextinfo, LinearLayout.LayoutParams personParams) {
        boolean isNextTitled = hasDisplayTitle(nextinfo);

        if (info.isMobileLive == 1) {
            if (TextUtils.isEmpty(info.songName)) {
                String str = "";
                if (!TextUtils.isEmpty(info.liveTopic)) {//话题
                    // Example: liveTopic "dance", an empty liveTitle and title "Hi" give
                    // "dance#Hi".
                    str = str + info.liveTopic + "#";
                }
                String taskName = info.liveTitle;
                if (TextUtils.isEmpty(taskName)) {
                    taskName = info.title;
                }
                if (!TextUtils.isEmpty(taskName)) {
                    str = str + taskName;
                }

                // Hidden only when empty and a neighbour exists that is not a song square; with no
                // neighbour, the empty line stays visible.
                if (TextUtils.isEmpty(str) && nextinfo != null &&
                        !nextinfo.isSongSquare) {
                    tvLandscape.setVisibility(View.GONE);
                } else {
                    tvLandscape.setVisibility(View.VISIBLE);
                }
                tvLandscape.setText(str);
            } else {
                String prefix = info.isSing == 1 ? "" : "";
                tvLandscape.setText(prefix + info.songName);
                tvLandscape.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-mobile rooms show only the song name; when it is missing, the blank line stays
            // visible if the neighbour shows a title, is a song square or is absent.
            if (TextUtils.isEmpty(info.songName)) {
                tvLandscape.setText("");
                if (!isNextTitled && nextinfo != null &&
                        !nextinfo.isSongSquare)
                    tvLandscape.setVisibility(View.GONE);
                else
                    tvLandscape.setVisibility(View.VISIBLE);
            } else {
                String prefix = info.isSing == 1 ? "" : "";
                tvLandscape.setText(prefix + info.songName);
                tvLandscape.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Reports whether a room would show a title line: for mobile live rooms, the topic plus
     * liveTitle; for other rooms, only songName, which replaces everything built before it.
     */
    private boolean hasDisplayTitle(RoomInfo info) {
        if (info == null) {
            return false;
        }
        String str = "";
        if (!TextUtils.isEmpty(info.liveTopic)) {
            str = str + "#" + info.liveTopic + "#";
        }
        str += info.liveTitle;
        if (info.isMobileLive != 1) {
            str = info.songName;
        }
        return !TextUtils.isEmpty(str);
    }


    /**
     * Counts of 10000 or less become plain decimal text; above that, the count is divided by
     * 10000, or by 10000000 when over 10000000, and passed to String.format with the pattern held
     * in viewer. E.g. 25000 passes 2.5.
     */
    private String formatCount(int count) {
        String viewer = count + "";
        if (count > 10000000) {
            viewer = "";
            viewer = String.format(viewer, count / 10000000.0) + "";
        } else if (count > 10000) {
            viewer = "";
            viewer = String.format(viewer, count / 10000.0) + "";
        }
        return viewer;
    }
    /**
     * Same thresholds as formatCount, used here for video like and play counts.
     */
    private String formatCountPrefix(int count) {
        String viewer = "" + count;
        if (count > 10000000) {
            viewer = "";
            viewer = String.format(viewer, count / 10000000.0) + "";
        } else if (count > 10000) {
            viewer = "";
            viewer = String.format(viewer, count / 10000.0) + "" ;
        }
        return viewer;
    }

    /**
     * Callbacks for the adapter's taps: the more button, an author tap, a video card tap with the
     * full list and its index, and a room card tap with its RoomTag and position.
     */
    public interface ItemActionListener {
        public void onMoreClick();
        public void onVideoClick(ShortVideoItemEntity entity);
        public  void onVideoListClick(ArrayList<ShortVideoItemEntity> data, int position);
        public void onRoomClick(RoomInfo info, RoomTag tag, int position);
    }
    /**
     * May be set or replaced at any time, because each click handler reads the field when clicked;
     * null turns off every callback.
     */
    public void setItemListener(FocusFeedAdapter.ItemActionListener listener) {
        this.listener = listener;
    }
}
