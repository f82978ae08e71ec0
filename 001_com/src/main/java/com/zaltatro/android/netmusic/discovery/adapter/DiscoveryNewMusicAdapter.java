/*
 * Builds a three-tile "new music" row: the constructor inflates the layout and sizes three square
 * images from the screen width, and bind fills each tile from the first entry of its list. The
 * song and album tiles show only when that first bean has the expected type; the album-store tile
 * is shown or hidden by the fee switch, whatever the data. Each visible tile's layout and its
 * button get the same action. That action records a trace task, writes an identifier into the host
 * fragment's arguments and starts a destination fragment. The sizes computed in the constructor
 * are read later by the sized image loader.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment;
import com.zaltatro.android.netmusic.bills.newalbumpublish.NewAlbumPublishFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishMainFragment;
import com.zaltatro.android.netmusic.discovery.adapter.card.BaseRecViewHolder;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * The Bean type parameter only types the lists given to bind. Which tiles show is decided at run
 * time with instanceof checks on the first element.
 */
public class DiscoveryNewMusicAdapter<Bean> extends BaseRecViewHolder {

    private ImageView newSongImage;
    private ImageView newAlbumImage;
    private ImageView albumStoreImage;

    private View rootView;

    private View newSongLayout;
    private View newAlbumLayout;
    private View albumStoreLayout;

    private View newSongButton;
    private View newAlbumButton;
    private View albumStoreButton;

    private Context context;

    /**
     * Square tile size in pixels, set once in the constructor. Only the six-argument loadImage
     * reads it, and uses it as the Glide override size when positive.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * May be null; the click handlers then only record the trace task and navigate nowhere.
     */
    private DiscoverySubFragmentBase.FragmentHost host;

    public DiscoveryNewMusicAdapter(Context context, RequestManager glide,
                                    LayoutInflater inflater, DiscoverySubFragmentBase.FragmentHost host) {
        super(glide, null);
        this.context = context;
        this.host = host;
        // Inflated with no parent, so the caller must attach getRootView() to a container itself.
        rootView = inflater.inflate(R.layout.kg_discovery_rec_new_music_layout, null);
        newSongLayout = rootView.findViewById(R.id.kg_discovery_new_song_layout);
        newAlbumLayout = rootView.findViewById(R.id.kg_discovery_new_album_layout);
        albumStoreLayout = rootView.findViewById(R.id.kg_discovery_album_store_layout);

        newSongButton = rootView.findViewById(R.id.kg_discovery_new_song_btn);
        newAlbumButton = rootView.findViewById(R.id.kg_discovery_new_album_btn);
        albumStoreButton = rootView.findViewById(R.id.kg_discovery_album_store_btn);

        newSongImage = (ImageView) rootView.findViewById(R.id.kg_discovery_new_song_img);
        newAlbumImage = (ImageView) rootView.findViewById(R.id.kg_discovery_new_album_img);
        albumStoreImage = (ImageView) rootView.findViewById(R.id.kg_discovery_album_store_img);

        int screenWidth = DisplayUtils.getScreenWidth(this.context);
        // 三列等宽：扣除间距后按 3 整除，再多留 1 像素
        int interval = DisplayUtils.dip2px(this.context, 4f);
        // This works out to floor((screenWidth - interval) / 3) + 1. For example, with screenWidth
        // 720 and interval 8: 712 % 3 is 1, and (720 + 3 - 1 - 8) / 3 = 238, which is 237 + 1.
        itemWidth = (screenWidth + 3 - (screenWidth - interval) % 3 - interval) / 3;
        itemHeight = itemWidth;
        // The casts require each image's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams songParams = (RelativeLayout.LayoutParams) newSongImage.getLayoutParams();
        RelativeLayout.LayoutParams albumParams = (RelativeLayout.LayoutParams) newAlbumImage.getLayoutParams();
        RelativeLayout.LayoutParams storeParams = (RelativeLayout.LayoutParams) albumStoreImage.getLayoutParams();
        songParams.width = itemWidth;
        songParams.height = itemHeight;
        albumParams.width = itemWidth;
        albumParams.height = itemHeight;
        storeParams.width = itemWidth;
        storeParams.height = itemHeight;

        // The params were changed in place; passing them back through setLayoutParams makes each
        // view lay out again at the new size.
        newSongImage.setLayoutParams(songParams);
        newAlbumImage.setLayoutParams(albumParams);
        albumStoreImage.setLayoutParams(storeParams);
    }

    /**
     * Only index 0 of each list is read. A null or empty song or album list hides that tile, and
     * an empty albumStore list leaves the store image on its default drawable.
     */
    public void bind(final Context context, RequestManager glide, List<Bean> newSong, List<Bean> newAlbum, List<String> albumStore) {

        Bean song = null;
        if (EmptyUtils.isNotEmpty(newSong)) {
            song = newSong.get(0);
        }
        Bean album = null;
        if (EmptyUtils.isNotEmpty(newAlbum)) {
            album = newAlbum.get(0);
        }

        // Despite its name, this receives the song's singerImgUrl and is later loaded into the
        // new-song image.
        String albumUrl = null;
        // Any bean that is not a SongItem2 hides the tile, the same as having no data.
        if (song != null && song instanceof DiscoveryRecDetail.SongItem2) {
            newSongLayout.setVisibility(View.VISIBLE);
            albumUrl = ((DiscoveryRecDetail.SongItem2) song).singerImgUrl;
            // The tile layout and its button get separate but identical listeners, so tapping
            // either records CLICK_NEW_SONG and opens the new-song page. Every bind replaces both
            // listeners.
            newSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_NEW_SONG));
                    if (host != null) {
                        // The identifier goes into the host fragment's own arguments, not the
                        // destination's; the destination is started with null arguments.
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewSongPublishMainFragment.class, null);
                    }
                }
            });
            newSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_NEW_SONG));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewSongPublishMainFragment.class, null);
                    }
                }
            });
        } else {
            // Hiding leaves any listeners from an earlier bind attached, but a GONE view takes no
            // clicks. albumUrl stays null and is still passed to the loader below.
            newSongLayout.setVisibility(View.GONE);
        }

        String newAlbumUrl = null;
        // Any bean that is not an AlbumItem hides the tile.
        if (album != null && album instanceof DiscoveryRecDetail.AlbumItem) {
            newAlbumLayout.setVisibility(View.VISIBLE);
            newAlbumUrl = ((DiscoveryRecDetail.AlbumItem) album).imgUrl;
            newAlbumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_NEW_ALBUM));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewAlbumPublishFragment.class, null);
                    }
                }
            });
            newAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_NEW_ALBUM));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(NewAlbumPublishFragment.class, null);
                    }
                }
            });
        } else {
            newAlbumLayout.setVisibility(View.GONE);
        }

        // The URL is read whether or not the fee switch is on, so the store image is loaded even
        // when its tile is hidden.
        String albumStoreUrl = null;
        if (EmptyUtils.isNotEmpty(albumStore)) {
            albumStoreUrl = albumStore.get(0);
        }

        if (FeeChecker.isMusicFeeSwitchOn()) {
            // 专辑库
            albumStoreLayout.setVisibility(View.VISIBLE);
            albumStoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_ALBUM_STORE));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(AlbumStoreMainFragment.class, null);
                    }
                }
            });
            albumStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(DiscoveryNewMusicAdapter.this.context, EasyTraceIds.CLICK_ALBUM_STORE));
                    if (host != null) {
                        host.getFragment().getArguments().putString("key_custom_identifier", "推荐");
                        host.startFragment(AlbumStoreMainFragment.class, null);
                    }
                }
            });
        } else {
            albumStoreLayout.setVisibility(View.GONE);
        }
        // An empty URL skips Glide and sets the default drawable directly. A non-empty URL goes
        // through the six-argument loader, which resizes the URL and applies the tile size.
        if (TextUtils.isEmpty(albumStoreUrl)) {
            albumStoreImage.setImageResource(R.drawable.kg_playlist_default_item_icon);
        } else {
            loadImage(this.context, glide, R.drawable.kg_playlist_default_item_icon, R.drawable.kg_playlist_default_item_icon,
                    albumStoreImage, albumStoreUrl);
        }
        // These use the five-argument loader, which sets only a placeholder and never applies the
        // itemWidth override; a null or empty URL is passed to Glide unchanged.
        loadImage(this.context, glide, R.drawable.kg_playlist_default_item_icon, newSongImage, albumUrl);
        loadImage(this.context, glide, R.drawable.kg_playlist_default_item_icon, newAlbumImage, newAlbumUrl);
    }

    /**
     * A non-empty URL is first rewritten through getSizedImageUrl. When itemWidth is zero or less,
     * the request skips override() and Glide sizes the image to the view instead.
     */
    private void loadImage(Context context, RequestManager glide, int focusedRes, int errorRes,
                           ImageView imageView, String url) {
        if (EmptyUtils.isNotEmpty(url)) {
            url = DisplayUtils.getSizedImageUrl(context, url, 1, false);
        }
        if (itemWidth <= 0) {
            glide.load(url).placeholder(focusedRes)
                    .error(errorRes).into(imageView);
        } else {
            glide.load(url).override(itemWidth, itemHeight).placeholder(focusedRes)
                    .error(errorRes).into(imageView);
        }
    }

    /**
     * This variant sets no error drawable and no override size. errorRes is used only as the
     * placeholder while the request loads.
     */
    private void loadImage(Context context, RequestManager glide, int errorRes,
                           ImageView imageView, String url) {
        glide.load(EmptyUtils.isNotEmpty(url) ? DisplayUtils.getSizedImageUrl(context, url, 1, false) : url)
                .placeholder(errorRes).into(imageView);
    }

    /**
     * Clicks on this row are handled by the per-tile listeners installed in bind; this override
     * does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the view inflated in the constructor. It is the same instance across all bind calls.
     */
    public View getRootView() {
        return rootView;
    }
}
