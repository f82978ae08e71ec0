/*
 * Lays out a flat list of short-video entities and operation entities as a two-column ListView,
 * where row r shows items 2r and 2r+1. getView passes each row to bindRow, which reuses a RowTag
 * holding two BannerSource holders, records the row index, and binds each cell through bindEntity
 * as either a video card or an operation banner. Each cell's root keeps its bound entity as its
 * view tag. The click listeners and reportVisibleItems read that tag back to call
 * ShortVideoClickListener or to hand exposure and preload lists to VisibleReportListener. Cell
 * sizes are worked out once from the screen width when the adapter is built.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.fanxing.fxshortvideo.controller.OperateBannerController;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains.WrittenChainsManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.holder.BannerSource;
import com.zaltatro.fanxing.report.exposure.ShortVideoReporter;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.livelist.adapter.ListBaseAdapter;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.ImageUrlUtils;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频 列表 Adapter
 */
public class ShortVideoListAdapter extends ListBaseAdapter<PtcBaseEntity> {
    private static final String TAG = "com.zaltatro.android.app.fanxing.fxshortvideo.a.b";

    /**
     * Returned by getViewTypeCount; the NORMAL and CHAINS values are the row kinds that getView
     * switches on.
     */
    public static final int VIEW_PROPERTY_COUNT = 3;
    public static final int VIEW_PROPERTY_NORMAL = 0;
    public static final int VIEW_PROPERTY_CHAINS = 1;

    private LayoutInflater inflater;
    /**
     * itemWidth, itemHeight, cellHeight and layoutParams are filled once by initLayoutParams and
     * stay fixed afterwards.
     */
    private int itemWidth;
    private int itemHeight;
    private int cellHeight;
    /**
     * One LayoutParams instance is applied to both cover views of every inflated row, so all
     * covers share the same pixel size.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ShortVideoClickListener listener;
    private boolean hasHeader = false;
    /**
     * When set, replaces any operation entity in the list that has the same action type at bind
     * time.
     */
    private ShortVideoOperateEntity operateEntity;
    /**
     * Overwritten each time a chains layout is inflated, so it refers only to the most recently
     * created chains view.
     */
    private WrittenChainsManager.WrittenChainsView chainsHolder;
    private Activity activity;
    private VisibleReportListener reportListener;

    public ShortVideoListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Sizes must exist before the first getView, because bindRow applies layoutParams to newly
        // inflated covers.
        initLayoutParams();
    }

    public void setListener(ShortVideoClickListener listener) {
        this.listener = listener;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public void setOperateEntity(ShortVideoOperateEntity operateEntity) {
        this.operateEntity = operateEntity;
    }

    @Override
    public int getCount() {
        // Rows, not items, are counted: two entities per row, rounded up, so 5 items give (5 + 1)
        // / 2 = 3 rows, and a null list gives 0.
        int headerCount = hasHeader ? 1 : 0;
        return headerCount + (items == null ? 0 : items.size() + 1) / 2;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_PROPERTY_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for every position, so getView sends each row to the VIEW_PROPERTY_NORMAL
        // branch.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        Logger2.debug(TAG, " 22 -- count = " + getCount() + "-- position=" + position);
        switch (itemViewType) {
            case VIEW_PROPERTY_NORMAL: {
                // Subtracts the header row, if any, so bindRow receives a zero-based data row
                // index.
                convertView = bindRow(position - (hasHeader ? 1 : 0), convertView, parent);
                break;
            }
            case VIEW_PROPERTY_CHAINS: {
                // The ChainsTag marker tells a chains view apart from a recycled item row, which
                // carries a RowTag, so a row view is never reused as a chains view.
                if (convertView == null || !(convertView.getTag() instanceof ChainsTag)) {
                    convertView = inflater.inflate(R.layout.fx_new_written_chains_layout, parent, false);
                    chainsHolder = new WrittenChainsManager.WrittenChainsView(convertView);
                    WrittenChainsManager.bind(chainsHolder);
                    convertView.setTag(new ChainsTag());
                }
                break;
            }
            default:
                break;
        }
        return convertView;
    }


    /***
     * 绑定数据
     * @param position  每行index
     * @param convertView
     * @param parent
     * @return
     */
    private View bindRow(int position, View convertView, ViewGroup parent) {
        Logger2.debug(TAG, " 11 -- count = " + getCount() + "-- position=" + position);
        RowTag tag;
        // A recycled view is reused only if it carries a RowTag; anything else is replaced by a
        // fresh two-cell layout.
        if (convertView == null || !(convertView.getTag() instanceof RowTag)) {
            convertView = inflater.inflate(R.layout.fx_short_video_list_item, parent, false);
            tag = new RowTag();
            tag.leftHolder = new BannerSource(convertView.findViewById(R.id.fx_short_Video_left_item));
            tag.rightHolder = new BannerSource(convertView.findViewById(R.id.fx_short_video_right_item));
            //设置宽高
            tag.leftHolder.cover.setLayoutParams(layoutParams);
            tag.rightHolder.cover.setLayoutParams(layoutParams);
            //绑定holder
            convertView.setTag(tag);
        } else {
            tag = (RowTag) convertView.getTag();
        }
        //注意此处，每行的position由上层传递进来
        tag.position = position;

        //设置点击
        tag.leftHolder.root.setOnClickListener(new ItemClickListener(position, false));
        tag.rightHolder.root.setOnClickListener(new ItemClickListener(position, true));

        // Row 3 maps to flat items 6 (left) and 7 (right); with an odd item count, the last row's
        // right index is one past the final item.
        int leftP = position * 2;
        int rightP = position * 2 + 1;
        Logger2.debug(TAG, "count = " + getCount() + "-- position=" + position);
        Logger2.debug(TAG, "leftP,rightP = " + leftP + "," + rightP);

        PtcBaseEntity leftItem = getItem(leftP);
        PtcBaseEntity rightItem = getItem(rightP);

        // Both cells are rebound on every call, so a recycled holder never keeps stale content; a
        // null item hides its cell.
        bindEntity(tag.leftHolder, leftItem);
        bindEntity(tag.rightHolder, rightItem);

        return convertView;
    }

    private void bindEntity(BannerSource holder, PtcBaseEntity ptcBaseEntity) {
        if (ptcBaseEntity == null) {
            // INVISIBLE rather than GONE keeps the empty right cell's space, so the last row's
            // left cell stays in its column.
            holder.root.setVisibility(View.INVISIBLE);
        } else {
            if (ptcBaseEntity instanceof ShortVideoItemEntity) {
                bindVideoItem(holder, (ShortVideoItemEntity) ptcBaseEntity);
            } else if (ptcBaseEntity instanceof ShortVideoOperateEntity) {
                ShortVideoOperateEntity operateEntity = ((ShortVideoOperateEntity) ptcBaseEntity);
                // Only the action type is compared: a list entry with action type 3 is shown with
                // the adapter-wide entity's data when that entity also has type 3.
                if (this.operateEntity != null && this.operateEntity.getAction_type() == operateEntity.getAction_type()) {
                    operateEntity = this.operateEntity;
                }
                bindOperateItem(holder, operateEntity);
            }
        }
    }

    private void bindVideoItem(BannerSource holder, ShortVideoItemEntity videoItem) {
        // The entity is stored on the root so ItemClickListener and reportVisibleItems can recover
        // what this cell shows.
        holder.root.setTag(videoItem);
        //字体 头像 填充
        holder.mask.setVisibility(View.GONE);
        holder.subtitle.setVisibility(View.GONE);
        holder.extraLabel.setVisibility(View.GONE);
        holder.likes.setVisibility(View.VISIBLE);
        holder.views.setVisibility(View.VISIBLE);
        holder.likes.setText(formatCount(videoItem.likes));
        holder.views.setText(formatCount(videoItem.views));
        holder.nickName.setText(videoItem.nick_name);
        holder.title.setText(videoItem.title);
        holder.extraLabel.setVisibility(View.GONE);
        holder.userInfoLayout.setVisibility(View.VISIBLE);

        // Nickname and avatar taps report only the single entity through onItemClick, separate
        // from the whole-cell click.
        holder.nickName.setOnClickListener(new EntityClickListener(videoItem));
        holder.avatar.setOnClickListener(new EntityClickListener(videoItem));

        //图片填充
        String url = ImageUrlUtil.toImageUrl(videoItem.img);
        url = ImageUrlUtils.processVideoImage(url, "100x100");
        String urlGif = ImageUrlUtil.toImageUrl(videoItem.gif);
        urlGif = ImageUrlUtils.processVideoImage(urlGif, "373x497");
        Glide.with(holder.root.getContext()).load(url).transform(new BitmapTransformation[]{new BorderedCropTransformation(holder.root.getContext())}).error(R.drawable.fx_icon_user_image_default_blue).into(holder.avatar);
        Glide.with(holder.root.getContext()).load(urlGif).error(R.color.fx_sv_img_emtry).into(holder.cover);

        holder.root.setVisibility(View.VISIBLE);
    }

    private void bindOperateItem(BannerSource holder, ShortVideoOperateEntity entity) {
        // Video-card views are hidden and banner views shown below, which reverses what
        // bindVideoItem set on a recycled holder.
        holder.root.setTag(entity);
        //字体 头像 填充
        holder.likes.setVisibility(View.GONE);
        holder.views.setVisibility(View.GONE);
        holder.userInfoLayout.setVisibility(View.GONE);
        holder.title.setText(entity.title1);
        holder.subtitle.setText(entity.title2);
        // For action type 3 this text is replaced by the city name a few lines down.
        holder.coverText.setText(entity.cover_text);
        // Action types 1 and 2 use 16dp cover text and types 3 and 4 use 24dp; any other type
        // keeps the icon and text size from the holder's previous bind.
        if (entity.getAction_type() == 1) {
            holder.labelIcon.setImageResource(R.drawable.fx_pub_label_icon_lht2_90x90);
            holder.coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (entity.getAction_type() == 2) {
            holder.labelIcon.setImageResource(R.drawable.fx_pub_label_icon_lht_90x90);
            holder.coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (entity.getAction_type() == 3) {
            holder.labelIcon.setImageResource(R.drawable.fx_pub_label_icon_lcs_90x90);
            String city = null;
            if (listener != null) {
                city = listener.getCityName();
            }
            // If no listener is set or it returns an empty name, the fixed fallback label is
            // shown.
            city = TextUtils.isEmpty(city) ? "同城" : city;
            holder.coverText.setText(city);
            holder.coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else if (entity.getAction_type() == 4) {
            holder.labelIcon.setImageResource(R.drawable.fx_pub_label_icon_lnew_90x90);
            holder.coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }

        //图片填充
        List<ShortVideoOperateEntity.VideoItem> videos = entity.getVideos();
        // Only the first video's gif is used as the cover; with no videos, the mask drawable is
        // shown directly.
        if (videos != null && !videos.isEmpty()) {
            String urlGif = ImageUrlUtil.toImageUrl(videos.get(0).gif);
            urlGif = ImageUrlUtils.processVideoImage(urlGif, "373x497");
            Glide.with(holder.root.getContext()).load(urlGif).error(R.drawable.fx_pub_label_img_mask_373x495).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.fx_pub_label_img_mask_373x495);
        }
        // A translucent dark layer over the cover, turned on only for banners.
        holder.mask.setBackgroundColor(holder.mask.getContext().getResources().getColor(R.color.fx_kan_black_30));
        holder.mask.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.root.setVisibility(View.VISIBLE);
    }


    /**
     * Thresholds are strict: 10000 prints "10000", 23456 prints "2.3万" and 12345678 prints
     * "1.2千万". The decimal separator follows the default locale.
     */
    private String formatCount(int count) {
        if (count > 10000000) {
            return String.format("%.1f", count / 10000000.0) + "千万";
        } else if (count > 10000) {
            return String.format("%.1f", count / 10000.0) + "万";
        } else {
            return "" + count;
        }
    }

    private void initLayoutParams() {
        if (itemWidth == 0 || itemHeight == 0) {
            // Half the screen width after a 2dp gap: on a 1080px screen at density 3, (1080 − 6) /
            // 2 = 537px per cell.
            itemWidth = (DeviceUtils.getScreenSize(KGCommonApplication.getContext())[0] - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 2.0F)) / 2;
            // Sets a 3:4 cover shape; 537 * 4 / 3 gives 716px with integer division.
            itemHeight = itemWidth * 4 / 3;
            layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            // Cover height plus 56dp, which leaves room for the text under each cover.
            cellHeight = itemHeight + DeviceUtils.dpToPx(KGCommonApplication.getContext(), 56.0F);
        }
    }

    public interface ShortVideoClickListener {
        /**
         * videos holds only the video entities, and position is the clicked item's index within
         * that filtered list.
         */
        void onItemClickInList(ShortVideoItemEntity videoEntity, ArrayList<ShortVideoItemEntity> videos, int position);//普通item点击

        void onItemClick(ShortVideoItemEntity videoEntity);//item中子元素点击，如“个人头像”

        /**
         * position here is the flat adapter index of the banner.
         */
        void onOperateClick(ShortVideoOperateEntity operateEntity, int position);//点击操作位

        String getCityName();//获取城市名称,"同城的标题需要"
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position, boolean rightItem) {
            // Turns the row index into a flat item index: row 4 gives 8 on the left and 9 on the
            // right.
            this.position = rightItem ? position * 2 + 1 : position * 2;
        }

        @Override
        public void onClick(View view) {
            // Reads the entity from the clicked root's tag, so the action always matches what
            // bindEntity last put in this cell.
            if (listener == null || view.getTag() == null || ! (view.getTag() instanceof PtcBaseEntity)) {
                return;
            }
            if (layoutParams != null) {
                PtcBaseEntity ptcBaseEntity = (PtcBaseEntity) view.getTag();
                if (ptcBaseEntity == null) return;
                if (ptcBaseEntity instanceof ShortVideoItemEntity) {
                    ArrayList videos = getVideoItems();
                    ShortVideoItemEntity currentEntity = (ShortVideoItemEntity) view.getTag();
                    // The index comes from indexOf on the filtered list, so banners placed before
                    // the item do not shift it; if the entity is not found, -1 is passed.
                    listener.onItemClickInList((ShortVideoItemEntity) ptcBaseEntity, videos, videos.indexOf(currentEntity));
                } else if (ptcBaseEntity instanceof ShortVideoOperateEntity) {
                    // Banners are reported with the flat index captured when the listener was
                    // made, not an index within the video list.
                    listener.onOperateClick((ShortVideoOperateEntity) view.getTag(), position);
                }
            }
        }
    }

    class EntityClickListener implements View.OnClickListener {
        private ShortVideoItemEntity entity;

        public EntityClickListener(ShortVideoItemEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            // Clicks with no listener set are dropped.
            if (listener != null) {
                listener.onItemClick(entity);
            }
        }
    }

    static class RowTag {
        /**
         * The data row index, set on every bind; reportVisibleItems doubles it to get the flat
         * item indexes.
         */
        int position;
        BannerSource leftHolder;
        BannerSource rightHolder;
    }

    /**
     * Empty marker used only to recognise a recycled chains view.
     */
    static class ChainsTag {
    }

    public void release() {
    }

    public ArrayList<ShortVideoItemEntity> getVideoItems() {
        // A new list is built on every call, with video entities in adapter order and operation
        // entities left out.
        ArrayList<ShortVideoItemEntity> arrayList = new ArrayList<>();
        for (PtcBaseEntity entity : getItems()) {
            if (entity instanceof ShortVideoItemEntity) {
                arrayList.add((ShortVideoItemEntity) entity);
            }
        }
        return arrayList;
    }

    /***
     * 上报可见结果
     */
    public void reportVisibleItems(ListView build) {
        // When there is no list, or the visible range is empty, both callbacks receive null
        // instead of an empty list.
        if (build == null) {
            if (reportListener != null) {
                reportListener.onPreloadVideos(null);
                reportListener.onReport(null);
            }
            return;
        }
        int start = build.getFirstVisiblePosition();
        int end = build.getLastVisiblePosition();
        // Clamps the start so that a negative first position cannot widen the child loop.
        if (start <= 0) start = 0;

        if (start > end) {
            if (reportListener != null) {
                reportListener.onPreloadVideos(null);
                reportListener.onReport(null);
            }
            return;
        }
        List<OperateBannerController.BannerSlot> preLoads = new ArrayList<>();
        List<ShortVideoReporter.ReportItem> reportItems = new ArrayList<>();
        // ListView child indexes start at 0 for the first visible row, so the loop runs once per
        // visible child from 0 through end − start.
        for (int i = 0; i <= end - start; i++) {
            View child = build.getChildAt(i);
            if (child == null) {
                continue;
            }
            //每一行
            Object tag = child.getTag();
            // Only two-cell rows are examined; chains views and other children are skipped.
            if (tag != null && tag instanceof RowTag) {
                //left
                RowTag rowTag = (RowTag) tag;
                if (rowTag.leftHolder != null && rowTag.leftHolder.root != null && rowTag.leftHolder.root.getVisibility() == View.VISIBLE) {
                    PtcBaseEntity tagVideo = (PtcBaseEntity) rowTag.leftHolder.root.getTag();
                    // the right item of this row is skipped as well
                    if (tagVideo == null || !ExposureStats.isViewExposed(child, true, true, 0)) continue;
                    String tagId = "";
                    if (tagVideo instanceof ShortVideoItemEntity) {
                        ShortVideoItemEntity videoEntity = (ShortVideoItemEntity) tagVideo;
                        tagId = videoEntity.id;
                    }
                    if (tagVideo instanceof ShortVideoOperateEntity) {
                        ShortVideoOperateEntity operateEntity = (ShortVideoOperateEntity) tagVideo;
                        // Banners have no video id, so their action type as a string is used as
                        // the report id.
                        tagId = operateEntity.getAction_type() + "";
                        //传入预加载的广告位
                        if (operateEntity.getVideos() != null && operateEntity.getVideos().size() > 1) {
                            preLoads.add(new OperateBannerController.BannerSlot(rowTag.position * 2, rowTag.leftHolder, operateEntity.getVideos()));
                        }
                    }
                    // Only the first 30 flat positions are reported: rows 0 to 14, so row 14
                    // reports 28 and 29 while row 15 reports nothing.
                    if (rowTag.position * 2 < 30) {
                        reportItems.add(new ShortVideoReporter.ReportItem(tagId, rowTag.position * 2));
                    }

                }
                //right
                if (rowTag.rightHolder != null && rowTag.rightHolder.root != null && rowTag.rightHolder.root.getVisibility() == View.VISIBLE) {
                    PtcBaseEntity tagVideo = (PtcBaseEntity) rowTag.rightHolder.root.getTag();
                    // A visible right cell with no tag ends this row's processing.
                    if (tagVideo == null) continue;
                    if (ExposureStats.isViewExposed(child, true, true, 0)) {
                        String tagId = "";
                        if (tagVideo instanceof ShortVideoItemEntity) {
                            ShortVideoItemEntity videoEntity = (ShortVideoItemEntity) tagVideo;
                            tagId = videoEntity.id;
                        }
                        if (tagVideo instanceof ShortVideoOperateEntity) {
                            ShortVideoOperateEntity operateEntity = (ShortVideoOperateEntity) tagVideo;
                            tagId = operateEntity.getAction_type() + "";
                            //传入预加载的广告位
                            if (operateEntity.getVideos() != null && operateEntity.getVideos().size() > 1) {
                                preLoads.add(new OperateBannerController.BannerSlot(rowTag.position * 2 + 1, rowTag.rightHolder, operateEntity.getVideos()));
                            }
                        }
                        // The limit checks the row's left index, which still keeps every right
                        // index at 29 or below.
                        if (rowTag.position * 2 < 30) {
                            reportItems.add(new ShortVideoReporter.ReportItem(tagId, rowTag.position * 2 + 1));
                        }
                    }
                }

            }
        }
        // The preload list is always handed over before the report list; both may be empty but are
        // not null on this path.
        if (reportListener != null) {
            reportListener.onPreloadVideos(preLoads);
            reportListener.onReport(reportItems);
        }
    }

    //上报listener
    public void setReportListener(VisibleReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public interface VisibleReportListener {
        /**
         * Called with null when there is no list or no visible range, and otherwise with the
         * exposed cells among the first 30 flat positions.
         */
        void onReport(List<ShortVideoReporter.ReportItem> visibleChild);

        /**
         * Gets the exposed banner cells that hold more than one video, each with its flat index
         * and holder.
         */
        void onPreloadVideos(List<OperateBannerController.BannerSlot> visibleChild);
    }

}
