/*
 * Shows song search results and lets a tap add a song to, or remove it from, a recommend-source
 * list capped at 50 songs. Each row's state lives in its SongTypeHolder's type2: 1024 shows the
 * add button, 1025 the hint "已添加", 1026 the hint "已锁定". One shared click listener reads the row
 * position from the tapped view's tag and flips type2. It then runs the database work on an RxJava
 * io thread. That work updates the addedSongs map shared with the caller and posts personal FM
 * events on EventBus. The list refresh and toasts are posted back through view.post.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingDao;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 搜索界面的结果
 */
public class RecommendSourceSearchAdapter extends AbstractKGAdapter<ItemContracts.SongTypeHolder> {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Map from song hash to its holder, shared with the caller by reference; songs are put into it
     * on add and removed from it on remove, both on the io thread.
     */
    private HashMap<String, ItemContracts.SongTypeHolder> addedSongs;

    /**
     * Built once and attached to the add button, hint and top layout of every row; it tells rows
     * apart only by the position stored in the view's tag.
     */
    private View.OnClickListener clickListener;

    public RecommendSourceSearchAdapter(Context context, HashMap<String, ItemContracts.SongTypeHolder> addedSongs) {
        this.addedSongs = addedSongs;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int id = view.getId();
                // Only these three views act; a click from any other view id is ignored.
                if (id == R.id.add || id == R.id.hint || id == R.id.relative_search_result_top_layout) {
                    // getView stores the row position as an Integer tag on each of these views
                    // before this runs.
                    Integer position = (Integer) view.getTag();
                    final ItemContracts.SongTypeHolder songTypeHolder = getItem(position);
                    // type2 picks the action: 1025 removes, 1024 adds, and any other value, such
                    // as 1026, returns without a refresh.
                    switch (songTypeHolder.getType2()) {
                        // Unlike the add case, type2 goes back to 1024 only on the io thread. The
                        // refresh at the end of the listener may therefore still draw the row as
                        // added until the posted refresh runs.
                        case 1025:
                            // subscribeOn(Schedulers.io()) runs the DAO calls below off the main
                            // thread; the emitted object is the same holder the listener captured.
                            Observable.just(songTypeHolder)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new rx.functions.Action1() {

                                        @Override
                                        public void call(Object obj) {
                                            removeSong((ItemContracts.SongTypeHolder) obj);
                                        }

                                        // obj and the captured songTypeHolder are the same object,
                                        // so either could be used.
                                        public void removeSong(final ItemContracts.SongTypeHolder obj) {
                                            // Counted before the delete, so the toast shows
                                            // songCount - 1: with 12 stored songs it reads
                                            // "(11/50)".
                                            final int songCount = RecommendSettingDao.countSongs();
                                            songTypeHolder.setType2(1024);
                                            String songHash = songTypeHolder.getSong().getHash();
                                            // Deleted by hash, the same key used for addedSongs
                                            // and the deleted-song record.
                                            RecommendSettingDao.deleteSong(songHash);

                                            addedSongs.remove(songHash);
                                            // notifyDataSetChanged and the toasts go through
                                            // view.post because this code runs on the io thread.
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });

                                            //personal fm update
                                            PersonalFmEvent personalFmEvent = new PersonalFmEvent();
                                            // Uses the same event code as the add path, but with a
                                            // null payload instead of the added item.
                                            personalFmEvent.what = 274;
                                            personalFmEvent.payload = null;
                                            EventBus.getDefault().post(personalFmEvent);

                                            // 移除的歌曲标记为锁定
                                            ItemContracts.RecommendSettingSongCommonItem item = new ItemContracts.RecommendSettingSongCommonItem();
                                            item.setLock(true);
                                            item.setSongHash(songHash);
                                            // Records the removed hash with its lock set; the add
                                            // path clears this record with removeDeletedSong.
                                            PersonalFmUtils.addDeletedSong(item);
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showSuccess(context, String.format(Locale.CHINA, "已移除歌曲(%d/50)", songCount - 1));
                                                }
                                            });
                                        }
                                    });
                            break;
                        // Add path; the limit is checked only on the io thread, after the row
                        // already shows as added.
                        case 1024:
                            // Marked as added at once so a second quick tap finds the row taken.
                            songTypeHolder.setType2(1025);
                            Observable.just(songTypeHolder)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new rx.functions.Action1() {
                                        @Override
                                        public void call(Object obj) {
                                            addSong((ItemContracts.SongTypeHolder) obj);
                                        }

                                        public void addSong(final ItemContracts.SongTypeHolder obj) {
                                            int songCount = RecommendSettingDao.countSongs();
                                            // The count is taken before the insert: at 50 or more,
                                            // type2 goes back to 1024, the row is refreshed, an
                                            // error toast is shown and nothing is stored; with 49
                                            // stored, the song is inserted and the toast reads
                                            // "(50/50)".
                                            if (songCount >= 50) {
                                                songTypeHolder.setType2(1024);
                                                view.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                        ToastUtils.showError(context, "已添加歌曲(50/50)，不能再继续添加了。");
                                                    }
                                                });
                                                return;
                                            }
                                            // Repeats the value the main thread already set, so
                                            // the row stays marked as added after the insert.
                                            songTypeHolder.setType2(1025);
                                            RecommendSongSources.RecommendSongItem item = new RecommendSongSources.RecommendSongItem();
                                            item.addFromType(8);
                                            // SystemClock.elapsedRealtime is milliseconds since
                                            // boot, not wall-clock time.
                                            item.setAddTime(SystemClock.elapsedRealtime());
                                            item.setDisplayName(obj.getSong().getDisplayName());
                                            item.setSongHash(obj.getSong().getHash());
                                            item.setWeight(1);
                                            RecommendSettingDao.insertSong(item);

                                            // Keyed by song hash, matching the key the remove path
                                            // deletes.
                                            addedSongs.put(item.getSongHash(), songTypeHolder);
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });

                                            //personal fm update
                                            PersonalFmEvent personalFmEvent = new PersonalFmEvent();
                                            personalFmEvent.what = 274;
                                            personalFmEvent.payload = item;
                                            EventBus.getDefault().post(personalFmEvent);

                                            // After the 274 event carrying the new item, a second
                                            // event with code 290 is posted.
                                            EventBus.getDefault().post(new PersonalFmEvent(290));
                                            // Drops any locked record a previous removal of this
                                            // hash left in PersonalFmUtils.
                                            PersonalFmUtils.removeDeletedSong(item.getSongHash());
                                            // Built on the io thread and made final so the posted
                                            // Runnable can use it.
                                            final String msg = String.format(Locale.CHINA, "已添加歌曲(%d/50)", songCount + 1);
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showSuccess(context, msg);
                                                }
                                            });
                                            // 单曲搜索添加歌曲事件上报
                                            BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.RECOMMEND_SETTING_SEARCH_ADD_SONG)
                                                    .setFo("搜索" )
                                                    .setSn(item.getDisplayName()));
                                        }
                                    });
                            break;
                        default:
                            // Returns before the refresh below, so unmatched states leave the list
                            // untouched.
                            return;
                    }
                    // Runs on the main thread right after the work is scheduled, so an add shows
                    // "已添加" at once; the io work posts its own refresh later.
                    notifyDataSetChanged();
                }
            }
        };
    }


    /**
     * Reuses the holder stored in convertView's tag when there is one, and inflates a new row
     * otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemViewHolder viewHolder = null;
        if (convertView != null) {
            Object obj = convertView.getTag();
            // A recycled view whose tag is not a SearchItemViewHolder is not reused; a fresh row
            // is inflated instead.
            if (obj instanceof SearchItemViewHolder) {
                viewHolder = (SearchItemViewHolder) obj;
            }
        }
        if (viewHolder == null) {
            convertView = inflater.inflate(R.layout.kg_personal_fm_recommend_source_song_search_item, parent, false);
            viewHolder = new SearchItemViewHolder(convertView);
        }

        ItemContracts.SongTypeHolder itemObj = getItem(position);
        KGSong song = itemObj.getSong();
        if (song != null) {
            // Empty names are set to "" so a recycled row does not keep the previous song's text.
            if (!TextUtils.isEmpty(song.getSongName())) {
                viewHolder.songNameView.setText(song.getSongName());
            } else {
                viewHolder.songNameView.setText("");
            }

            if (!TextUtils.isEmpty(song.getSingerName())) {
                viewHolder.singerNameView.setText(song.getSingerName());
            } else {
                viewHolder.singerNameView.setText("");
            }
        }

        // Tags are reset on every bind because a recycled row may now stand for a different
        // position.
        viewHolder.addButton.setTag(position);
        viewHolder.addButton.setOnClickListener(clickListener);

        viewHolder.hintView.setTag(position);
        viewHolder.hintView.setOnClickListener(clickListener);
        viewHolder.topLayout.setOnClickListener(clickListener);
        viewHolder.topLayout.setTag(position);

        // Only the three known states change which of the add button or hint is visible.
        switch (itemObj.getType2()) {
            case 1024:
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.hintView.setVisibility(View.GONE);
                break;
            case 1025:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.hintView.setVisibility(View.VISIBLE);
                viewHolder.hintView.setText("已添加");
                break;
            case 1026:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.hintView.setVisibility(View.VISIBLE);
                viewHolder.hintView.setText("已锁定");
                break;
        }
        return convertView;
    }


    /**
     * Caches the row's child views; its constructor stores it as the row's tag, which getView
     * reads back on reuse.
     */
    private class SearchItemViewHolder {
        TextView songNameView;
        TextView singerNameView;
        TextView hintView;
        View addButton;
        View topLayout;

        public SearchItemViewHolder(View parent) {
            topLayout = parent.findViewById(R.id.relative_search_result_top_layout);
            songNameView = (TextView) parent.findViewById(R.id.song_name);
            singerNameView = (TextView) parent.findViewById(R.id.singer_name);
            hintView = (TextView) parent.findViewById(R.id.hint);
            addButton = parent.findViewById(R.id.add);
            parent.setTag(this);
        }
    }
}
