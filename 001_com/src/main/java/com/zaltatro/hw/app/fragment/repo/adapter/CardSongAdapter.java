/*
 * Pages a song list into a ViewPager three songs at a time, with each page a freshly inflated
 * layout whose three card slots show consecutive songs. instantiateItem turns the pager position
 * into the first song index (position × 3). createItemView inflates the page and wraps its slots
 * in CardItemViews, and bindCardItems fills each slot with cover, title, singer, quality badge and
 * a favourite toggle. Tapping a card starts playback through PlaybackHelper with the whole list
 * and the tapped index. The song-menu dialog is attached to each slot's play button, which binding
 * then hides.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.helper.PlaybackHelper;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.item.MusicMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.DefaultMenuItem;
import com.zaltatro.hw.app.util.QualityUtils;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class CardSongAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so changes to the caller's list appear once the pager
     * rebuilds its pages; every song index in this class points into it.
     */
    private List<KGMusic> songs;
    /**
     * Appended to the fragment's hash code to form the statistics key passed when toggling a
     * favourite.
     */
    private int sourceType;
    private DelegateFragment fragment;
    private String statTag;

    public CardSongAdapter(int sourceType, DelegateFragment fragment, String statTag, List<KGMusic> data) {
        this.sourceType = sourceType;
        this.fragment = fragment;
        this.statTag = statTag;
        this.songs = data;
    }

    @Override
    public int getCount() {
        // Rounds the page count up so a partial last page still appears: 7 songs give 7 / 3 = 2
        // with remainder 1, so 3 pages; 6 songs give exactly 2; an empty list gives 0.
        return songs.size() % 3 > 0 ? songs.size() / 3 + 1 : songs.size() / 3;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view object that instantiateItem added.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Page n covers songs 3n, 3n+1 and 3n+2; for example, page 2 starts at song 6.
        View view = createItemView(container, position * 3);
        ViewParent viewParent = view.getParent();
        // ViewGroup.addView throws if the child already has a parent, so any previous parent is
        // detached first.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on
        // notifyDataSetChanged, which is how list or favourite-state changes reach pages that
        // already exist.
        return POSITION_NONE;
    }


    /**
     * 设置卡片的点击事件
     */
    private void bindCardClick(final int index, View layoutView) {
        // Only slots that receive a song are made visible here; slots past the end of the list
        // keep whatever visibility the layout gives them.
        layoutView.setVisibility(View.VISIBLE);
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full list and the absolute index, so playback starts at this song
                // within the whole list rather than within the page.
                PlaybackHelper.playSong(fragment.getContext(), fragment, songs, v, index);
            }
        });
    }

    /**
     * Builds the menu entries for one song and drops the default and singer entries. It then shows
     * a dialog with no title that closes on any item click, carries the expose and click trace
     * codes, and shows a VIP tip when MusicMenuDialog.needsVip says the song needs it.
     */
    private void showSongMenu(Context context, int index) {
        KGMusic kgMusic = songs.get(index);
        List<IconEntry> menus = new BasicMenuFactory().createMenuItems(context, fragment, kgMusic);
        MusicMenuDialog.removeMenuItems(menus, DefaultMenuItem.class);
        MusicMenuDialog.removeMenuItems(menus, com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem.class);
        new MusicMenuDialog.MusicMenuBuilder(fragment, kgMusic, menus)
                .setShowTitle(false)
                .setDismissOnItemClick(true)
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .setShowVipTip(MusicMenuDialog.needsVip(kgMusic))
                .loadAndShow();
    }

    /**
     * position is the absolute index of the page's first song, and slot i shows song position + i.
     * The bounds check leaves slots untouched on a short last page: with 7 songs, the page
     * starting at 6 binds only slot 0.
     */
    private void bindCardItems(CardItemViews cardItemViews, final int position) {
        for (int i = 0; i < cardItemViews.layouts.size(); i++) {
            final int index = position + i;
            if (index >= 0 && index < songs.size()) {
                // Captured as final so the slot's listeners act on the song it showed when it was
                // bound.
                final KGMusic song = songs.get(index);
                //设置点击事件
                bindCardClick(index, cardItemViews.layouts.get(i));
                Glide.with(cardItemViews.covers.get(i).getContext())
                        .load(song.getCoverUrl())
                        .placeholder(R.drawable.viper_special_default_bg2)
                        .error(R.drawable.viper_special_default_bg2)
                        .into(cardItemViews.covers.get(i));
                cardItemViews.titles.get(i).setText(song.getSongName());
                cardItemViews.singers.get(i).setText(song.getSingerName());
                cardItemViews.playButtons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSongMenu(v.getContext(), index);
                    }
                });
                // With the play button gone, the favourite icon is the visible per-song control in
                // the slot.
                cardItemViews.playButtons.get(i).setVisibility(View.GONE);
                cardItemViews.collectIcons.get(i).setVisibility(View.VISIBLE);
                // The drawable is chosen from the favourite state at bind time; the click listener
                // below does not touch the icon, so it changes only when the page is rebound.
                boolean loved = MyFavUtils.isFavorite(song);
                cardItemViews.collectIcons.get(i).setImageResource(loved ? R.drawable.hw_viper_icon_music_menu_uncollect : R.drawable.hw_viper_icon_music_menu_collect);
                cardItemViews.collectIcons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling needs the hosting activity's fees delegate, so taps are ignored
                        // when the fragment is missing, detached, or hosted by an activity that is
                        // not an AbsBaseActivity.
                        if (fragment == null || fragment.getActivity() == null || !(fragment.getActivity() instanceof AbsBaseActivity)) {
                            return;
                        }
                        // For example, a fragment hash code of 12345 with sourceType 2 gives the
                        // key "12345#2".
                        String statKey = String.valueOf(fragment.hashCode()) + "#" + sourceType;
                        MyFavUtils.getInstance().toggleFavorite(fragment.getPageKey(), song, statKey, ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate());
                    }
                });
                bindQualityIcon(song.getQualityFlags(), cardItemViews.qualityIcons.get(i));
            }
        }
    }

    /**
     * 绑定音质标签
     */
    private void bindQualityIcon(long qualityFlags, ImageView qualityImg) {
        // Reduces the flag bitmask to a single quality through QualityUtils, then lets the shared
        // QualityIconHelper choose the badge bitmap and set it on the slot's image view.
        QualityIconHelper iconHelper = QualityIconHelper.getInstance(fragment.getContext());
        QualityIconHelper.setIconBitmap(qualityImg, iconHelper.getBitmapForQuality(QualityUtils.getQualityFromFlags(qualityFlags)));
    }

    /**
     * 创建item
     */
    public View createItemView(ViewGroup parent, int position) {
        // Inflated with a null root, so each call produces a new view with no parent, and the
        // root's layout_ attributes are not turned into layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_music_library_song_item_item_layout, null);
        CardItemViews views = new CardItemViews(view);
        bindCardItems(views, position);
        return view;
    }

    /**
     * Gathers the three slots' views into parallel lists where index i holds the views whose ids
     * end in i+1, so bindCardItems can reach every view of a slot with one index; each of the
     * seven lists has exactly three entries.
     */
    public static class CardItemViews {
        private List<View> layouts = new ArrayList<>();
        private List<KGUIImageView> covers = new ArrayList<>();
        private List<TextView> titles = new ArrayList<>();
        private List<TextView> singers = new ArrayList<>();
        private List<ImageView> playButtons = new ArrayList<>();
        private List<ImageView> collectIcons = new ArrayList<>();
        private List<ImageView> qualityIcons = new ArrayList<>();
        private View layout1, layout2, layout3;
        private TextView title1, title2, title3;
        private KGUIImageView cover1, cover2, cover3;
        private TextView singer1, singer2, singer3;
        private ImageView play1, play2, play3;
        private ImageView collect1, collect2, collect3;
        private ImageView quality1, quality2, quality3;

        public CardItemViews(View view) {
            layout1 = view.findViewById(R.id.album_layout_1);
            layout2 = view.findViewById(R.id.album_layout_2);
            layout3 = view.findViewById(R.id.album_layout_3);
            layouts.add(layout1);
            layouts.add(layout2);
            layouts.add(layout3);

            cover1 = view.findViewById(R.id.album_cover_1);
            cover2 = view.findViewById(R.id.album_cover_2);
            cover3 = view.findViewById(R.id.album_cover_3);
            covers.add(cover1);
            covers.add(cover2);
            covers.add(cover3);

            title1 = view.findViewById(R.id.album_title_1);
            title2 = view.findViewById(R.id.album_title_2);
            title3 = view.findViewById(R.id.album_title_3);
            titles.add(title1);
            titles.add(title2);
            titles.add(title3);

            singer1 = view.findViewById(R.id.album_singer_1);
            singer2 = view.findViewById(R.id.album_singer_2);
            singer3 = view.findViewById(R.id.album_singer_3);
            singers.add(singer1);
            singers.add(singer2);
            singers.add(singer3);

            play1 = view.findViewById(R.id.album_play_1);
            play2 = view.findViewById(R.id.album_play_2);
            play3 = view.findViewById(R.id.album_play_3);
            playButtons.add(play1);
            playButtons.add(play2);
            playButtons.add(play3);

            collect1 = view.findViewById(R.id.iv_collect_1);
            collect2 = view.findViewById(R.id.iv_collect_2);
            collect3 = view.findViewById(R.id.iv_collect_3);
            collectIcons.add(collect1);
            collectIcons.add(collect2);
            collectIcons.add(collect3);

            quality1 = view.findViewById(R.id.iv_quality1);
            quality2 = view.findViewById(R.id.iv_quality2);
            quality3 = view.findViewById(R.id.iv_quality3);

            qualityIcons.add(quality1);
            qualityIcons.add(quality2);
            qualityIcons.add(quality3);
        }
    }

}
