/*
 * Fills a comment-list banner view from a fragment's argument bundle. bindCommentBanner reads the
 * "cmt_code_generator" code and either hides the banner or passes it to bindSpecialBanner, for the
 * two codes whose bundle carries a special id, name and cover, or to bindMediaBanner, for the code
 * whose bundle carries a CmtMediaJumppingEntity. Both binders find the name, artist, play/pause,
 * cover and count views by id, fill them, and attach click handlers that open detail pages, play
 * the song or launch CommentsListFragment. Comment counts and missing covers are fetched on the
 * RxJava io scheduler and applied on the main thread through weak references, so a view that has
 * been collected is skipped. Counts are kept in one static map shared by every banner until
 * clearCache empties it.
 */
package com.zaltatro.android.app.player.comment.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.request.AvatarRequest;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.CmtMediaJumppingEntity;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.domain.rec.CoverImageRequest;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.singer.AlbumInfoLoader;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentBannerHelper {
    /**
     * The key is the plain string concatenation of code, hash and special id, so a null part
     * becomes the text "null"; for example, code "C", hash null and special id "5" give "Cnull5".
     * Every read, write and clear synchronizes on the map itself.
     */
    private static Map<String, Integer> countCache = new HashMap<>();

    public static void clearCache() {
        synchronized (countCache) {
            countCache.clear();
        }
    }

    /**
     * The cache check and the network fetch both run inside one synchronized block on the io
     * thread. Concurrent calls therefore wait for each other, even for different keys, and a
     * second call for the same key reuses the first result.
     */
    public static void setCommentCount(final TextView tvCommentCount, final String code, final String hash, final String specialid) {
        // The pending io work holds only a weak reference, so it does not keep a discarded banner
        // view alive; the main-thread subscriber skips the update if the view is gone.
        final WeakReference<TextView> reference = new WeakReference<>(tvCommentCount);
        // The null item only starts the chain; the real work happens in map, which runs on
        // Schedulers.io().
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Integer call(Object o) {
                synchronized (countCache) {
                    // counts are cached per code, hash and special id
                    String time = code + hash + specialid;
                    if (countCache.containsKey(time)) {
                        Integer cacheValue = countCache.get(time);
                        if (cacheValue != null) {
                            return cacheValue;
                        }
                    }

                    int count = CommentHelper.getCommentCount(code, hash, specialid);
                    // Whatever getCommentCount returns is stored, so later calls with the same key
                    // never fetch again until clearCache runs.
                    countCache.put(time, count);
                    return count;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer commentCount) {
                TextView tvCommentCount = reference.get();
                if (tvCommentCount != null) {
                    // The raw count goes through StringUtils.formatCount before display.
                    tvCommentCount.setText(StringUtils.formatCount(commentCount));
                }
            }
        });
    }


    /**
     * Matches the switch in bindCommentBanner. The two special codes return "special_name", and
     * the media code returns the name of the "cmt_media_data" entity. A null bundle, an empty code
     * or any other code gives null.
     */
    public static String getTitleFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String code = bundle.getString("cmt_code_generator");
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        switch (code) {
            case "94f1792ced1df89aa68a7939eaf2efca":
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                return bundle.getString("special_name");
            case "fc4be23b4e972707f36b8a828a93ba8a":
                Serializable serializable = bundle.getSerializable("cmt_media_data");
                // A missing value, or one of any other type, gives null.
                if (serializable != null && serializable instanceof CmtMediaJumppingEntity) {
                    CmtMediaJumppingEntity media = (CmtMediaJumppingEntity) serializable;
                    return media.getName();
                } else return null;
            default:
                return null;
        }
    }

    /**
     * Entry point for a fragment's banner. A null banner is left untouched. The banner is hidden
     * when the fragment or its arguments are null, when "show_media_if_exist" is false or absent,
     * when the code is empty or unknown, or when the media code has no entity.
     */
    public static void bindCommentBanner(DelegateFragment fragment, View commentBanner) {
        if (commentBanner == null) {
            return;
        }
        if (fragment == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        boolean showBanner = bundle.getBoolean("show_media_if_exist", false);
        if (!showBanner) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        String code = bundle.getString("cmt_code_generator");
        if (TextUtils.isEmpty(code)) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        switch (code) {
            case "94f1792ced1df89aa68a7939eaf2efca":
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                bindSpecialBanner(fragment, commentBanner, bundle, code);
                break;
            case "fc4be23b4e972707f36b8a828a93ba8a":
                // getMediaEntity also attaches the "kg_music" parcelable, and bindMediaBanner
                // later reads it to find an album id.
                CmtMediaJumppingEntity mediaData = getMediaEntity(bundle);
                if (mediaData == null) {
                    commentBanner.setVisibility(View.GONE);
                    return;
                }
                bindMediaBanner(fragment, commentBanner, mediaData);
                break;
            default:
                commentBanner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Unlike bindCommentBanner, a null fragment returns here without hiding the banner. The banner
     * is shown only when "special_id" is at least 1 and "special_name" is non-empty. The id
     * defaults to 0 when absent, which fails the check.
     */
    public static void bindSpecialBanner(final DelegateFragment fragment, final View commentBanner, Bundle bundle, final String code) {
        if (commentBanner == null) {
            return;
        }
        if (fragment == null) {
            return;
        }
        if (bundle == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        final long specialid = bundle.getLong("special_id", 0);
        final String specialName = bundle.getString("special_name");
        final String specialCover = bundle.getString("special_cover");
        if (specialid < 1) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(specialName)) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        commentBanner.setVisibility(View.VISIBLE);
        StateTextView tvName = (StateTextView) commentBanner.findViewById(R.id.stv_name);
        if (tvName != null) {
            String resetName = specialName;
            // Each of the two known codes wraps the name in its own format string resource; any
            // other code keeps the raw name.
            switch (code) {
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    resetName = KGApplication.getContext().getString(R.string.comment_list_banner_special_head, specialName);
                    break;
                case "94f1792ced1df89aa68a7939eaf2efca":
                    resetName = KGApplication.getContext().getString(R.string.comment_list_banner_album_head, specialName);
                    break;
            }
            tvName.setText(resetName);
        }
        // Specials have no single song, so the artist line and both play/pause icons are hidden.
        StateTextView tvHash = (StateTextView)commentBanner.findViewById(R.id.stv_artist);
        if (tvHash != null) {
            tvHash.setVisibility(View.GONE);
        }
        ImageView ivPlay = (ImageView) commentBanner.findViewById(R.id.iv_play);
        if (ivPlay != null) {
            ivPlay.setVisibility(View.GONE);
        }
        ImageView ivPause = (ImageView) commentBanner.findViewById(R.id.iv_pause);
        if (ivPause != null) {
            ivPause.setVisibility(View.GONE);
        }
        StateTextView tvCommentCount = (StateTextView) commentBanner.findViewById(R.id.stv_cmt_count);
        if (tvCommentCount != null) {
            // The hash is null here, so the count cache key becomes code + "null" + id.
            setCommentCount(tvCommentCount, code, null, String.valueOf(specialid));
        }
        final ImageView cover = (ImageView) commentBanner.findViewById(R.id.iv_cover);
        if (cover != null) {
            Glide.with(fragment)
                    .load(specialCover)
                    .error(R.drawable.album_header_head_img_background_default)
                    .into(cover);
            // The code that opens AlbumDetailFragment passes "albumid" and "imageurl". The other
            // known code opens SpecialDetailFragment with source_type 3 and list_type 2. Any other
            // code hides the whole banner on click instead of navigating.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cover clicks do nothing while the network check reports the network
                    // unavailable.
                    if (!NetworkUtils.ensureNetworkAvailable(fragment.getContext())) {
                        return;
                    }
                    switch (code) {
                        case "94f1792ced1df89aa68a7939eaf2efca":
                            Bundle albumBundle = new Bundle();
                            albumBundle.putInt("albumid", (int) specialid);
                            albumBundle.putString("imageurl", specialCover);
                            fragment.startFragment(AlbumDetailFragment.class, albumBundle);
                            break;
                        case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                            Bundle bundle = new Bundle();
                            bundle.putInt("specialid", (int) specialid);
                            bundle.putInt("source_type", 3);
                            bundle.putInt("list_type", 2);
                            fragment.startFragment(SpecialDetailFragment.class, bundle);
                            break;
                        default:
                            commentBanner.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        }
        // Taps on the text area are forwarded to the cover, so they take the same network check
        // and the same navigation.
        final View info = commentBanner.findViewById(R.id.sll_infos);
        if (info != null) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cover.performClick();
                }
            });
        }
        // The cover URL passed on has its size tag removed by TextHelper.stripSizeTag, and
        // "is_from_special" marks that the list was opened from this banner.
        View cmtView = commentBanner.findViewById(R.id.sll_cmt_count);
        if (cmtView != null) {
            cmtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("special_cover", TextHelper.stripSizeTag(specialCover));
                    b.putString("special_name", specialName);
                    b.putLong("special_id", specialid);
                    b.putBoolean("is_from_special", true);
                    CommentsListFragment.launch(code, fragment, String.valueOf(specialid), specialName, b);
                }
            });
        }
    }

    /**
     * The entity carries only the hash and the name. The isplaying flag comes from the caller: the
     * info area passes true and the play button passes false.
     */
    private static void openComment(DelegateFragment fragment, String hash, String name, boolean isplaying) {
        PostedCommentEntity entity = new PostedCommentEntity();
        entity.setHash(hash);
        entity.setSpecialChildName(name);
        CommentMediaHelper.playCommentSong(fragment, entity, isplaying);
    }

    /**
     * A null banner is left untouched. A null media entity, a null fragment or an empty name hides
     * the banner.
     */
    public static void bindMediaBanner(final DelegateFragment fragment, final View commentBanner, final CmtMediaJumppingEntity media) {
        if (commentBanner == null) {
            return;
        }
        if (media == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        if (fragment == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }

        String songName = media.getName();
        if (TextUtils.isEmpty(songName)) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        // the display name has the form "artist - song"
        final String[] nameArray = songName.split(" - ");
        if (nameArray == null) {
            commentBanner.setVisibility(View.GONE);
            return;
        }
        String authorName = "";
        // Only an exact two-part split is used: "A - B" shows title "B" and artist "A". A name
        // with no separator, or with more than one separator, keeps the whole string as the title
        // and a blank artist.
        if (nameArray.length == 2) {
            songName = nameArray[1];
            authorName = nameArray[0];
        }
        commentBanner.setVisibility(View.VISIBLE);
        StateTextView tvName = (StateTextView) commentBanner.findViewById(R.id.stv_name);
        if (tvName != null) {
            tvName.setText(songName);
        }
        StateTextView tvHash = (StateTextView) commentBanner.findViewById(R.id.stv_artist);
        if (tvHash != null) {
            tvHash.setText(authorName);
        }
        StateTextView tvCommentCount = (StateTextView) commentBanner.findViewById(R.id.stv_cmt_count);
        if (tvCommentCount != null) {
            setCommentCount(tvCommentCount, "fc4be23b4e972707f36b8a828a93ba8a", media.getHash(), null);
        }
        final ImageView ivPlay = (ImageView) commentBanner.findViewById(R.id.iv_play);
        final ImageView ivPause = (ImageView) commentBanner.findViewById(R.id.iv_pause);
        // Pause shows only when the current playback hash equals the media hash after
        // StringUtils.normalize and playback is active; otherwise play shows. With no media hash
        // both icons are hidden.
        if (ivPlay != null && ivPause != null) {
            String currentHash = PlaybackServiceUtil.getCurrentHash();
            String mediaHash = media.getHash();
            if (!TextUtils.isEmpty(mediaHash)) {
                if( TextUtils.equals(StringUtils.normalize(currentHash), StringUtils.normalize(mediaHash)) && PlaybackServiceUtil.isPlaying()) {
                    ivPause.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.GONE);
                } else {
                    ivPause.setVisibility(View.GONE);
                    ivPlay.setVisibility(View.VISIBLE);
                }
            } else {
                ivPlay.setVisibility(View.GONE);
                ivPause.setVisibility(View.GONE);
            }
        }
        // Pause only acts while something is playing, so a stale tap after playback stops does
        // nothing.
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                }
            }
        });
        // Only the play handler reads the fragment through this weak reference; the info and count
        // handlers use the captured fragment directly.
        final WeakReference<DelegateFragment> reference = new WeakReference<>(fragment);

        // The play handler does nothing without a media hash, when the network check fails, or
        // after the fragment has been collected.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media == null || TextUtils.isEmpty(media.getHash())) {
                    return;
                }
                if (!NetworkUtils.ensureNetworkAvailable(commentBanner.getContext())) {
                    return;
                }
                DelegateFragment fragment = reference.get();
                if(fragment == null){
                    return;
                }
                openComment(fragment, media.getHash(), media.getName(), false);
            }
        });
        final View info = commentBanner.findViewById(R.id.sll_infos);
        if (info != null) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment(fragment, media.getHash(), media.getName(), true);
                }
            });
        }
        ImageView cover = (ImageView) commentBanner.findViewById(R.id.iv_cover);
        if (cover != null) {
            // A cover URL on the entity is loaded directly. Otherwise the URL is resolved on the
            // io thread and loaded once it returns.
            if (!TextUtils.isEmpty(media.getCover())) {
                Glide.with(commentBanner.getContext())
                        .load(media.getCover())
                        .error(R.drawable.album_header_head_img_background_default)
                        .into(cover);
            } else {
                final WeakReference<ImageView> imageViewReference = new WeakReference<>(cover);
                Observable.just(media.getHash())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<String, String>() {
                            @Override
                            public String call(String s) {
                                // try the album image first, then the cover request, then AvatarRequest
                                int albumId = -1;
                                // The album id source depends on the music object type. Any other
                                // type, or no music, leaves -1, so the album lookup is skipped.
                                Object object = media.getMusic();
                                if (object != null) {
                                    if (object instanceof KGMusic) {
                                        KGMusic music = (KGMusic) object;
                                        // The numeric id is tried first. The text form is parsed
                                        // only when that id is 0, and a failed parse keeps the 0.
                                        albumId = (int) music.getAlbumID();
                                        if (albumId == 0) {
                                            String albumIdstr = music.getAlbumIdText();
                                            try {
                                                albumId = Integer.valueOf(albumIdstr);
                                            } catch (Exception e) {
                                                // not a number; the album lookup is skipped
                                            }
                                        }
                                    } else if (object instanceof KGSong) {
                                        KGSong song = (KGSong) object;
                                        albumId = song.getAlbumIdValue();
                                        if (albumId == 0) {
                                            String albumIdstr = song.getAlbumIdText();
                                            try {
                                                albumId = Integer.valueOf(albumIdstr);
                                            } catch (Exception e) {
                                                // not a number; the album lookup is skipped
                                            }
                                        }
                                    }
                                }
                                // The album image URL is passed through
                                // TextHelper.replaceSizePlaceholder before use.
                                if (albumId > 0) {
                                    AlbumInfoLoader loader = new AlbumInfoLoader(KGApplication.getContext());
                                    SingerAlbum album = loader.getAlbum(albumId);
                                    if (album != null && !TextUtils.isEmpty(album.getImageUrl())) {
                                        return TextHelper.replaceSizePlaceholder(album.getImageUrl());
                                    }
                                }
                                // The request takes an empty string and the media hash, the same
                                // arguments getCoverUrl uses.
                                CoverImageRequest request = new CoverImageRequest(KGApplication.getContext(), "", s);
                                SingerApi.Result result = request.execute();
                                if (result.success && result.items != null && result.items.size() > 0
                                        && !TextUtils.isEmpty(result.items.get(0).getCoverUrl())) {
                                    // Takes the first item, as getCoverUrl does.
                                    return result.items.get(0).getCoverUrl();
                                } else {
                                    final AvatarRequest avatarRequest = new AvatarRequest();
                                    String url = avatarRequest.fetchAvatarUrl(s, media.getName());
                                    if (!TextUtils.isEmpty(url)) {
                                        // The avatar URL has every "{size}" replaced with "400".
                                        return url.replace("{size}", "400");
                                    }
                                }
                                // Null reaches the subscriber when all three sources fail.
                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String coverUrl) {
                                ImageView imageView = imageViewReference.get();
                                // The size tag is stripped from the URL whichever source produced
                                // it, before Glide loads it into the view if the view still
                                // exists.
                                coverUrl = TextHelper.stripSizeTag(coverUrl);
                                if (imageView != null) {
                                    Glide.with(imageView.getContext())
                                            .load(coverUrl)
                                            .error(R.drawable.album_header_head_img_background_default)
                                            .into(imageView);
                                }
                            }
                        });

            }
        }
        View cmtView = commentBanner.findViewById(R.id.sll_cmt_count);
        if (cmtView != null) {
            cmtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment list for this song with the entity's hash, name and cover,
                    // passing 0 and an empty string as the remaining arguments.
                    CommentsListFragment.launchWithEntry(fragment, media.getHash(), media.getName(), 0, media.getCover(), "");

                }
            });
        }
    }

    /**
     * Runs the same cover request and avatar fallback as the io-thread chain in bindMediaBanner,
     * but on the caller's thread, returning only after the requests finish. Unlike that chain, it
     * has no album-image step.
     */
    public static String getCoverUrl(String hash, String name) {
        CoverImageRequest request = new CoverImageRequest(KGApplication.getContext(), "", hash);
        SingerApi.Result result = request.execute();
        if (result.success && result.items != null && result.items.size() > 0) {
            String url = result.items.get(0).getCoverUrl();
            if (!TextUtils.isEmpty(url)) {
                // Only a "{size}" placeholder wrapped in slashes is replaced here: "/{size}/"
                // becomes "/400/". The avatar fallback below replaces a bare "{size}".
                return url.replace("/{size}/","/400/");
            }
        }
        final AvatarRequest avatarRequest = new AvatarRequest();
        String url = avatarRequest.fetchAvatarUrl(hash, name);
        if (!TextUtils.isEmpty(url)) {
            return url.replace("{size}", "400");
        }
        return null;
    }

    /**
     * Sets the music object from "kg_music" on the entity obtained from the bundle, and does so
     * even when that parcelable is absent.
     */
    public static CmtMediaJumppingEntity getMediaEntity(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Serializable serializable = bundle.getSerializable("cmt_media_data");
        if (serializable != null && serializable instanceof CmtMediaJumppingEntity) {
            CmtMediaJumppingEntity mediaEntity = (CmtMediaJumppingEntity) serializable;
            mediaEntity.setMusic((Parcelable) bundle.getParcelable("kg_music"));
            return mediaEntity;
        }
        return null;
    }

    /**
     * Resources.getResourceName returns "package:type/entry", so the text after the last "/" is
     * the entry; for example, "app:id/stv_name" gives "stv_name". An unknown id makes
     * getResourceName throw Resources.NotFoundException.
     */
    public static String getResourceEntryName(Context context, int resId) {
        String url = context.getResources().getResourceName(resId);
        if (!TextUtils.isEmpty(url)) {
            String[] array = url.split("/");
            return array[array.length - 1];
        } else {
            return null;
        }
    }
}
