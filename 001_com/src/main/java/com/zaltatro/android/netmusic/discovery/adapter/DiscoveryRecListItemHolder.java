/*
 * Holds the views of one recommendation list row and fills them on bind. The bean is mapped
 * through getItemData to an ItemBean, which supplies the cover, the name and either a date line
 * (for TopicItem entities) or a subtitle. bind also installs click listeners that pass path and
 * the item's entity to the ItemCallback. The play icon reports onItemAction, while the row, cover
 * and optional extra images all report onItemClick. bind always finishes by handing the original
 * bean to bindData.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.adapter.card.DiscoveryRecAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.card.ItemBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Row holder for the discovery recommendation lists. Subclasses override getItemData to map their
 * bean to an ItemBean. With the base hook returning null, bind only reaches bindData.
 */
public class DiscoveryRecListItemHolder<Bean> extends DiscoveryItemViewHolder<Bean> {

    public View imageLayout;
    public ImageView coverImage;//封面
    public ImageView playIcon;//播放按钮
    public TextView nameText;
    public TextView subText;
    public TextView timeText;
    public View timeIcon;
    /**
     * Read only inside bind, so changing it affects the row from its next bind onward.
     */
    private boolean playIconVisible = true;
    /**
     * The name's original size in pixels, captured from the layout in the constructor. Non-topic
     * rows restore it, because a reused holder may have been shrunk by a topic row.
     */
    private float nameTextSize;

    public DiscoveryRecListItemHolder(String rootTag, LayoutInflater inflater, DiscoveryRecAdapter.ItemCallback listener) {
        super(rootTag, listener);

        inflate(inflater, R.layout.kg_discovery_rec_list_item);

        imageLayout = findView(R.id.list_item_image_layout);
        coverImage = (ImageView) findView(R.id.list_item_image);
        playIcon = (ImageView) findView(R.id.list_item_play_icon);

        nameText = (TextView) findView(R.id.list_item_name);
        nameTextSize = nameText.getTextSize();
        subText = (TextView) findView(R.id.list_item_subtext);

        timeText = (TextView) findView(R.id.list_item_time);
        timeIcon = findView(R.id.ic_list_item_time);
    }

    public void setPlayIconVisible(boolean visible) {
        playIconVisible = visible;
    }

    /**
     * A null bean returns before bindData. A null ItemBean skips the row fields but still runs
     * bindData.
     */
    public void bind(final Context context, RequestManager glide, final Bean data) {
        if (data == null)
            return;

        final ItemBean item = getItemData(data);
        if (item != null) {

            loadImage(context, glide, coverImage, item.iconUrl);
            if (playIconVisible) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }
            setText(nameText, item.name);
            // For topic entities, subName is treated as a date string and shown on the time line
            // next to its icon. The subtitle is hidden and the name drops to the secondary text
            // size.
            if (item.entity instanceof TopicItem) {
                setText(timeText, formatDate(item.subName));
                timeText.setVisibility(View.VISIBLE);
                timeIcon.setVisibility(View.VISIBLE);
                subText.setVisibility(View.GONE);
                // getDimension returns pixels, hence COMPLEX_UNIT_PX. The dimension is read
                // through the application context, not the bind context.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGCommonApplication.getContext().getResources().
                        getDimension(R.dimen.kg_secondary_text_size));
            } else {
                setText(subText, item.subName);
                // Each branch sets every visibility and the text size, so a recycled holder never
                // keeps state from a row of the other kind.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
                timeText.setVisibility(View.GONE);
                timeIcon.setVisibility(View.GONE);
                subText.setVisibility(View.VISIBLE);
            }


            // The listener is only installed while the icon is shown. When the icon is hidden, a
            // listener from an earlier bind stays on it, but a GONE view takes no clicks.
            if (playIconVisible)
                imageLayout.findViewById(R.id.list_item_play_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // The play icon reports onItemAction, while the row itself reports
                            // onItemClick below. Both pass the same entity.
                            callback.onItemAction(path, v, item.entity);
                        }
                    }
                });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(path, v, item.entity);
                    }
                }
            });
            // 封面及附加图片的点击转发给整个条目
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the itemView listener set just above, so a cover tap ends
                    // as onItemClick with this row's entity.
                    if (itemView != null) {
                        itemView.performClick();
                    }
                }
            });
            // These extra images are optional in the layout, so each lookup is null-checked before
            // a forwarding listener is attached.
            if (findView(R.id.rec_playlist_img) != null) {
                findView(R.id.rec_playlist_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemView != null) {
                            itemView.performClick();
                        }
                    }
                });
            }
            if (findView(R.id.rec_guess_img) != null) {
                findView(R.id.rec_guess_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemView != null) {
                            itemView.performClick();
                        }
                    }
                });
            }
        }
        bindData(context, glide, data);
    }

    /**
     * Parses with the pattern "yyyy-MM-dd hh:mm:ss" and reformats as "M-dd": a single-digit month
     * has no leading zero and the day keeps two digits. A ParseException is swallowed and the
     * input comes back unchanged.
     */
    private String formatDate(String originDate) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("M-dd");
        try {
            originDate = format2.format(format.parse(originDate));
        } catch (ParseException e) {
        }
        return originDate;
    }

    /**
     * Overrides supply the ItemBean whose entity is later passed to the callback.
     */
    protected ItemBean getItemData(Bean data) {
        return null;
    }
}
