/*
 * Provides the view holders for the recommend-setting screens. SongEmptyBarViewHolder shows a
 * spacer row or collapses it to zero height, depending on the song adapter's edit mode.
 * SongCommonViewHolder draws a song row. A tap on its weight area removes that song on an io
 * thread, from the DAO when locked and from the recommend model, and syncs the player. It then
 * updates the adapter list and posts PersonalFmEvent messages on the main thread.
 * AbandonCommonViewHolder draws a blocked singer or song. Its delete button removes the matching
 * entry from the TrashCanStore cache, notifies PersonalFmUpdater, and drops the row from its
 * adapter.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems.GarbageSong;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems.GarbageTag;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.PersonalFmPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingAbandonAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingSongAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingDao;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.PersonalFmUpdater;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViewHolderContracts {
    /**
     * Generic base that ties a holder to a RecommendSettingItem subtype. It adds no behaviour
     * beyond KGRecyclerView.ViewHolder.
     */
    public static abstract class ViewHolder < T extends RecommendSettingItem> extends KGRecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SongEmptyBarViewHolder  extends ViewHolder<RecommendSettingItem>{
        private RecommendSettingSongAdapter adapter;

        public SongEmptyBarViewHolder(LayoutInflater inflater, ViewGroup group, RecommendSettingSongAdapter adapter) {
            super(inflater.inflate(R.layout.kg_personal_fm_recommend_source_song_item_empty, group, false));
            this.adapter = adapter;
        }

        /**
         * item and position are ignored; only the row's height and visibility change. In edit mode
         * the height becomes the v8_play_later_height dimension. Otherwise the row is set to GONE
         * with height 0, so it leaves no gap in the list.
         */
        public void bindData(RecommendSettingItem item, int position) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (adapter.isEditMode()) {
                params.height = this.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.v8_play_later_height);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
            }
        }
    }

    public static class SongCommonViewHolder extends ViewHolder<RecommendSettingSongCommonItem> {
        /**
         * These field initializers run after the super constructor has stored itemView, so the
         * lookups find views in the inflated row.
         */
        View weightLayout = itemView.findViewById(R.id.song_weight_layout);
        TextView nameView = (TextView) itemView.findViewById(R.id.song_name);
        TextView detailView = (TextView) itemView.findViewById(R.id.song_detail);
        TextView detailSpanView = (TextView) itemView.findViewById(R.id.song_detail_span);
        View detailLayout = itemView.findViewById(R.id.song_detail_layout);
        private int detailLayoutWidth;
        private android.view.View.OnClickListener clickListener;
        private RecommendSettingSongAdapter adapter;
        private CheckBox checkBox;
        private View checkBoxLayout;
        SkinBasicTransIconBtn lockIcon;

        public SongCommonViewHolder(LayoutInflater inflater, ViewGroup group, RecommendSettingSongAdapter adapter) {
            super(inflater.inflate(R.layout.kg_personal_fm_recommend_source_song_item_common, group, false));

            // Measures detailLayout with unconstrained specs once at construction. This records
            // its natural width before any text is bound.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            detailLayout.measure(w, h);
            detailLayoutWidth = detailLayout.getMeasuredWidth();

            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            checkBoxLayout = itemView.findViewById(R.id.checkBoxLayout);
            lockIcon = (SkinBasicTransIconBtn) itemView.findViewById(R.id.song_lock_ic);

            this.adapter = adapter;

            // One listener serves every rebind of this holder. The row position is taken from the
            // tag that bindData puts on the weight layout.
            clickListener = new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    final int viewId = v.getId();
                    if (viewId == R.id.song_weight_layout) {
                        // The tapped item is taken from the adapter on the main thread at click
                        // time. The background step then works on that object even if the list
                        // changes before it runs.
                        final ArrayList clickedList = adapter.getDatas();
                        final int clickedPos = (Integer) v.getTag();
                        // A null list, or a tag outside 0 to size-1, gives a null item. That null
                        // is then returned from the map step.
                        final Object clickedItem = clickedList != null && clickedPos >= 0
                                && clickedPos < clickedList.size() ? clickedList.get(clickedPos) : null;
                        Observable.just((Integer) v.getTag())
                                .subscribeOn(Schedulers.io())

                                //过滤要删除的song
                                .map(new Func1<Integer, RecommendSettingItem>() {
                                    @Override
                                    public RecommendSettingItem call(Integer position) {
                                        ArrayList itemList = adapter.getDatas();
                                        RecommendSettingSongCommonItem songItem = null;
                                        // An empty list leaves songItem null, and a non-song item
                                        // returns null explicitly. In both cases the subscriber
                                        // receives null.
                                        if (itemList != null && itemList.size() > 0) {
                                            if (clickedItem instanceof RecommendSettingSongCommonItem) {
                                                songItem = (RecommendSettingSongCommonItem) clickedItem;

                                                    // Only locked songs have their DAO record deleted.
                                                    // Every song is removed from the recommend model by
                                                    // hash, and the player is synced afterwards.
                                                    if (songItem.isLock()) {
                                                        RecommendSettingDao.deleteSong(songItem.getSongHash());
                                                    }

                                                adapter.recommendModel.removeSongByHash(songItem.getSongHash());
                                                adapter.recommendModel.syncToPlayer();

                                                // Records the song as deleted in PersonalFmUtils. It
                                                // then sends a trace carrying the display name and
                                                // the play-mode label of the rounded source code.
                                                PersonalFmUtils.addDeletedSong(songItem);
                                                BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.RECOMMEND_SETTING_DELETE_SONG)
                                                        .setSn(songItem.getDisplayName())
                                                        .setFo(PersonalFmPrefs.getPlayModeLabel(songItem.getFromType())));
                                            } else {
                                                return null;
                                            }
                                        }
                                        return songItem;
                                    }

                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<RecommendSettingItem>() {
                                    // Runs on the main thread. It marks recommendation as
                                    // activated and resets the start date, then removes the item
                                    // from the adapter's list and redraws the whole list.
                                    @Override
                                    public void call(RecommendSettingItem item) {
                                        //设置启用和重置日期
                                        PersonalFmPrefs.saveRecommendActivated(adapter.recommendModel.getContext(), true);
                                        PersonalFmPrefs.saveLastStartDate(adapter.recommendModel.getContext());

                                        //在页面中删除该song
                                        final ArrayList itemList = adapter.getDatas();
                                        itemList.remove(item);
                                        adapter.setData(itemList);
                                        adapter.notifyDataSetChanged();


                                        // Event 281 with argument 1 is posted only when exactly
                                        // one row remains. Event 290 is posted after every
                                        // removal.
                                        if (itemList.size() == 1) {
                                            EventBus.getDefault().post(new PersonalFmEvent(281, 1));
                                        }
                                        EventBus.getDefault().post(new PersonalFmEvent(290));

                                    }

                                });
                    }
                }
            };
        }


        /**
         * The detail span shows " · " followed by the source label chosen from the rounded
         * fromType. For example, raw 6 uses the label for 4.
         */
        public void bindData(RecommendSettingSongCommonItem item, int position) {
            String fromType = PersonalFmPrefs.getSourceLabel(item.getFromType());
            detailSpanView.setText(String.format(Locale.CHINA,"%s%s"," · ", fromType));

            nameView.setText(item.getSongName());

            detailView.setText(item.getSingerName());
            // Pads the right side of the singer text by the span's measured width, which reserves
            // that much space for the span text beside it.
            final int spanWidth = measureTextWidth(detailSpanView.getText().toString(), detailSpanView.getTextSize());
            detailView.setPadding(0, 0, spanWidth, 0);

            // In edit mode the checkbox is shown, with its checked state taken from
            // LoginManager.isIdSelected for this position as a Long. The weight area is hidden, so
            // the remove tap cannot be reached. Outside edit mode the reverse applies.
            if (adapter.isEditMode()) {
                checkBoxLayout.setVisibility(View.VISIBLE);
                checkBox.setChecked(LoginManager.isIdSelected(Long.valueOf(position)));
                weightLayout.setVisibility(View.GONE);
            } else {
                checkBoxLayout.setVisibility(View.GONE);
                weightLayout.setVisibility(View.VISIBLE);
            }

            // The lock icon appears when the item is locked or getEditMode is true. With
            // getEditMode true it shows the lock drawable; a locked item outside that mode shows
            // the custom drawable.
            if (item.isLock() || adapter.getEditMode()) {
                lockIcon.setVisibility(View.VISIBLE);
                if (adapter.getEditMode()) {
                    lockIcon.setImageResource(R.drawable.personal_fm_recommend_setting_song_lock_ic);
                } else {
                    lockIcon.setImageResource(R.drawable.personal_fm_recommend_setting_song_custom_ic);
                }
            } else {
                lockIcon.setVisibility(View.GONE);
            }


            // The position stored here is what the shared click listener reads back to find the
            // tapped item.
            weightLayout.setTag(position);
            weightLayout.setOnClickListener(clickListener);
        }

        /**
         * Returns 0 for a null or empty string. Otherwise it measures with a fresh Paint that has
         * only the text size set, not the TextView's typeface, and truncates the width to whole
         * pixels.
         */
        private int measureTextWidth(String tag, float textSize) {

            if (tag == null || "".equals(tag)) {
                return 0;
            }

            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int width = (int) paint.measureText(tag);
            if (DebugLog.isDebug)
                DebugLog.log("personalFM", " " + width);
            return width;
        }
    }


    public static class AbandonCommonViewHolder extends ViewHolder<ItemContracts.RecommendSettingAbandonCommonItem> {

        View deleteButton;
        TextView nameView;
        ImageView iconView;

        public AbandonCommonViewHolder(LayoutInflater inflater, ViewGroup parent, RecommendSettingAbandonAdapter adapter) {
            super(inflater.inflate(R.layout.kg_personal_fm_recommend_source_abandon_item_common, parent, false));
            // Clears click and long-click handling on the whole row, so only the delete button
            // reacts.
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);

            deleteButton = itemView.findViewById(R.id.delete);
            nameView = (TextView) itemView.findViewById(R.id.name);
            // The icon is looked up through androidx.media.R.id.icon rather than the app's own R.
            iconView = (ImageView) itemView.findViewById(androidx.media.R.id.icon);

            // Checks run in order and each stops the handler early: a missing tag, no network
            // (with a toast), then a false service flag (with a service-unavailable notice).
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemContracts.RecommendSettingAbandonCommonItem hmsgItem = (ItemContracts.RecommendSettingAbandonCommonItem) v.getTag();
                    if (hmsgItem == null) {
                        return;
                    }

                    if (!DisplayUtils.isNetworkAvailable(parent.getContext())) {
                        ToastUtils.showToast(parent.getContext(), "未找到可用网络");
                        return;
                    }

                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(parent.getContext());
                        return;
                    }

                    // Loads the trash can cache, removes the matching entry, and saves it back.
                    // The save runs whenever the list is non-empty, even if nothing matched. Any
                    // exception shows a retry toast and returns, which leaves the adapter
                    // untouched.
                    try {
                        TrashCanStore store = new TrashCanStore();
                        TrashCanData cache = store.load();
                        ArrayList<GarbageItems.GarbageItem> mItemList = cache.getGarbageList();

                        if (mItemList != null && mItemList.size() > 0) {
                            if (hmsgItem.getType() == 769) {
                                for (int idx = 0; idx < mItemList.size(); idx++) {
                                    if (mItemList.get(idx) instanceof GarbageTag) {
                                        GarbageTag item = (GarbageTag) mItemList.get(idx);
                                        // Singers match by tag id. break stops after the first
                                        // match, so removing at idx does not disturb the loop.
                                        if (((GarbageTag) (mItemList.get(idx))).getTagId() == hmsgItem.getSingerItem().getTagId()) {
                                            SingerInfo singerInfo = new SingerInfo();
                                            singerInfo.setId(item.getTagId());
                                            singerInfo.setName(item.getName());
                                            PersonalFmUpdater.unblockSinger(singerInfo);

                                            mItemList.remove(idx);
                                            break;
                                        }
                                    }
                                }
                            } else if (hmsgItem.getType() == 770) {
                                for (int idx = 0; idx < mItemList.size(); idx++) {
                                    if (mItemList.get(idx) instanceof GarbageSong) {
                                        GarbageSong item = (GarbageSong) mItemList.get(idx);
                                        // Songs match by hash string. The removed song is rebuilt
                                        // as a KGMusic and passed to
                                        // PersonalFmUpdater.dislikeMusic.
                                        if (item.getHash().equals(hmsgItem.getSongItem().getHash())) {
                                            KGMusic music = new KGMusic();
                                            music.setSongName(item.getSongName());
                                            music.setArtistName(item.getArtistName());
                                            music.setAlbumName(item.getAlbumName());
                                            music.setHashValue(item.getHash());
                                            PersonalFmUpdater.dislikeMusic(music);

                                            mItemList.remove(idx);
                                            break;
                                        }
                                    }
                                }
                            }
                            store.save(cache);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), "请重试");
                        e.printStackTrace();
                        return;
                    }

                    // Reached after a successful save, or directly when the trash list is null or
                    // empty. When the adapter list becomes empty, event 275 is posted.
                    adapter.getItems().remove(hmsgItem);
                    adapter.notifyDataSetChanged();

                    if (adapter.getItems().size() == 0) {
                        EventBus.getDefault().post(new PersonalFmEvent(275));
                    }

                    ToastUtils.showToast(KGCommonApplication.getContext(), "已还原");
                }
            });
        }

        /**
         * The displayed name starts empty. A type code other than 769 or 770 leaves both the icon
         * and the name unset.
         */
        public void bindData(ItemContracts.RecommendSettingAbandonCommonItem item, int position) {
            String name = "";
            deleteButton.setTag(item);
            switch (item.getType()) {
                case 769:

                    iconView.setImageResource(R.drawable.not_recommended_singer);
                    name = item.getSingerItem().getName();
                    break;
                case 770:
                    iconView.setImageResource(R.drawable.not_recommended_music);
                    // Splits the song name on "-". Exactly two parts are trimmed and swapped, so
                    // "A - B" shows as "B - A". Any other number of parts shows the raw name
                    // unchanged.
                    String[] array = item.getSongItem().getSongName().split("-");
                    if (array.length == 2) {
                        name = array[1].trim() + " - " + array[0].trim();
                    } else {
                        name = item.getSongItem().getSongName();
                    }
                    break;

            }
            nameView.setText(name);
        }
    }
}
