/*
 * Adapter for the discovery page's list of ranking lists. getView picks one of two row layouts for
 * each RankInfo: a plain cover-and-name row when the rank has child ranks, or a category row with
 * an update text, a play button and up to three top song names. Play clicks go to a NetRequestor
 * that is built with this adapter as its callback. Loaded songs then return through onSongsLoaded
 * or onPlaylistSongsLoaded and are handed to the playback service. release must be called to free
 * the requestor.
 */
package com.zaltatro.android.netmusic.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.rankinglist.RankInfo;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.viper.R;

import java.util.List;

public class DiscoveryRankListAdapter extends AbstractKGAdapter<RankInfo> implements NetRequestor.RequestCallback {
    private LayoutInflater inflater;
    private String listSource;
    private RequestManager imageLoader;
    private AdapterView.OnItemClickListener itemClickListener;
    private DelegateFragment fragment;
    private Context context;
    private NetRequestor actionHelper;

    /**
     * The NetRequestor is given this adapter as its callback, so its results arrive in the
     * on...Loaded methods below. listSource is also the prefix of every pending play title.
     */
    public DiscoveryRankListAdapter(DelegateFragment fragment, String listSource, AdapterView.OnItemClickListener itemClickListener, RequestManager imageLoader, boolean hasHeader) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        this.actionHelper = new NetRequestor(fragment, this, listSource);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listSource = listSource;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the end get no view.
        if (position >= getCount()) {
            return null;
        }

        RankInfo item = getItem(position);
        if (item != null) {
            // A rank with at least one child rank uses the simple two-field layout; anything else
            // uses the category layout.
            if (item.getChildRanks() != null && item.getChildRanks().size() >= 1) {
                RankListHolder holder = null;
                // A recycled view is reused only if its tag holds the holder of this layout;
                // otherwise a fresh view is inflated, so the two layouts never get mixed up.
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    if (tag instanceof RankListHolder) {
                        holder = (RankListHolder) tag;
                    }
                }

                if (holder == null) {
                    convertView = this.inflater.inflate(R.layout.kg_ku_ranklist_list_item, null);
                    holder = new RankListHolder();
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.ku_ranlist_img);
                    holder.nameText = (TextView) convertView.findViewById(R.id.ku_ranklist_name);

                    convertView.setTag(holder);
                }

                // The position is stored under its own key, next to the holder tag, for code that
                // reads it back from the view.
                convertView.setTag(R.id.kg_list_item_pos, Integer.valueOf(position));
                String coverUrl = DisplayUtils.getSizedImageUrl(this.context, item.getImageUrl(), 2, false);

                // An OutOfMemoryError thrown while starting the image load is caught, so the row
                // still gets its name. If the load fails, the default rank icon is shown.
                try {
                    this.imageLoader.load(coverUrl).error(R.drawable.kg_ranklist_default_item_icon).into(holder.coverImage);
                } catch (OutOfMemoryError e) {
                }

                holder.nameText.setText(item.getRankName());
            } else {
                CategoryHolder holder = null;
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    if (tag instanceof CategoryHolder) {
                        holder = (CategoryHolder) tag;
                    }
                }

                if (holder == null) {
                    convertView = this.inflater.inflate(R.layout.kg_ranklist_category_list_item, null);
                    holder = new CategoryHolder();
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.ranlist_img);
                    holder.nameText = (TextView) convertView.findViewById(R.id.ranklist_name);
                    holder.updateText = (TextView) convertView.findViewById(R.id.update_frequency);
                    holder.playButton = (ImageButton) convertView.findViewById(R.id.ranklist_btn_play);
                    holder.top1View = convertView.findViewById(R.id.ranklist_top_1);
                    holder.top2View = convertView.findViewById(R.id.ranklist_top_2);
                    holder.top3View = convertView.findViewById(R.id.ranklist_top_3);
                    convertView.setTag(holder);
                }

                convertView.setTag(R.id.kg_list_item_pos, Integer.valueOf(position));

                String coverUrl = DisplayUtils.getSizedImageUrl(this.context, item.getImageUrl(), 2, false);
                try {
                    this.imageLoader.load(coverUrl)
                            .error(R.drawable.kg_ranklist_default_item_icon)
                            .into(holder.coverImage);
                } catch (OutOfMemoryError e) {
                }

                holder.nameText.setText(item.getRankName());
                holder.updateText.setText(item.getUpdateFrequency());
                // Rank type 4 shows no play button.
                if (item.getRankType() == 4) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    // A new listener replaces the old one on every bind. It calls
                    // getItem(position) at click time, so it acts on whatever item is at that
                    // position then.
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!IpCheckHelper.isIpForbidden()) {
                                IpCheckHelper.showForbiddenTip(1001);
                                return;
                            }

                            int collectId = getItem(position).getRankType();
                            // Types 1 and 3 do not play by id: 1 loads a ranking list and 3 plays
                            // a personal rank. All other types play by id, period and version and
                            // are recorded in the play statistics.
                            if (collectId != 1 && collectId != 3) {
                                RankInfo rank = getItem(position);
                                // Source A and rank B give the title "A/B".
                                actionHelper.setPendingTitle(listSource + "/" + rank.getRankName());
                                actionHelper.playRank(v, rank.getRankId(), collectId, rank.getRankPeriod(), rank.getRankVersion());
                                DetailStatisticsTask.traceRankPlay(rank.getRankName(), listSource);
                            } else {
                                RankInfo rank = getItem(position);
                                actionHelper.setPendingTitle(listSource + "/" + rank.getRankName());
                                if (collectId == 1) {
                                    actionHelper.loadRankingList(v);
                                } else {
                                    actionHelper.playPersonalRank(v);
                                }
                            }

                        }
                    });
                }

                List<String> songs = item.getTopSongNames();
                // With no top songs the block is INVISIBLE, not GONE, so the row keeps its height.
                if (songs == null || songs.size() <= 0) {
                    convertView.findViewById(R.id.ranklist_top_3_layout).setVisibility(View.INVISIBLE);
                } else {
                    convertView.findViewById(R.id.ranklist_top_3_layout).setVisibility(View.VISIBLE);
                    int songSize = songs.size();
                    // Each slot shows only if a song exists for it. With two songs, slots 1 and 2
                    // show and slot 3 is hidden.
                    holder.top1View.setVisibility(songSize >= 1 ? View.VISIBLE : View.INVISIBLE);
                    holder.top2View.setVisibility(songSize >= 2 ? View.VISIBLE : View.INVISIBLE);
                    holder.top3View.setVisibility(songSize >= 3 ? View.VISIBLE : View.INVISIBLE);
                    TextView topText;
                    ImageView topTag;
                    // The text and badge views are looked up inside each slot on every bind, not
                    // kept in the holder.
                    if (songSize >= 1) {
                        topText = (TextView) holder.top1View.findViewById(R.id.content_item_text);
                        topText.setText(songs.get(0));
                        topTag = (ImageView) holder.top1View.findViewById(R.id.content_item_tag);
                        topTag.setImageResource(R.drawable.kg_discovery_ranklist_smalltag_top_1);
                    }

                    if (songSize >= 2) {
                        topText = (TextView) holder.top2View.findViewById(R.id.content_item_text);
                        topText.setText(songs.get(1));
                        topTag = (ImageView) holder.top2View.findViewById(R.id.content_item_tag);
                        topTag.setImageResource(R.drawable.kg_discovery_ranklist_smalltag_top_2);
                    }

                    if (songSize >= 3) {
                        topText = (TextView) holder.top3View.findViewById(R.id.content_item_text);
                        topText.setText(songs.get(2));
                        topTag = (ImageView) holder.top3View.findViewById(R.id.content_item_tag);
                        topTag.setImageResource(R.drawable.kg_discovery_ranklist_smalltag_top_3);
                    }
                }
            }
        } else {
            // A null item still gets a category row, but only the holder and the position tag are
            // set; its views keep whatever a recycled row last showed.
            CategoryHolder holder = null;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof CategoryHolder) {
                    holder = (CategoryHolder) tag;
                }
            }

            if (holder == null) {
                convertView = this.inflater.inflate(R.layout.kg_ranklist_category_list_item, null);
                holder = new CategoryHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.ranlist_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.ranklist_name);
                holder.updateText = (TextView) convertView.findViewById(R.id.update_frequency);
                holder.playButton = (ImageButton) convertView.findViewById(R.id.ranklist_btn_play);
                holder.top1View = convertView.findViewById(R.id.ranklist_top_1);
                holder.top2View = convertView.findViewById(R.id.ranklist_top_2);
                holder.top3View = convertView.findViewById(R.id.ranklist_top_3);
                convertView.setTag(holder);
            }

            convertView.setTag(R.id.kg_list_item_pos, Integer.valueOf(position));
        }

        return convertView;
    }

    @Override
    public void onSongsLoaded(KGSong[] songs) {
        // Each song gets play source 1019 when its fee type is 0 and 1018 otherwise, before the
        // whole array is handed to playback.
        if (songs != null && songs.length > 0) {
            for (KGSong song : songs) {
                if (song.getFeeType() == 0) {
                    song.playSource = 1019;
                } else {
                    song.playSource = 1018;
                }
            }

            // Plays the whole array through the fragment's page path and fees delegate; an empty
            // or null array plays nothing.
            PlaybackServiceUtil.playAll(this.context, songs, -1, -3L, this.fragment.getPagePath(), this.fragment.getContext().getMusicFeesDelegate());
        }

    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long playlistId, int playlistType) {
        if (songs != null && songs.length > 0) {
            // Same as onSongsLoaded, but the playlist id and type are passed on and play sources
            // are not changed.
            PlaybackServiceUtil.playAll(this.context, songs, -1, -3L, this.fragment.getPagePath(), this.fragment.getContext().getMusicFeesDelegate(), playlistId, playlistType);
        }

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int sex, int count, Channel channel) {
    }

    /**
     * Frees the requestor built in the constructor; the adapter should not start plays after this.
     */
    public void release() {
        this.actionHelper.release();
    }

    /**
     * Views of the category row, found once when the row is inflated.
     */
    static class CategoryHolder {
        ImageView coverImage;
        TextView nameText;
        TextView updateText;
        ImageButton playButton;
        View top1View;
        View top2View;
        View top3View;
    }

    /**
     * Views of the simple row used for ranks that have child ranks.
     */
    static class RankListHolder {
        ImageView coverImage;
        TextView nameText;
    }
}
