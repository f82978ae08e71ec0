/*
 * Shows downloaded accompaniment songs and chorus works in one recycler list, where each ListItem
 * picks an entry by type and index from either songList or chorusList. The constructor reads the
 * HQ bitrate threshold from config and registers a row-click listener that opens the entry.
 * AccompanyViewHolder fills each row from the matching entry and wires its sing and menu buttons
 * back to the adapter. Open, sing and delete actions all go through DownloadListener2 with the
 * entry's file path. toggleExpanded and collapseMenu share the expanded and expandedPosition state
 * that drives the quick-menu animation.
 */
package com.zaltatro.android.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.BaseRecyclerAnimationAdapter;
import com.zaltatro.android.common.entity.KtvChorusOpus;
import com.zaltatro.android.common.entity.KtvSongInfo;
import com.zaltatro.android.common.entity.ListItem;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.widget.SkinSecondImageView;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.viper.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DownloadedAccompanyListAdapter extends BaseRecyclerAnimationAdapter<ListItem> implements AdapterView.OnItemClickListener {
    private Context context = null;
    /**
     * Entries looked up by ListItem.getIndex() for type-0 items; it must be set before any binding
     * or click, because every lookup dereferences it without a null check.
     */
    List<KtvSongInfo> songList;
    /**
     * Entries looked up by ListItem.getIndex() for items of any type other than 0; it has the same
     * set-before-use rule as songList.
     */
    List<KtvChorusOpus> chorusList;
    KGRecyclerView recyclerView;
    LayoutInflater inflater = null;
    /**
     * Together with expandedPosition, this records which row's quick menu is open;
     * expandedPosition keeps the last toggled row even after a collapse.
     */
    private boolean expanded = false;
    private int expandedPosition = -1;
    private AbsFrameworkFragment fragment;
    private int bitrateThreshold;//hq门槛

    public void setSongList(List<KtvSongInfo> songList) {
        this.songList = songList;
    }

    public void setChorusList(List<KtvChorusOpus> chorusList) {
        this.chorusList = chorusList;
    }

    /**
     * The recycler view is stored and given its click listener here, so it must be the view this
     * adapter is attached to.
     */
    public DownloadedAccompanyListAdapter(Context context, AbsFrameworkFragment fragment, KGRecyclerView recyclerView) {
        this.context = context;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        // A config value of zero or below, for example one that was never set, falls back to 192;
        // bindData compares each entry's bitrate against this value to show the HQ icon.
        bitrateThreshold = ConfigManager2.getInstance().getInt(KtvConfigKeys.songHqVisibleBitrateSizeKey);
        if (bitrateThreshold <= 0) {
            bitrateThreshold = 192;
        }
        // An Activity's own inflater is preferred, and the system inflater service is used for any
        // other context.
        if (context instanceof Activity) {
            this.inflater = (((Activity) context).getLayoutInflater());
        } else {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        this.recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View v, int position, long id) {
                // getItem can return null for a position outside the data, such as a header row;
                // such clicks are ignored.
                if (getItem(position) == null) {
                    return;
                }

                downloadItem(getItem(position));
                // Any open quick menu is closed after the entry is opened, so no row is left
                // expanded.
                collapseMenu(null);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(DownloadedAccompanyListAdapter.this.context, EasyTraceIds.DOWNLOADED_ACCOMPANY_ITEM_CLICK));
            }
        });
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        // The view is inflated with a null parent, so its root layout params are dropped;
        // AccompanyViewHolder sets them again.
        return new AccompanyViewHolder(inflater.inflate(R.layout.kg_downloaded_accompany_list_item, null));
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (getItem(position) == null) {
            return;
        }

        ((AccompanyViewHolder) holder).bindData(getItem(position), position, DownloadedAccompanyListAdapter.this);
    }

    /**
     * Opens, closes or moves the single expanded quick menu. Starting collapsed, toggleExpanded(2)
     * animates (2, -1); a second toggleExpanded(2) flips expanded to false and animates (-1, 2);
     * toggleExpanded(5) while row 2 is open animates (5, 2) and refreshes both rows.
     */
    public void toggleExpanded(int position) {
        if (position < 0 || position >= getDataCount()) {
            return;
        }

        ListItem listItem = getItem(position);
        if (listItem == null) {
            return;
        }

        // The previous row counts only while it was actually open, so a closed menu passes -1 and
        // no collapse animation runs.
        int oldExpandedPosition = expanded ? expandedPosition : -1;

        // The same row toggles its state, and a different row always opens.
        if (expandedPosition == position) {
            expanded = !expanded;
        } else {
            expanded = true;
        }

        expandedPosition = position;

        // -1 tells the animation helper that no row should end up expanded.
        int quickMenuIndex = expanded ? expandedPosition : -1;

        // 执行动画
        QuickMenuHelper.animateMenuExpand(quickMenuIndex, oldExpandedPosition, recyclerView, null);

        // Both the new and the old rows are redrawn, so the old row drops its expanded look; the
        // old index can be -1.
        refreshItem(expandedPosition, false);
        refreshItem(oldExpandedPosition, false);
    }

    /**
     * Type 0 opens the song's file path and any other type opens the chorus at save path plus file
     * name, both through DownloadListener2 with the fragment. A null entry does nothing, but an
     * index outside the list throws.
     */
    void downloadItem(ListItem listItem) {
        DownloadListener2 downloadListener = DownloadListener2.getInstance(context);
        if (listItem.getType() == 0) {
            if (songList.get(listItem.getIndex()) != null) {
                downloadListener.openSong(songList.get(listItem.getIndex()).getFilePath(), fragment);
            }
        } else {
            if (chorusList.get(listItem.getIndex()) != null) {
                downloadListener.openChorus(chorusList.get(listItem.getIndex()).getSavePath() + chorusList.get(listItem.getIndex()).getFileName(), fragment);
            }
        }
    }

    /**
     * Called from the row's sing button; it passes the song's file path to singSong.
     */
    void downloadSong(KtvSongInfo ktvSongInfo) {
        DownloadListener2 downloadListener = DownloadListener2.getInstance(context);
        downloadListener.singSong(ktvSongInfo.getFilePath(), fragment);
    }

    /**
     * The chorus path is built the same way as in downloadItem and deleteItem: save path with the
     * file name appended directly.
     */
    void downloadChorus(KtvChorusOpus ktvChorusOpus) {
        DownloadListener2 downloadListener = DownloadListener2.getInstance(context);
        downloadListener.singChorus(ktvChorusOpus.getSavePath() + ktvChorusOpus.getFileName(), fragment);
    }

    /**
     * The animation runs only when a menu is really open. The state is cleared and the row
     * refreshed in every case, and expandedPosition is kept, so a later toggle on that row opens
     * it again.
     */
    public void collapseMenu(QuickMenuHelper.MenuAnimationListener animationListener) {
        if (expanded && expandedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1, expandedPosition, recyclerView, true, true, animationListener);
        }
        expanded = false;
        refreshItem(expandedPosition, false);
    }

    /**
     * Uses the same type and index lookup and the same paths as downloadItem, but calls the
     * listener's delete methods instead.
     */
    void deleteItem(ListItem listItem) {
        DownloadListener2 downloadListener = DownloadListener2.getInstance(context);
        if (listItem.getType() == 0) {
            if (songList.get(listItem.getIndex()) != null) {
                downloadListener.deleteSong(songList.get(listItem.getIndex()).getFilePath());
            }
        } else {
            if (chorusList.get(listItem.getIndex()) != null) {
                downloadListener.deleteChorus(chorusList.get(listItem.getIndex()).getSavePath() + chorusList.get(listItem.getIndex()).getFileName());
            }
        }
    }

    /**
     * Only a DownloadedAccompayFragment is asked to reload its data; any other fragment, or null,
     * is left as is.
     */
    void refreshFragment() {
        AbsFrameworkFragment fragment = this.fragment;
        if (fragment != null && fragment instanceof DownloadedAccompayFragment) {
            ((DownloadedAccompayFragment) fragment).refreshData();
        }
    }

    /**
     * The ListItem is looked up once, when the dialog is built, so the confirm action deletes the
     * entry that was at this position when the menu was tapped.
     */
    private void showDeleteConfirm(KtvSongInfo ktvSongInfo, final int position) {
        final ListItem listItem = getItem(position);
        if (listItem == null) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setPositiveText("删除");
        dialog.setMessage("确定删除“" + ktvSongInfo.getSongName() + "”伴奏？");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                deleteItem(listItem);
                // Adapter positions leave out the recycler's headers, so the header count is added
                // back; with one header, data position 0 is removed at row 1.
                notifyItemRemoved(position + recyclerView.getHeaderCount());
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.DOWNLOADED_ACCOMPANY_DELETE));
                refreshFragment();
            }

            @Override
            public void onNegativeClick() {
                // Only the negative button dismisses the dialog in this listener.
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    /**
     * Shortens str to about maxLen GBK bytes and appends "...", counting each character that GBK
     * encodes in more than one byte as two. Null, empty or non-positive maxLen returns str
     * unchanged, as does a string whose GBK length is within maxLen.
     */
    public String truncate(String str, int maxLen) {
        if (str != null && !"".equals(str) && maxLen > 0) {
            try {
                // The total is measured in GBK bytes, so a string of multi-byte characters can
                // pass the check with fewer characters than maxLen.
                int allLen = str.getBytes("GBK").length;
                if (maxLen < allLen) {
                    StringBuffer sb = new StringBuffer();
                    // maxLen shrinks inside the loop for each multi-byte character, which ends it
                    // early. With six two-byte characters (12 bytes) and maxLen 4, the loop
                    // appends two characters, maxLen drops to 2, and the result is those two
                    // characters plus "...".
                    for (int i = 0; i < maxLen; i++) {
                        char tmp = str.charAt(i);
                        sb.append(tmp);
                        if (isDoubleByte(tmp)) {
                            maxLen--;
                        }
                    }
                    return sb.append("...").toString();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // This is also reached when GBK is unsupported, after the stack trace is printed.
        return str;
    }

    /**
     * Returns true when the character encodes to more than one byte in GBK. Unsupported encoding
     * returns false, so every character then counts as one.
     */
    public boolean isDoubleByte(char tmp) {
        try {
            String tmpStr = String.valueOf(tmp);
            int allLen = tmpStr.getBytes("GBK").length;
            return allLen > 1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Caches the row's views once at creation; bindData is then called again for each reused row,
     * so every icon's visibility is set on every bind.
     */
    private static class AccompanyViewHolder extends KGRecyclerView.ViewHolder<ListItem> {
        public TextView nameView;
        public TextView singerView;
        public TextView sizeView;
        public View toggleMenuView;
        public TextView downloadButton;
        private View sizeSplitView;
        private View hqIconView;
        private View pitchIconView;
        private View p2pIconView;
        public View transIconView;
        public SkinSecondImageView silenceIconView;//是否是消音的“V”图标
        public View chorusIconView;//是否是合唱

        public AccompanyViewHolder(View itemView) {
            super(itemView);
            // These params stand in for the ones lost by inflating with a null parent, so the row
            // fills the list width and wraps its height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);

            nameView = (TextView) itemView.findViewById(R.id.kg_ktv_song_name);
            singerView = (TextView) itemView.findViewById(R.id.kg_ktv_singer_name);
            sizeView = (TextView) itemView.findViewById(R.id.kg_ktv_file_size);
            toggleMenuView = itemView.findViewById(R.id.btn_toggle_menu);
            downloadButton = (TextView) itemView.findViewById(R.id.kg_ktv_download_btn_id);
            sizeSplitView = itemView.findViewById(R.id.kg_ktv_file_size_split);
            hqIconView = itemView.findViewById(R.id.kg_ktv_hq_icon);
            pitchIconView = itemView.findViewById(R.id.kg_ktv_pitch_icon);
            p2pIconView = itemView.findViewById(R.id.kg_ktv_p2p_icon);
            transIconView = itemView.findViewById(R.id.kg_ktv_trans_icon);
            silenceIconView = (SkinSecondImageView) itemView.findViewById(R.id.kg_ktv_silence_icon);
            chorusIconView = itemView.findViewById(R.id.kg_ktv_chorus_icon);
        }

        /**
         * The adapter is passed in as objects and cast back, so the holder can reach its lists,
         * threshold and action methods. Type 0 binds a song and any other type binds a chorus; a
         * null entry leaves the row's views as they were.
         */
        @Override
        public void bindData(final ListItem listItem, final int position, Object objects) {
            if (listItem.getType() == 0) {
                //'0' is song
                final DownloadedAccompanyListAdapter adapter = (DownloadedAccompanyListAdapter) objects;
                final KtvSongInfo song = adapter.songList.get(listItem.getIndex());
                if (song != null) {

                    chorusIconView.setVisibility(View.GONE);

                    // HQ needs the bitrate to reach the adapter's threshold and the from type not
                    // to be 3; with the default 192, a 192 entry qualifies and a 128 entry does
                    // not.
                    if (song.getBitrate() >= adapter.bitrateThreshold && song.getFromType() != 3) {
                        this.hqIconView.setVisibility(View.VISIBLE);
                    } else {
                        this.hqIconView.setVisibility(View.GONE);
                    }

                    //如果有升降调功能，则显示对应的图标
                    if (song.getPitchSupport() == 1) {
                        this.pitchIconView.setVisibility(View.VISIBLE);
                    } else {
                        this.pitchIconView.setVisibility(View.GONE);
                    }

                    //sizeSplit只有歌手才显示
                    if (TextUtils.isEmpty(song.getSingerName())) {
                        this.sizeSplitView.setVisibility(View.GONE);
                    } else {
                        this.sizeSplitView.setVisibility(View.VISIBLE);
                    }

                    if (song.getTransFlag() == 1) {
                        this.transIconView.setVisibility(View.VISIBLE);
                    } else {
                        this.transIconView.setVisibility(View.GONE);
                    }

                    // The song's krc id is passed as the silence value, and bindSilenceIcon only
                    // tests whether it is above zero.
                    int silenceType = song.getKrcId();
                    int fromType = song.getFromType();
                    this.bindSilenceIcon(silenceIconView, silenceType, fromType);
                    // Clears any drawables a recycled row might still show beside the name.
                    this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // The P2P icon shows only for ids above 1000000000.
                    if (song.getP2pId() > 1000000000L) {
                        this.p2pIconView.setVisibility(View.VISIBLE);
                    } else {
                        this.p2pIconView.setVisibility(View.GONE);
                    }
                    this.nameView.setText(song.getSongName());
                    this.singerView.setText(song.getSingerName());
                    // The size is cast to long before formatting, so any fractional part is
                    // dropped.
                    this.sizeView.setText(StringUtils.formatFileSize((long) song.getFileSize()));
                    this.downloadButton.setText("K歌");
                    // The tag stores the bound position, but the song menu listener uses the
                    // captured position and song and opens the delete confirmation instead of the
                    // quick menu.
                    this.toggleMenuView.setTag(position);
                    this.toggleMenuView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Object object = view.getTag();
                            if (object != null && object instanceof Integer) {
                                Integer tagPosition = (Integer) object;
                                adapter.showDeleteConfirm(song, position);
                            }
                        }
                    });

                    // Listeners are replaced on every bind, so a recycled row always acts on the
                    // entry it currently shows.
                    this.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapter.downloadSong(song);
                            adapter.collapseMenu(null);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(adapter.context, EasyTraceIds.DOWNLOADED_ACCOMPANY_SING_CLICK));
                        }
                    });
                }
            } else {
                // otherwise a chorus
                final DownloadedAccompanyListAdapter adapter = (DownloadedAccompanyListAdapter) objects;
                // A null chorus returns before any view is updated, so the row keeps its previous
                // content.
                final KtvChorusOpus chorus = adapter.chorusList.get(listItem.getIndex());
                if (chorus == null) {
                    return;
                }

                // Choruses never show the P2P or silence icons, so these are hidden outright.
                this.chorusIconView.setVisibility(View.VISIBLE);

                this.p2pIconView.setVisibility(View.GONE);

                this.silenceIconView.setVisibility(View.GONE);

                this.pitchIconView.setVisibility(View.GONE);

                if (chorus.getBitrate() >= adapter.bitrateThreshold && chorus.getFromType() != 3) {
                    this.hqIconView.setVisibility(View.VISIBLE);
                } else {
                    this.hqIconView.setVisibility(View.GONE);
                }

                if (chorus.getTransFlag() == 1) {
                    this.transIconView.setVisibility(View.VISIBLE);
                } else {
                    this.transIconView.setVisibility(View.GONE);
                }

                //显示升降调功能
                if (chorus.getPitchSupport() == 1) {
                    this.pitchIconView.setVisibility(View.VISIBLE);
                } else {
                    this.pitchIconView.setVisibility(View.GONE);
                }

                // Unlike songs, the separator depends on the partner name rather than the singer.
                if (TextUtils.isEmpty(chorus.getPartnerName())) {
                    this.sizeSplitView.setVisibility(View.GONE);
                } else {
                    this.sizeSplitView.setVisibility(View.VISIBLE);
                }

                this.downloadButton.setText("合唱");
                this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.nameView.setText(chorus.getSongName());
                // The partner name is cut to about 10 GBK bytes by truncate and then placed inside
                // the chorus label text.
                if (chorus.getPartnerName() != null) {
                    this.singerView.setText("和" + adapter.truncate(chorus.getPartnerName(), 10) + "合唱");
                } else {
                    this.singerView.setText("");
                }
                // The displayed size is the accompaniment and voice file sizes added together,
                // cast to long before formatting.
                this.sizeView.setText(StringUtils.formatFileSize((long) (chorus.getAccompanyFileSize() + chorus.getVoiceFileSize())));

                // For choruses the menu button toggles the quick menu, reading the position back
                // from this tag.
                this.toggleMenuView.setTag(position);
                this.toggleMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object object = view.getTag();
                        if (object != null && object instanceof Integer) {
                            Integer position = (Integer) object;
                            adapter.toggleExpanded(position);
                        }
                    }
                });

                this.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.downloadChorus(chorus);
                        adapter.collapseMenu(null);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(adapter.context, EasyTraceIds.DOWNLOADED_ACCOMPANY_SING_CLICK));
                    }
                });
            }
        }

        /**
         * 根据歌词和来源类型设置消音、无歌词图标
         */
        private void bindSilenceIcon(SkinSecondImageView v, int hasKrc, int fromType) {
            // Four cases: krc above zero with from type other than 3 hides the icon; krc above
            // zero with type 3 shows the silencing image; krc zero or below shows the no-krc
            // image, or the combined image when the type is 3.
            if (hasKrc > 0) {
                if (fromType != 3) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    v.setImageResource(R.drawable.ktv_song_from_silencing);
                }
            } else {
                v.setVisibility(View.VISIBLE);
                if (fromType != 3) {
                    v.setImageResource(R.drawable.ktv_song_no_krc);
                } else {
                    v.setImageResource(R.drawable.ktv_song_nokrcid_and_from_silencing);
                }
            }
            // Runs after every visibility or image change, so the skin is applied again to
            // whatever image is now set.
            v.updateSkin();
        }
    }
}
