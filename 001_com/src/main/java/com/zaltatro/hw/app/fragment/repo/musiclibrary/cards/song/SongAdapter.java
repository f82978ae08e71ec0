/*
 * Pages a list of recommended songs three at a time in a ViewPager, building each page view from
 * scratch and binding up to three slots. Tapping a slot plays the songs starting from that one,
 * and tapping its play button opens a song menu. Both taps first need the full KGMusic list.
 * loadSongs fetches that list once through PlaybackHelper, caches it and reuses it for later taps,
 * and it ignores taps while a fetch is in flight. The cache and the subscription belong to one
 * adapter instance.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.helper.PlaybackHelper;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.VipMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.util.QualityUtils;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongAdapter extends PagerAdapter {

  /**
   * Filled by the first successful fetch and reused after that; each song's source path is already
   * set.
   */
  private final List<KGMusic> cachedSongs = new ArrayList<>();
  private final DelegateFragment fragment;
  /**
   * Held as passed in, not copied; the page count and slot binding read it directly.
   */
  private final List<ViperRecommSingleEntity> entities;
  private final String title;
  /**
   * Non-null only while a fetch runs; it stops a second fetch from starting.
   */
  private Subscription subscription;

  public SongAdapter(DelegateFragment fragment, List<ViperRecommSingleEntity> songs,
      String title) {
    this.fragment = fragment;
    this.entities = songs;
    this.title = title;
  }

  @Override
  public int getCount() {
    // Ceiling of size/3: 7 songs give 2 full pages plus 1 partial page, so 3; 6 songs give 2; 0
    // songs give 0.
    if (entities.size() % 3 > 0) {
      return entities.size() / 3 + 1;
    }
    return entities.size() / 3;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The page index maps to its first song, so page 2 starts at song 6.
    View page = createPage(position * 3);
    ViewParent parent = page.getParent();
    // A view can have only one parent, so the page is detached before addView.
    if (parent != null) {
      ((ViewGroup) parent).removeView(page);
    }
    container.addView(page);
    return page;
  }

  public View createPage(int position) {
    View page = LayoutInflater.from(fragment.getContext())
        .inflate(R.layout.hw_viper_music_library_song_item_item_layout, null);
    ItemViews itemHolder = new ItemViews(page);
    bindPage(itemHolder,position);
    return page;
  }

  private void bindPage(ItemViews holder, int position) {
    // Slot i of the page shows song position + i. With 7 songs, the page starting at 6 binds slot
    // 0 only.
    for (int i = 0; i < 3; i++) {
      // the last page may hold fewer than three songs
      if (position + i >= entities.size()) {
        break;
      }
      ViperRecommSingleEntity entity = entities.get(position + i);
      View layout = holder.itemLayouts.get(i);
      setupAlbumClick(entity,layout);
      KGUIImageView cover = holder.covers.get(i);
      loadCover(entity.getAlbumCover(),cover);
      TextView title = holder.titles.get(i);
      setTitleText(entity.getName(),title);
      TextView singer = holder.singers.get(i);
      setSingerText(entity.getSignerName(),singer);
      ImageView play = holder.playButtons.get(i);
      setupPlayClick(entity,play);
      ImageView quality = holder.qualityIcons.get(i);
      loadQuality(entity,quality);
    }
  }

  private void setupAlbumClick(final ViperRecommSingleEntity entity,View layout) {
    // Filled slots are set visible here; slots beyond the list keep whatever the layout gives
    // them.
    layout.setVisibility(View.VISIBLE);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        loadSongs(new Action1<List<KGMusic>>() {
          @Override
          public void call(List<KGMusic> songs) {
            // The tapped entity is looked up by its mix song id in the loaded list; if no song
            // matches, the tap does nothing.
            int firstIndex = findSongIndex(songs,entity.getMixSongId());
            if (firstIndex < 0) {
              return;
            }
            // Plays the whole loaded list from the tapped song's index and passes the tapped view
            // along.
            PlaybackHelper
                .playSong(fragment.getContext(),fragment, songs, view, firstIndex);
          }
        });
      }
    });
  }

  /**
   * Linear scan comparing each song's mix id with songId. It returns the index of the first match,
   * or -1 when none matches.
   */
  private int findSongIndex(List<KGMusic> songs, long songId) {
    for (int i = 0; i < songs.size();i++) {
      if(songs.get(i).getMixId()==songId){
        return i;
      }
    }
    return -1;
  }

  private void loadSongs(final Action1<List<KGMusic>> callback) {
    // Later taps get the cached list at once, with no dialog and no fetch.
    if (!cachedSongs.isEmpty()) {
      callback.call(cachedSongs);
      return;
    }
    // A tap during a running fetch is dropped: its callback is not queued and never runs.
    if (subscription != null) {
      return;
    }
    fragment.showProgressDialog();
    subscription =
        PlaybackHelper.loadSongs(entities).doOnNext(new Action1<List<KGMusic>>() {
          @Override
          public void call(List<KGMusic> songs) {
            if (songs != null) {
              for (KGMusic song : songs) {
                song.setSourcePath(fragment.getSourcePath()+"/"+title);
              }
            }
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<List<KGMusic>>() {

              @Override
              public void onNext(List<KGMusic> songs) {
                super.onNext(songs);
                // Cleared first so that a later tap can fetch again, even if the fragment has
                // gone.
                subscription = null;
                // A detached fragment has no context, so the result is then neither cached nor
                // delivered.
                if (fragment.getContext() == null) {
                  return;
                }
                fragment.dismissProgressDialog();
                cachedSongs.addAll(songs);
                // The callback gets this fresh list; later taps receive cachedSongs, which holds
                // the same songs.
                callback.call(songs);
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                // On failure nothing is cached, so the next tap tries the fetch again.
                subscription = null;
                if (fragment.getContext() == null) {
                  return;
                }
                fragment.dismissProgressDialog();
                ToastUtils.show(fragment.getContext(), R.string.kg_viper_request_failed_retry_later);
              }
            });
  }

  private void setupPlayClick(final ViperRecommSingleEntity entity,ImageView playButton) {
    // Once the list is loaded, the play button opens the song's menu.
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        loadSongs(new Action1<List<KGMusic>>() {
          @Override
          public void call(List<KGMusic> songs) {
            showSongMenu(view.getContext(),songs,entity.getMixSongId());
          }
        });
      }
    });
  }

  private void showSongMenu(Context c, List<KGMusic> songs, long songId) {
    int index = findSongIndex(songs, songId);
    if (index < 0) {
      return;
    }
    KGMusic song = songs.get(index);
    List<IconEntry> menuItems = new BasicMenuFactory().createMenuItems(c, fragment, song);
    // The basic menu is built, then its VipMenuItem and SingerMenuItem entries are removed before
    // the dialog shows with delete hidden and online mode on.
    MusicMenuDialog.removeMenuItems(menuItems, VipMenuItem.class);
    MusicMenuDialog.removeMenuItems(menuItems, SingerMenuItem.class);
    new MusicMenuDialog.MusicMenuBuilder(fragment, song, menuItems)
        .setShowDelete(false).setOnline(true)
        .setTraceInfo(ViperTraceCodes.songListPageExpose)
        .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
        .setShowVipTip(MusicMenuDialog.needsVip(song)).loadAndShow();
  }

  private void loadCover(String cover, KGUIImageView imageView) {
    Glide.with(imageView.getContext()).load(StringUtils
        .getSizedImageUrl(cover, 400))
        .placeholder(R.drawable.viper_special_default_bg2)
        .error(R.drawable.viper_special_default_bg2)
        .into(imageView);
  }

  private void loadQuality(ViperRecommSingleEntity entity, ImageView quality) {
    // The quality flags are turned into a quality value, and then into a bitmap from the helper
    // instance.
    QualityIconHelper.setIconBitmap(quality, QualityIconHelper.getInstance(fragment.getContext())
        .getBitmapForQuality(QualityUtils.getQualityFromFlags(entity.getQuality())));
  }

  private void setTitleText(String text, TextView title) {
    title.setText(text);
  }

  private void setSingerText(String text, TextView singer) {
    singer.setText(text);
  }

  /**
   * Looks up the three slots of one page and groups each kind of view into lists indexed 0 to 2,
   * so bindPage can loop over the slots.
   */
  public static class ItemViews{
    private View layout1;
    private KGUIImageView cover1;
    private TextView title1;
    private TextView singer1;
    private ImageView play1;
    private ImageView quality1;
    private View layout2;
    private KGUIImageView cover2;
    private TextView title2;
    private TextView singer2;
    private ImageView play2;
    private ImageView quality2;
    private View layout3;
    private KGUIImageView cover3;
    private TextView title3;
    private TextView singer3;
    private ImageView play3;
    private ImageView quality3;

    /**
     * The six lists are parallel: index i in each belongs to slot i, so the add order below must
     * match across them.
     */
    private List<View> itemLayouts = new ArrayList<>();
    private List<KGUIImageView> covers = new ArrayList<>();
    private List<TextView> titles = new ArrayList<>();
    private List<TextView> singers = new ArrayList<>();
    private List<ImageView> playButtons = new ArrayList<>();
    private List<ImageView> qualityIcons = new ArrayList<>();

    public ItemViews(View page) {
      layout1 = page.findViewById(R.id.album_layout_1);
      layout2 = page.findViewById(R.id.album_layout_2);
      layout3 = page.findViewById(R.id.album_layout_3);
      itemLayouts.add(layout1);
      itemLayouts.add(layout2);
      itemLayouts.add(layout3);

      cover1 = page.findViewById(R.id.album_cover_1);
      cover2 = page.findViewById(R.id.album_cover_2);
      cover3 = page.findViewById(R.id.album_cover_3);
      covers.add(cover1);
      covers.add(cover2);
      covers.add(cover3);

      title1 = page.findViewById(R.id.album_title_1);
      title2 = page.findViewById(R.id.album_title_2);
      title3 = page.findViewById(R.id.album_title_3);
      titles.add(title1);
      titles.add(title2);
      titles.add(title3);

      singer1 = page.findViewById(R.id.album_singer_1);
      singer2 = page.findViewById(R.id.album_singer_2);
      singer3 = page.findViewById(R.id.album_singer_3);
      singers.add(singer1);
      singers.add(singer2);
      singers.add(singer3);

      play1 = page.findViewById(R.id.album_play_1);
      play2 = page.findViewById(R.id.album_play_2);
      play3 = page.findViewById(R.id.album_play_3);
      playButtons.add(play1);
      playButtons.add(play2);
      playButtons.add(play3);

      quality1 = page.findViewById(R.id.iv_quality1);
      quality2 = page.findViewById(R.id.iv_quality2);
      quality3 = page.findViewById(R.id.iv_quality3);
      qualityIcons.add(quality1);
      qualityIcons.add(quality2);
      qualityIcons.add(quality3);

    }
  }
}
