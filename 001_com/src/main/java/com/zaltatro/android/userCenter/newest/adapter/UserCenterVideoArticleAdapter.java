/*
 * Feeds a RecyclerView with a user's videos or articles, chosen by contentType, plus a single
 * empty, retry or loading placeholder and an optional loading footer. Boolean flags decide both
 * the row count and each row's view type. When showEmpty, showRetry or showLoading is set, the
 * list shows exactly one placeholder row and hides the items; empty takes priority over retry, and
 * retry over loading. Otherwise items fill positions 0 to size-1, and the footer, when shown, sits
 * at position size. Item rows report taps with their bound position through OnItemActionListener,
 * which also receives retry taps. The flag setters do not notify, so they take effect after the
 * caller triggers a refresh; mergeItems clears the flags once it appends new items.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.android.userCenter.newest.entity.UCenterItemEntity;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterVideoArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * These params objects are created once and shared by every row, so rules added in
     * onBindViewHolder apply to all rows at once.
     */
    private RelativeLayout.LayoutParams videoLayoutParams, picLayoutParams, videoContentParams, articleContentParams, dividerParams;
    private Drawable articleNoteIcon;
    /**
     * When true, the footer adds one extra position at the end of the list.
     */
    private boolean showFooter;
    private boolean showEmpty = false;
    private boolean showRetry = false;
    private boolean showLoading = false;
    private OnItemActionListener itemListener;
    /**
     * Starts as an empty list; setItems replaces it by reference with the caller's list.
     */
    private List<UCenterItemEntity> items = new ArrayList<>();
    private int contentType;//视频 1，文章 2

    public UserCenterVideoArticleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        initLayoutParams();
    }

    private void initLayoutParams() {
        articleNoteIcon = context.getResources().getDrawable(R.drawable.kg_newest_usercenter_articlenote_ic);
        articleNoteIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT)));
        articleNoteIcon.setBounds(0, 0, articleNoteIcon.getMinimumWidth(), articleNoteIcon.getMinimumHeight());

        // Video thumbnails are 133 by 75 dp, and their content block is the same 75 dp high so the
        // text sits beside the image at equal height. All dp values are converted to pixels once,
        // here.
        videoLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 133.0f), DisplayUtils.dip2px(context, 75.0f));
        videoLayoutParams.topMargin = DisplayUtils.dip2px(context, 2.0f);

        videoContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 75.0f));
        videoContentParams.topMargin = DisplayUtils.dip2px(context, 2.0f);

        // Article pictures are 84 dp squares pinned to the right edge, with an 84 dp content block
        // that onBindViewHolder places to their left.
        picLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 84.0f), DisplayUtils.dip2px(context, 84.0f));
        picLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        picLayoutParams.topMargin = DisplayUtils.dip2px(context, 2.0f);

        articleContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 84.0f));
        articleContentParams.topMargin = DisplayUtils.dip2px(context, 2.0f);

        // Describes a half-dp line that spans the content block horizontally and sits below it,
        // inset 12 dp on the left.
        dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 0.5f));
        dividerParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.kg_ucenter_video_item_content);
        dividerParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.kg_ucenter_video_item_content);
        dividerParams.addRule(RelativeLayout.BELOW, R.id.kg_ucenter_video_item_content);
        dividerParams.leftMargin = DisplayUtils.dip2px(context, 12.0f);
        dividerParams.bottomMargin = DisplayUtils.dip2px(context, 12.0f);
    }

    /**
     * Use 1 for videos and 2 for articles. Any other value binds item rows without filling any
     * content, and the empty message treats every value other than 1 as articles.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setShowRetry(boolean show) {
        showRetry = show;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public List<UCenterItemEntity> getItems() {
        return items;
    }

    /**
     * Stores the caller's list by reference and redraws everything; later changes to that list
     * show up only after another notify.
     */
    public void setItems(List<UCenterItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * For each incoming item, every existing item with the same id is replaced in place, unless
     * pullUpRefresh is true, in which case the existing copy is kept. Items with no match are
     * appended in incoming order. For example, existing ids [1,2] and incoming [2,3] with
     * pullUpRefresh false give [1,2',3], where 2' is the incoming item 2. Null or empty input does
     * nothing, not even a notify.
     */
    public void mergeItems(List<UCenterItemEntity> items, boolean pullUpRefresh) {
        if (!CollectionUtils.isEmpty(items)) {

            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            List<UCenterItemEntity> newItems = new ArrayList<UCenterItemEntity>();
            for (UCenterItemEntity item : items) {
                boolean update = false;
                for (int i = 0; i < this.items.size(); i++) {
                    // Matching is done only against items already in the list, so two incoming
                    // items that share a new id are both appended.
                    if (this.items.get(i).id == item.id) {
                        update = true;
                        if (!pullUpRefresh) {
                            this.items.set(i, item);
                        }

                    }
                }
                if (!update) {
                    newItems.add(item);
                }
            }

            // The placeholder flags are cleared only when something was appended; a merge that
            // only replaces items leaves an empty, retry or loading row showing.
            if (!CollectionUtils.isEmpty(newItems)) {
                this.items.addAll(newItems);
                this.showEmpty = false;
                this.showRetry = false;
                this.showLoading = false;
            }

            // Runs even when only replacements happened, so updated items are redrawn.
            notifyDataSetChanged();
        }
    }

    /**
     * The footer's position equals items.size(), which is where it is inserted or removed. The
     * flag is set before notifying so that getItemCount already reflects the change.
     */
    public void setFooterVisible(boolean visible) {
        if (visible) {
            showFooter = true;
            notifyItemInserted(items.size());
        } else {
            showFooter = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Type codes are 1 footer, 2 item, 3 retry, 4 empty and 5 loading. The placeholder checks
        // come first and ignore position, matching the single row that getItemCount returns for
        // them.
        if (showEmpty) {
            return 4;
        } else if (showRetry) {
            return 3;
        } else if (showLoading) {
            return 5;
        } else {
            if (showFooter) {
                // With a footer, the last position is the footer: 10 items give 11 rows, and
                // position 10 has type 1.
                if (position == getItemCount() - 1) {
                    return 1;
                } else {
                    return 2;
                }
            } else {

                return 2;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemview = null;
        if (viewType == 1) {
            itemview = inflater.inflate(R.layout.loading_layout2, parent, false);
            viewHolder = new FooterLoadingViewHolder(itemview);
        } else if (viewType == 4) {
            itemview = inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false);
            viewHolder = new EmptyViewHolder(itemview);
        } else if (viewType == 5) {
            itemview = inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false);
            viewHolder = new LoadingViewHolder(itemview);
        } else if (viewType == 3) {
            itemview = inflater.inflate(R.layout.refresh_layout, parent, false);
            viewHolder = new RefreshViewHolder(itemview);
        } else {
            itemview = inflater.inflate(R.layout.kg_newest_usercenter_video_item, parent, false);
            viewHolder = new StatusViewHolder(itemview);
            // Only item rows get the adapter as click listener; onClick depends on the position
            // tag set in onBindViewHolder.
            itemview.setOnClickListener(this);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Any placeholder flag collapses the list to one row, however many items are held.
        if (showEmpty || showRetry || showLoading) {
            return 1;
        } else {
            if (showFooter) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer and loading rows (types 1 and 5) need no binding and match none of the branches.
        if (getItemViewType(position) == 2) {
            // Stores the position at bind time for onClick; the tag is not updated if rows move
            // without being rebound.
            viewHolder.itemView.setTag(position);
            StatusViewHolder holder = (StatusViewHolder) viewHolder;
            UCenterItemEntity item = items.get(position);
            // The song line is hidden for both content types.
            holder.song.setVisibility(View.GONE);
            if (contentType == 1) {
                //视频
                holder.title.setText(item.title);
                holder.duration.setText(UserCenterStatusHelper.formatDuration(item.duration));
                Glide.with(context).load(item.imageUrl).error(R.drawable.kg_ucenter_video_list_default).into(holder.pic);
                if (!TextUtils.isEmpty(item.time)) {
                    holder.amount.setText(UserCenterStatusHelper.formatDate(item.time));
                } else {
                    holder.amount.setText("");
                }
                holder.pic.setLayoutParams(videoLayoutParams);
                holder.picBg.setLayoutParams(videoLayoutParams);
                // Adds the RIGHT_OF rule to the shared params on every bind. RelativeLayout keeps
                // one value per rule, so repeated binds overwrite it rather than piling rules up.
                videoContentParams.addRule(RelativeLayout.RIGHT_OF, R.id.kg_ucenter_video_item_pic);
                holder.contentLayout.setLayoutParams(videoContentParams);
                holder.contentLayout.setPadding(DisplayUtils.dip2px(context, 10f), 0, DisplayUtils.dip2px(context, 15f), 0);

            } else if (contentType == 2) {
                //文章
                holder.title.setText(item.title);
                Glide.with(context).load(item.imageUrl).error(R.drawable.kg_ucenter_status_photo_big_default).into(holder.pic);
                if (!TextUtils.isEmpty(item.time)) {
                    holder.amount.setText(UserCenterStatusHelper.formatDate(item.time));
                } else {
                    holder.amount.setText("");
                }
                // Duration views are hidden here; the video branch does not set their visibility.
                holder.duration.setVisibility(View.GONE);
                holder.durationLayout.setVisibility(View.GONE);
                holder.pic.setLayoutParams(picLayoutParams);
                holder.picBg.setLayoutParams(picLayoutParams);
                articleContentParams.addRule(RelativeLayout.LEFT_OF, R.id.kg_ucenter_video_item_pic);
                holder.contentLayout.setLayoutParams(articleContentParams);
                holder.contentLayout.setPadding(DisplayUtils.dip2px(context, 10f), 0, DisplayUtils.dip2px(context, 15f), 0);
            }
        } else if (getItemViewType(position) == 4) {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
            // Any content type other than 1 shows the article message.
            if (contentType == 1) {
                holder.messageView.setText("还没有发布过视频");
            } else {
                holder.messageView.setText("还没有发布过文章");
            }
        } else if (getItemViewType(position) == 3) {
            RefreshViewHolder holder = (RefreshViewHolder) viewHolder;
            // A fresh listener is attached each time the retry row is bound. It forwards to
            // whichever item listener is set when the button is tapped.
            holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onRetry();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // The tag is the Integer set in onBindViewHolder and is unboxed here. The listener is
            // read at click time, so it can be set after rows are bound.
            itemListener.onItemClick(v, (int) v.getTag());
        }
    }

    class FooterLoadingViewHolder extends RecyclerView.ViewHolder {
        public FooterLoadingViewHolder(View view) {
            super(view);
        }
    }

    class RefreshViewHolder extends RecyclerView.ViewHolder {
        private Button refreshButton;

        public RefreshViewHolder(View itemview) {
            super(itemview);
            refreshButton = (Button) itemview.findViewById(R.id.btn_refresh);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView messageView;

        public EmptyViewHolder(View itemview) {
            super(itemview);
            messageView = (TextView) itemview.findViewById(R.id.textViewMessage);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemview) {
            super(itemview);
        }
    }

    /**
     * Holds the views of one video or article row, looked up once per inflated layout.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView duration;
        TextView title;
        TextView song;
        TextView amount;
        LinearLayout durationLayout;
        LinearLayout contentLayout;
        View picBg, bottomLine;

        public StatusViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.kg_ucenter_video_item_pic);
            duration = (TextView) itemView.findViewById(R.id.kg_ucenter_video_item_duration);
            title = (TextView) itemView.findViewById(R.id.kg_ucenter_video_item_title);
            song = (TextView) itemView.findViewById(R.id.kg_ucenter_video_item_song);
            amount = (TextView) itemView.findViewById(R.id.kg_ucenter_video_item_amount);
            durationLayout = (LinearLayout) itemView.findViewById(R.id.kg_ucenter_video_item_duration_layout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.kg_ucenter_video_item_content);
            picBg = (View) itemView.findViewById(R.id.kg_ucenter_video_item_pic_bg);
            bottomLine = (View) itemView.findViewById(R.id.kg_ucenter_bottom_line);
        }
    }

    /**
     * Callbacks for the placeholder's retry button and for taps on item rows; a tap reports the
     * row position recorded at bind time.
     */
    public interface OnItemActionListener {
        void onRetry();

        void onItemClick(View view, int position);
    }

    /**
     * May be null, in which case taps and retries are ignored.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }
}
