package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerViewPager;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * The old player page's lyric panel: a pager whose middle page is the cover and lyric layout
 * (player_panel_item_layout), and the recommend list that the switch card shows as its right menu
 * (player_panel_rec_layout). The page creates it once its content view is set.
 */
public class PlayerViews implements PlayerPanelHost {

    /** The pager's pages: the song before, the playing song (the item layout), the song after. */
    private static final int PAGE_COUNT = 3;
    private static final int ITEM_PAGE = 1;

    private final Context context;
    private final PlayerViewPager viewPager;
    private final ViewPagerItemLayout itemLayout;
    private final View overlay;
    private final View lyricAreaView;
    private final View rightMenu;
    private final RecyclerView recListView;
    private final View loadingView;
    private final View errorView;

    private boolean lyricSynced;
    private boolean lyricFailShown;
    private int coverColor;
    private Drawable background;

    public PlayerViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewPager = new PlayerViewPager(context, null);
        itemLayout = (ViewPagerItemLayout) inflater.inflate(R.layout.player_panel_item_layout, viewPager, false);
        overlay = itemLayout.findViewById(R.id.player_panel_overlay);
        lyricAreaView = itemLayout.findViewById(R.id.player_panel_gesture);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position == ITEM_PAGE ? itemLayout : new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(ITEM_PAGE);

        rightMenu = inflater.inflate(R.layout.player_panel_rec_layout, null, false);
        recListView = (RecyclerView) rightMenu.findViewById(R.id.player_panel_rec_list);
        recListView.setLayoutManager(new LinearLayoutManager(context));
        loadingView = rightMenu.findViewById(R.id.player_panel_rec_loading);
        errorView = rightMenu.findViewById(R.id.player_panel_rec_error);
    }

    private BaseLyricView slideLyricView() {
        return (BaseLyricView) itemLayout.getSlideLyricView();
    }

    // recommend panel

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public View getErrorView() {
        return errorView;
    }

    @Override
    public View getContentView() {
        return recListView;
    }

    @Override
    public View getRecView() {
        return recListView;
    }

    @Override
    public RecyclerView getRecListView() {
        return recListView;
    }

    @Override
    public View getRightMenu() {
        return rightMenu;
    }

    // pager and item layout

    @Override
    public PlayerViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public PlayerViewPager getContentPager() {
        return viewPager;
    }

    @Override
    public PlayerViewPager getLyricView() {
        return viewPager;
    }

    @Override
    public ViewPagerItemLayout getViewPagerItemLayout() {
        return itemLayout;
    }

    @Override
    public ViewPagerItemLayout getItemLayout() {
        return itemLayout;
    }

    @Override
    public ViewPagerItemLayout getLyricContainer() {
        return itemLayout;
    }

    @Override
    public ViewPagerItemLayout getAlbumView() {
        return itemLayout;
    }

    @Override
    public ViewPagerItemLayout getLyricLayout() {
        return itemLayout;
    }

    @Override
    public ViewPagerItemLayout getCoverLayout() {
        return itemLayout;
    }

    @Override
    public View getBottomView() {
        return itemLayout.getMiniLyricViewGroup();
    }

    @Override
    public View getLyricAreaView() {
        return lyricAreaView;
    }

    // lyric

    @Override
    public LyricData getLyricData() {
        return slideLyricView().getLyricData();
    }

    @Override
    public List<LyricVersion> getLyricLanguages() {
        return itemLayout.getLyricCanUseType();
    }

    @Override
    public void setLanguage(LyricVersion language) {
        itemLayout.setLyricLanguage(language);
    }

    /** The lyric mode the page stands in: 1 full lyric, 2 mini lyric, 3 extra-full lyric. */
    @Override
    public int getLyricMode() {
        return PlayerConfig.defaultCoverMode;
    }

    @Override
    public boolean isLyricShowing() {
        return itemLayout.getLyricView().isShown();
    }

    @Override
    public boolean isLyricPageShowing() {
        return viewPager.getCurrentItem() == ITEM_PAGE && itemLayout.getSlideLyricView().getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isFrontLyricShown() {
        return itemLayout.getSlideLyricView().isShown();
    }

    @Override
    public boolean isLyricSynced() {
        return lyricSynced;
    }

    @Override
    public void startLyricSync() {
        lyricSynced = true;
    }

    /** The mini lyric opens the full lyric with a tap while the lyric button is shown. */
    @Override
    public void setLyricButtonShown(boolean shown) {
        itemLayout.getMiniLyricViewGroup().setClickable(shown);
    }

    @Override
    public void setLyricColor(int color) {
        itemLayout.setSlideLyricFontColor(color);
        itemLayout.setSlideMiniLyricFontColor(color);
    }

    @Override
    public void showLyricMessage(Object message) {
        if (message instanceof LyricHeaderMessage) {
            itemLayout.setLyricHeadererMessage((LyricHeaderMessage) message);
        }
        itemLayout.setLyricHeaderMessageVisible(true);
    }

    @Override
    public void hideLyricMessage() {
        itemLayout.setLyricHeaderMessageVisible(false);
    }

    @Override
    public void setLineSpace(float lineSpace) {
        itemLayout.setSlideLyricRowMargin(lineSpace);
        itemLayout.setSlideMiniLyricRowMargin(lineSpace);
    }

    @Override
    public void setTextSize(float textSize) {
        itemLayout.setSlideLyricTextSize(textSize);
        itemLayout.setSlideMiniLyricTextSize(textSize);
    }

    @Override
    public void setLyricBitmap(Bitmap bitmap) {
        itemLayout.setBitmapSafely(bitmap, false, false);
    }

    /** Moves the panel's content by offset pixels; false puts it there at once. */
    @Override
    public void setOffset(float offset, boolean animate) {
        viewPager.animate().cancel();
        if (animate) {
            viewPager.animate().translationY(offset).setDuration(300).start();
        } else {
            viewPager.setTranslationY(offset);
        }
    }

    /** A new lyric loaded: it is synced with the service again when asked. */
    @Override
    public void setOnLyricDataLoadListener(final NewLyricView.OnLyricDataLoadListener listener) {
        itemLayout.setLyricDataLoadListener(new NewLyricView.OnLyricDataLoadListener() {
            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                lyricSynced = false;
                if (listener != null) {
                    listener.onLyricDataLoaded(lyricData);
                }
            }
        });
    }

    /** While a lyric is made, the lyric takes no taps and no fail panel shows. */
    @Override
    public void onLyricMakerStart() {
        itemLayout.detachLyricClickListener();
        itemLayout.hideLyricFail();
    }

    /** The made lyric is drawn anew. */
    @Override
    public void onLyricMakerFinish() {
        itemLayout.attachLyricClickListener();
        itemLayout.resetLyricViews();
    }

    // lyric fail layout

    @Override
    public void setOnLyricFailActionClickListener(LyricFailLayout.OnLyricFailActionClickListener listener) {
        itemLayout.setOnLyricFailActionClickListener(listener);
    }

    @Override
    public void showLyricFailLayout() {
        itemLayout.showLyricFail();
    }

    @Override
    public void setLyricFailShown(boolean shown) {
        lyricFailShown = shown;
    }

    @Override
    public void resetLyricFailLayout() {
        if (lyricFailShown) {
            itemLayout.hideLyricFail();
            lyricFailShown = false;
        }
    }

    // layout and look

    /** The album layout's margins differ in Kuqun mode, so an album layout is laid out again. */
    @Override
    public void setKuqunMode(boolean kuqunMode) {
        if (itemLayout.isAlbumMode()) {
            itemLayout.applyAlbumLayout();
        }
    }

    @Override
    public void setCoverColor(int color) {
        coverColor = color;
        itemLayout.getPhotoSwitcher().setImageCoverColor(color);
    }

    /** The new blurred picture goes behind the cover, over the one before. */
    @Override
    public void setBlurBackground(Bitmap bitmap) {
        Drawable newBackground = new BitmapDrawable(context.getResources(), bitmap);
        itemLayout.setBackgroundsAndCover(newBackground, background, coverColor);
        background = newBackground;
    }

    @Override
    public void translate(float progress, float offset) {
        itemLayout.setLyricTranslation(0F, offset);
    }

    @Override
    public void setTopMargin(float topMargin) {
        itemLayout.setPadding(itemLayout.getPaddingLeft(), (int) topMargin,
                itemLayout.getPaddingRight(), itemLayout.getPaddingBottom());
    }

    @Override
    public void setPanelVisibility(int slideVisibility, int miniVisibility, boolean xMode) {
        itemLayout.updateLyricVisibility(slideVisibility, miniVisibility, xMode);
    }

    @Override
    public void refresh() {
        itemLayout.refreshMode();
    }

    /** Back to the full and mini lyric layout: no extra-full lyric, no top margin, no slide. */
    @Override
    public void resetLayout() {
        itemLayout.disableFullScreenLyric(context);
        setTopMargin(0F);
        itemLayout.resetLyric();
    }

    @Override
    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onEnterXFull(Activity activity) {
        itemLayout.enableFullScreenLyric();
    }

    /** The extra-full lyric fades in. */
    @Override
    public void startXFullAnimation() {
        View lyric = itemLayout.getSlideLyricView();
        lyric.setAlpha(0F);
        lyric.animate().alpha(1F).setDuration(300).start();
    }
}
