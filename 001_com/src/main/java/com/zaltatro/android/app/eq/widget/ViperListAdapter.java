/*
 * Backs a list of ViperItem rows. notifyDataSetChanged works out each item's button state first,
 * and getView then draws rows from that stored state. The mode is fixed at construction and
 * defaults to 0 with the two-argument constructor. It decides both where state comes from and
 * which controls each row view gets. Download controls and comment areas carry their row position
 * as the view tag, and their clicks go to whichever listener is set, so a receiver can map a click
 * back to an item through getItem.
 */
package com.zaltatro.android.app.eq.widget;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.SingerEffectStore;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * List adapter for Viper items. Mode 0 takes the in-use state from audio preferences and shows a
 * download button. Mode 1 takes it from the SingerEffectStore singer effects and shows a check button. Any
 * other mode sets state only for undownloaded items and binds no download controls.
 */
public class ViperListAdapter extends BaseAdapter {
    private AbsBaseFragment fragment;
    private List<ViperItem> items;
    private DownloadClickListener downloadListener;
    private CommentClickListener commentListener;
    /**
     * Consulted only to ask whether an undownloaded item's key is downloading.
     */
    private AttachmentSource downloadManager;
    /**
     * Read on every state update and every new row view, so it must not change after rows have
     * been created.
     */
    private int mode;

    public ViperListAdapter(AbsBaseFragment fragment, AttachmentSource downloadManager) {
        this.fragment = fragment;
        this.downloadManager = downloadManager;
        this.items = new ArrayList<>();
    }

    public ViperListAdapter(AbsBaseFragment fragment, AttachmentSource downloadManager, int mode) {
        this(fragment, downloadManager);
        this.mode = mode;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument list do not
     * show. Nothing is restated or redrawn until notifyDataSetChanged is called.
     */
    public void setItems(List<ViperItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Overridden so states are recomputed on every refresh, before the base class asks the list to
     * redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        // Outside mode 0 these stay null and false, and only the mode-0 branch reads them.
        String viperPref = null, viperVpfPref = null;
        boolean equalizer = false;
        if (mode == 0) {
            viperPref = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
            viperVpfPref = AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath();
            equalizer = AudioSettingsPreferences.getInstance().isViperEqOpen();
        }
        // Changing the list while the loop walks it throws ConcurrentModificationException. The
        // loop is tried once more, and a second failure is only printed, leaving some items with
        // their previous state.
        try {
            updateItemStates(equalizer, viperPref, viperVpfPref);
        } catch (ConcurrentModificationException e) {
            try {
                updateItemStates(equalizer, viperPref, viperVpfPref);
            } catch (ConcurrentModificationException e1) {
                e1.printStackTrace();
            }
        }
        super.notifyDataSetChanged();
    }

    private void updateItemStates(boolean equalizer, String viperPref, String viperVpfPref) {
        for (ViperItem viperItem : items) {
            int type = viperItem.getType();
            // Undownloaded items are handled first and in every mode. Their state depends only on
            // whether a download for their key is in progress.
            if (type == ViperItem.TYPE_UNDOWNLOADED) {
                if (downloadManager.isDownloading(viperItem.getDownloadKey())) {
                    viperItem.setState(ViperDownloadButton.ButtonState.DOWNLOADING);
                } else {
                    viperItem.setState(ViperDownloadButton.ButtonState.DOWNLOAD);
                }
            } else if (mode == 1) {
                // The stored singer effect's file path and EQ settings are what the item is
                // compared against. If no effect is stored under the item's id, both are null.
                SingerEffectStore.SingerEffect viper70 = SingerEffectStore.getInstance().getById(viperItem.getId());
                String sampleRate = viper70 != null ? viper70.filePath : null;
                String channels = viper70 != null ? viper70.eqSettings : null;
                if (viperItem.isSameViper(type, sampleRate, channels)) {
                    viperItem.setState(ViperDownloadButton.ButtonState.USING);
                } else {
                    viperItem.setState(ViperDownloadButton.ButtonState.USE);
                }
            } else if (mode == 0) {
                boolean sameItem = viperItem.isSameViper(type, viperPref, viperVpfPref);
                // An item is USING only when the Viper EQ is switched on and isSameViper matches
                // both stored paths. With the EQ off, every downloaded item shows USE.
                if (equalizer && sameItem) {
                    viperItem.setState(ViperDownloadButton.ButtonState.USING);
                } else {
                    viperItem.setState(ViperDownloadButton.ButtonState.USE);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        ViewHolder2 holder;
        // Mode-specific controls are looked up only in their own mode; the other holder fields
        // stay null. getView later tests those nulls to choose its mode branch.
        if (convertView == null) {
            holder = new ViewHolder2();
            rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kg_eq_viper_list_item_layout, null, false);
            holder.title = (TextView) rootView.findViewById(R.id.viper_title);
            holder.vipMask = (KGImageView) rootView.findViewById(R.id.viper_vip_mask);
            holder.hotNew = (KGImageView) rootView.findViewById(R.id.viper_hot_new);
            holder.comment = rootView.findViewById(R.id.viper_comment);
            holder.commentIcon = (ImageView) rootView.findViewById(R.id.viper_comment_ic);
            holder.commentText = (TextView) rootView.findViewById(R.id.viper_comment_txt);
            holder.divider = rootView.findViewById(R.id.divider);
            holder.userCount = (TextView) rootView.findViewById(R.id.viper_usercount);
            if (mode == 1) {
                holder.loading = (ImageView) rootView.findViewById(R.id.viper_loading);
                holder.downloadCheck = (ImageButton) rootView.findViewById(R.id.viper_download_check);
                holder.downloadCheck.setVisibility(View.VISIBLE);
                holder.downloadCheck.setOnClickListener(downloadClickListener);
            } else if (mode == 0) {
                holder.downloadButton = (ViperDownloadButton) rootView.findViewById(R.id.viper_download);
                holder.downloadButton.setOnClickListener(downloadClickListener);
                holder.downloadScope = rootView.findViewById(R.id.viper_download_scope);
                holder.downloadScope.setOnClickListener(downloadClickListener);
                holder.downloadScope.setVisibility(View.VISIBLE);
            }
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder2) rootView.getTag();
        }
        // A recycled view may have shown another row, so every visible property below is set again
        // for this item.
        ViperItem item = items.get(position);

        int color = fragment.getActivity().getResources().getColor(R.color.kg_viper_color_style);
        int color2 = fragment.getActivity().getResources().getColor(R.color.white_50alpha);
        holder.title.setText(item.getName());
        if (item.getVipType() == 1) {
            holder.vipMask.setVisibility(View.VISIBLE);
        } else {
            holder.vipMask.setVisibility(View.GONE);
        }
        // The title is passed as the view to pad, so the badge space is reserved beside the title
        // text.
        applyMaskStyle(holder.hotNew, item.getMarkType(), holder.title);
        holder.userCount.setText(EQFunctionUtil.formatUsageCount(fragment.getActivity(), item.getUserCount()));
        // The position tag is what the comment listener uses to find the item, and it is refreshed
        // each time the view is rebound.
        holder.comment.setTag(position);
        holder.comment.setOnClickListener(commentClickListener);
        String commentCount = EQFunctionUtil.formatUsageCount(item.getCommentCount());
        // When the formatted count is exactly "0", a fixed label is shown instead of the number.
        if ("0".equals(commentCount)) {
            holder.commentText.setText("评论");
        } else {
            holder.commentText.setText(commentCount);
        }

        // True only for mode-0 holders. Both colour schemes set all five styled properties, so a
        // recycled view never keeps another row's highlight.
        if (holder.downloadScope != null) {
            holder.downloadScope.setTag(position);
            holder.downloadButton.setTag(position);
            holder.downloadButton.setState(item.getState());
            if (item.getState() == ViperDownloadButton.ButtonState.USING) {
                holder.title.setTextColor(color);
                holder.commentText.setTextColor(color);
                holder.commentIcon.setImageResource(R.drawable.ic_eq_comment_selected);
                holder.divider.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.viper_item_comment_divider));
                holder.userCount.setTextColor(color);
            } else {
                holder.title.setTextColor(Color.WHITE);
                holder.commentText.setTextColor(color2);
                holder.commentIcon.setImageResource(R.drawable.ic_eq_comment);
                holder.divider.setBackgroundColor(fragment.getResources().getColor(R.color.white_16alpha));
                holder.userCount.setTextColor(color2);
            }
        }
        // True only for mode-1 holders. The loading image's drawable is cast to Animatable, so the
        // layout must supply an animatable drawable there.
        if (holder.downloadCheck != null) {
            holder.downloadCheck.setTag(position);
            if (item.getState() == ViperDownloadButton.ButtonState.USING) {
                holder.downloadCheck.setImageResource(R.drawable.kg_eq_open_1);
                ((Animatable) holder.loading.getDrawable()).stop();
                holder.loading.setVisibility(View.GONE);
                // Highlight colours need both USING state and an item id equal to
                // UserVipHelper.getInt70(). A USING item with any other id keeps the checked image
                // but uses plain colours.
                if (UserVipHelper.getInt70() == item.getId()) {
                    holder.title.setTextColor(color);
                    holder.commentText.setTextColor(color);
                    holder.commentIcon.setImageResource(R.drawable.ic_eq_comment_selected);
                    holder.divider.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.viper_item_comment_divider));
                    holder.userCount.setTextColor(color);
                } else {
                    holder.title.setTextColor(Color.WHITE);
                    holder.commentText.setTextColor(color2);
                    holder.commentIcon.setImageResource(R.drawable.ic_eq_comment);
                    holder.divider.setBackgroundColor(fragment.getResources().getColor(R.color.white_16alpha));
                    holder.userCount.setTextColor(color2);
                }
            } else if (item.getState() == ViperDownloadButton.ButtonState.DOWNLOADING) {
                holder.title.setTextColor(Color.WHITE);
                holder.commentText.setTextColor(color2);
                holder.commentIcon.setImageResource(R.drawable.ic_eq_comment);
                holder.divider.setBackgroundColor(fragment.getResources().getColor(R.color.white_16alpha));
                holder.userCount.setTextColor(color2);
                holder.loading.setVisibility(View.VISIBLE);
                ((Animatable) holder.loading.getDrawable()).start();
                holder.downloadCheck.setImageResource(R.drawable.kg_eq_close_1);
            } else {
                holder.title.setTextColor(Color.WHITE);
                holder.commentText.setTextColor(color2);
                holder.commentIcon.setImageResource(R.drawable.ic_eq_comment);
                holder.divider.setBackgroundColor(fragment.getResources().getColor(R.color.white_16alpha));
                holder.userCount.setTextColor(color2);
                ((Animatable) holder.loading.getDrawable()).stop();
                holder.loading.setVisibility(View.GONE);
                holder.downloadCheck.setImageResource(R.drawable.kg_eq_close_1);
            }
        }
        return rootView;
    }

    /**
     * Styles 1, 2 and 3 differ only in the badge image. Each shows it and pads the root 18dp on
     * the left and 37dp on the right. Any other style hides the badge and sets right padding to 0.
     * For example, style 2 shows the hot badge with padding 18dp and 37dp.
     */
    private void applyMaskStyle(KGImageView itemView, int style, View root) {
        if (style == 1) {
            itemView.setImageResource(R.drawable.eq_viper_mask_new);
            itemView.setVisibility(View.VISIBLE);
            root.setPadding(DisplayUtils.dip2px(fragment.getContext(), 18f), 0, DisplayUtils.dip2px(fragment.getContext(), 37f), 0);
        } else if (style == 2) {
            itemView.setImageResource(R.drawable.eq_viper_mask_hot);
            itemView.setVisibility(View.VISIBLE);
            root.setPadding(DisplayUtils.dip2px(fragment.getContext(), 18f), 0, DisplayUtils.dip2px(fragment.getContext(), 37f), 0);
        } else if (style == 3) {
            itemView.setImageResource(R.drawable.eq_viper_mask_rec);
            itemView.setVisibility(View.VISIBLE);
            root.setPadding(DisplayUtils.dip2px(fragment.getContext(), 18f), 0, DisplayUtils.dip2px(fragment.getContext(), 37f), 0);
        } else {
            itemView.setVisibility(View.GONE);
            root.setPadding(DisplayUtils.dip2px(fragment.getContext(), 18f), 0, 0, 0);
        }
    }

    /**
     * Caches the row's child views on the row's tag, so a recycled convertView skips the lookups.
     */
    private class ViewHolder2 {
        ImageView loading;
        ImageButton downloadCheck;
        View downloadScope;
        ViperDownloadButton downloadButton;
        View comment;
        TextView userCount;
        TextView title;
        KGImageView vipMask;
        KGImageView hotNew;
        ImageView commentIcon;
        TextView commentText;
        View divider;
    }

    /**
     * May be set or replaced after rows are bound, because rows hold the fixed forwarding listener
     * below rather than this one.
     */
    public void setDownloadListener(DownloadClickListener listener) {
        this.downloadListener = listener;
    }

    public void setCommentListener(CommentClickListener listener) {
        this.commentListener = listener;
    }

    /**
     * Forwards to the current download listener. Clicks made while none is set are dropped.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadListener != null) {
                downloadListener.onClick(v);
            }
        }
    };

    /**
     * Forwards to the current comment listener, and drops clicks while none is set.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentListener != null) {
                commentListener.onClick(v);
            }
        }
    };

    /**
     * Receives the clicked download view, whose tag holds the row position as an Integer.
     */
    public interface DownloadClickListener {
        void onClick(View view);
    }

    /**
     * Receives the clicked comment area, whose tag holds the row position as an Integer.
     */
    public interface CommentClickListener {
        void onClick(View view);
    }
}
