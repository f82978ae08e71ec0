/*
 * Card adapter for playlists. createView inflates a row with a title, an author line, three song
 * slots, a check-all view and a comment-count label, and keeps a SpecialHolder on the row.
 * bindData fills the row from the item's SpecialExtra, showing at most three songs. A click on the
 * comment label opens the comment list and records a trace. A click on a song slot posts a
 * FlowViewItem on EventBus with a click trace. Any other click goes to the enclosing list through
 * performItemClick.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowViewItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SongExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowAuthorDescView;
import com.zaltatro.android.netmusic.discovery.flow.widget.SkinSpecialCommentTextView;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends BaseFlowAdapter2 implements View.OnClickListener {
   private int itemWidth;

    public SpecialListAdapter(FlowAdapterHost host) {
        super(host);
        // Screen width minus 36dp, divided by three. Example: a 1080px screen at 3x density gives
        // (1080 - 108) / 3 = 324px.
        itemWidth = (DisplayUtils.getScreenWidth(KGApplication.getContext()) -
                DeviceUtils.dpToPx(KGApplication.getContext(), 36.0F)) / 3;
    }

    public View createView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.kg_discovery_flow_list_item_special, parent, false);
        SpecialHolder holder = new SpecialHolder(itemView);
        holder.title = (TextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_title);
        holder.authorDesc = (FlowAuthorDescView) itemView.findViewById(R.id.kg_flow_dynamic_info);
        holder.authorDesc.setGaps(host.gapsFour);
        // Slots are added in layout order, so slot i shows song i in bindData.
        holder.songHolders.add(new SongItemHolder(itemView,
                R.id.kg_discovery_flow_list_item_song_1));
        holder.songHolders.add(new SongItemHolder(itemView,
                R.id.kg_discovery_flow_list_item_song_2));
        holder.songHolders.add(new SongItemHolder(itemView,
                R.id.kg_discovery_flow_list_item_song_3));
        holder.checkAllView = itemView.findViewById(R.id.kg_discovery_flow_list_item_check_all);
        holder.commentCount = (SkinSpecialCommentTextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_comment_count);
        // The holder is keyed by the layout id, and bindData reads it under the same key. A view
        // that did not come from createView gives a null holder, and bindHolder then fails.
        itemView.setTag(R.layout.kg_discovery_flow_list_item_special, holder);
        // The row and the comment label share this listener, and onClick tells them apart by view
        // id.
        itemView.setOnClickListener(this);
        holder.commentCount.setOnClickListener(this);
        return itemView;
    }

    @Override
    public void bindData(View convertView, FlowBean item) {
        SpecialHolder holder = (SpecialHolder) convertView.getTag(R.layout.kg_discovery_flow_list_item_special);
        bindHolder(holder, item);
        SpecialExtra extra = (SpecialExtra) item.getExtra();
        // All slots are hidden first so a reused row that showed three songs does not keep stale
        // slots when the new item has fewer.
        for (int i = 0; i < holder.songHolders.size(); i++) {
            holder.songHolders.get(i).root.setVisibility(View.GONE);
        }
        // A null song list counts as empty. Songs beyond the three slots are skipped, so five
        // songs fill slots 0 to 2, and two songs leave slot 2 hidden.
        int size = extra.getSongs() == null ? 0 : extra.getSongs().size();
        if (size > 0) {
            for (int i = 0; i < size && i < holder.songHolders.size(); i++) {
                SongExtra songExtra = extra.getSongs().get(i);
                SongItemHolder songHolder = holder.songHolders.get(i);
                String url = songExtra.getAlbum();
                // An empty album falls back to the hash, and the default icon is used if the
                // resized URL is still empty. The same icon is shown if loading fails.
                if (StringUtils.isEmpty(url)) {
                    url = songExtra.getHash();
                }
                url = StringUtils.resizeImageUrl(url, 400);
               if (!StringUtils.isEmpty(url)) {
                   host.requestManager.load(url).error(R.drawable.kg_playlist_default_item_icon).into(songHolder.coverImage);
               } else {
                   songHolder.coverImage.setImageResource(R.drawable.kg_playlist_default_item_icon);
               }
                songHolder.songName.setText(songExtra.getName());
                // Stores the item and slot index so a later click on the slot can find its song.
                songHolder.bind(item, i);
                songHolder.root.setVisibility(View.VISIBLE);
            }
        }
        // The check-all view shows only when getSlid() is above 3, so 4 shows it and 3 hides it.
        if (extra.getSlid() > 3) {
            holder.checkAllView.setVisibility(View.VISIBLE);
        } else {
            holder.checkAllView.setVisibility(View.GONE);
        }
        // The label is the number formatted by formatCount with "评论" appended. The bean is kept as
        // the label's tag so onClick can read it, and a value of 0 or less hides the label.
        if (item.getCreateTime() > 0) {
            holder.commentCount.setTextAuto(NumberFormatUtils.formatCount(item.getCreateTime()) + "评论");
            holder.commentCount.setTag(item);
            holder.commentCount.setVisibility(View.VISIBLE);
        }  else {
            holder.commentCount.setVisibility(View.GONE);
        }
    }

     @Override
    public void onClick(View v) {
         // A click on the comment label does nothing unless the label's tag is a FlowBean whose
         // extra is a SpecialExtra.
         if (v.getId() == R.id.kg_discovery_flow_list_item_comment_count) {
             if (v.getTag() instanceof FlowBean) {
                 FlowBean bean = (FlowBean) v.getTag();
                 if (bean.getExtra() instanceof SpecialExtra) {
                     SpecialExtra extra = (SpecialExtra)bean.getExtra();
                     Bundle commentOpts = new Bundle();
                     // The cover is added only when present, so the comment screen receives no
                     // empty cover string.
                     if (!StringUtils.isEmpty(bean.getCover0())) {
                         commentOpts.putString("special_cover", bean.getCover0());
                     }
                     commentOpts.putString("special_name", extra.getTitle());
                     commentOpts.putLong("special_id", extra.getSpecialId());
                     commentOpts.putBoolean("is_from_special", false);
                     // Opens the comment list from the current fragment, passing the playlist id
                     // as a string, the title and the bundle.
                     CommentsListFragment.launch("ca53b96fe5a1d9c22d71c8f522ef7c4f", FragmentLauncher.getCurrentFragment(),
                             String.valueOf(extra.getSpecialId()), extra.getTitle(), commentOpts);
                     // Records the click with the playlist title at the end of the trace path.
                     EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogPlaylistCommentEntryClick);
                     task.setFo("/乐库/酷狗号/歌单/" + extra.getTitle());
                     TraceDispatcher.runTask(task);
                 }
             }
         } else {
             // Every other click, which is the row itself, goes to the enclosing list.
             performItemClick(v);
         }
     }

    /**
     * Adds the comment label, the check-all view and the song slots to the shared holder fields.
     */
    public class SpecialHolder extends BaseFlowHolder {
        public SkinSpecialCommentTextView commentCount;
        public View checkAllView;
        /**
         * Filled in createView with exactly three slots in layout order.
         */
        public List<SongItemHolder> songHolders = new ArrayList<>();

        public SpecialHolder(View root) {
            super(root);
        }
    }

    /**
     * One holder per song slot, listening to clicks on its own root. It is static, so it keeps
     * only the bean and index given to bind.
     */
    public static class SongItemHolder implements View.OnClickListener {
        private FlowBean bean;
        private int index;
        public View root;
        public View mainLayoutBg;
        public ImageView coverImage;
        public TextView songName;
        public ImageView playButton;

        public SongItemHolder(View parent, int res) {
            root = parent.findViewById(res);
            mainLayoutBg = root.findViewById(R.id.main_layout_bg);
            coverImage = (ImageView) root.findViewById(R.id.kg_discovery_flow_list_item_head_image);
            songName = (TextView) root.findViewById(R.id.kg_discovery_flow_list_item_song_name);
            playButton = (ImageView) root.findViewById(R.id.kg_discovery_flow_list_item_song_play);
            root.setOnClickListener(this);
            // The background layer is hidden when the slot is created, and nothing in this adapter
            // shows it again.
            mainLayoutBg.setVisibility(View.GONE);
        }

        public void bind(FlowBean item, int index) {
            bean = item;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // A slot that was never bound ignores clicks.
            if (bean == null) {
                return;
            }
            if (bean.getExtra() instanceof SpecialExtra) {
                long userId = bean.getUserId();
                if (!(bean.getExtra() instanceof SpecialExtra)) {
                    return;
                }
                SpecialExtra extra = (SpecialExtra) bean.getExtra();
                int specialId = extra.getSpecialId();
                String specialIdStr = ((SpecialExtra) bean.getExtra()).getTitle();
                // Posts the play button view, the playlist title (held in specialIdStr), the user
                // id, the playlist id and the slot index for any EventBus subscriber.
                EventBus.getDefault().post(new FlowViewItem(playButton, specialIdStr, userId, specialId, index));
                // The index came from the bindData loop, where it was below that bean's song
                // count, so it is within the list.
                String name = extra.getSongs().get(index).getName();
                String specialIdStr1 = extra.getTitle();
                // The click trace puts the song name in the path, passes the playlist id and slot
                // index, and sets the title as sn.
                ClickTraceTask task = new ClickTraceTask(KGApplication.getContext(), FlowTraceEvent.dogSongNameClick,
                        "/乐库/酷狗号/歌单/" + name, String.valueOf(extra.getSpecialId()), String.valueOf(index));
                task.setSn(String.valueOf(specialIdStr1));
                TraceDispatcher.runTask(task);
            }

        }
    }
}
