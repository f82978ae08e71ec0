/*
 * Base recycler adapter that wraps each row of view type 300 in a PlayingItemContainer and, for
 * rows a subclass picks as playing, binds the song, its cover and a comment count.
 * onCreateItemViewHolder inflates the container and takes the holder from createItemViewHolder.
 * onBindItemViewHolder then asks canShowPlayingItem whether to call bindSong or resetContainer.
 * Comment counts come from LocalMusicFlagCache or from one batched AudioCommentProtocol request at
 * a time, which fills the cache for up to 10 row hashes. The playingKey set during binding is read
 * when that request returns, so a late result only reaches a container whose hash is still
 * current.
 */
package com.zaltatro.android.mymusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.player.comment.protocol.AudioCommentProtocol;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.android.mymusic.playingcover.MusicConverter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.playingcover.PlayingCoverLoader;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class CloudPlayingViewRecyclerAdapter<T> extends AbstractRecyclerEditModeAdapter<T> {

    /**
     * Holds the one running comment-count request; starting a new request unsubscribes this one
     * first.
     */
    private Subscription subscription;
    /**
     * Hashes with a count request in flight, mapped to true. An entry is removed when its request
     * succeeds or fails, and all entries are cleared when a running request is cancelled.
     */
    private HashMap<String, Boolean> loadingKeys;
    protected Map<String, String> hashToName;
    protected boolean closeAnimation;
    protected PlayingCoverLoader itemRenderer;
    protected String biSource;
    private View.OnClickListener rightMenuClickListener;
    protected View.OnClickListener iconClickListener;
    protected Context context;
    protected DelegateFragment fragment;
    protected LayoutInflater inflater;
    protected boolean refreshing;
    protected boolean enabled = true;
    protected String tag = "";
    protected String label = "";
    /**
     * Set once in the constructor. When true, bindSong hides the comment button instead of loading
     * a count.
     */
    private boolean commentsDisabled;
    protected long sourceId;
    /**
     * Position and hash of the last row bound as playing. applyCount compares against the hash
     * before writing a result.
     */
    protected int playingPosition;
    protected String playingKey;

    public CloudPlayingViewRecyclerAdapter(Context context, DelegateFragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
        // The config switch is read only here: a value of 0 turns comment counts off for the life
        // of the adapter, and any other value leaves them on.
        int commentSwitch = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamSongComment);
        this.commentsDisabled = commentSwitch == 0;
        this.loadingKeys = new HashMap();
        this.hashToName = new HashMap();
        this.inflater = LayoutInflater.from(context);
        this.itemRenderer = new PlayingCoverLoader(context);
        // Starts tag and sourceId from what the playback service reports as current.
        setTag2(PlaybackServiceUtil.getCurrentHash());
        setSourceId(PlaybackServiceUtil.getCurrentMixId());
    }

    public void setRightMenuClickListener(View.OnClickListener listener) {
        this.rightMenuClickListener = listener;
    }

    public void setIconClickListener(View.OnClickListener listener) {
        this.iconClickListener = listener;
    }

    public void clearState() {
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Only type 300 gets a container. Every other type goes to createOtherViewHolder, which
        // returns null in the base.
        if (itemType == 300) {
            PlayingItemContainer container = createContainer(parent);
            View songItem = createSongItemView(parent, itemType);
            if (songItem != null) {
                container.setSongItem(songItem);
            }
            container.setup(this.fragment, false, true);
            container.setBiSource(this.biSource);
            // The base createItemViewHolder returns null, so a subclass that produces type 300
            // rows supplies the holder here.
            return createItemViewHolder(container, itemType);
        }
        return createOtherViewHolder(parent, itemType);
    }

    protected PlayingItemContainer createContainer(ViewGroup parent) {
        return (PlayingItemContainer) inflater.inflate(R.layout.kg_playing_container_layout, parent, false);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        T entity = (T) this.getItem(position);
        if (this.getDataViewType(position) == 300) {
            // This cast relies on createItemViewHolder having returned a
            // PlayingItemContainerViewHolder for type 300.
            PlayingItemContainerViewHolder containerHolder =
                    (PlayingItemContainerViewHolder) viewHolder;
            int index = this.getItemIndex(position);
            PlayingItemContainer container = (PlayingItemContainer) viewHolder.itemView;
            // Listeners, position and animation flag are set on every bind because a recycled
            // container may last have shown another row.
            container.setHandlePlayingClick(false);
            container.setCloseAnimation(this.closeAnimation);
            container.setPosition(position);
            container.setRightMenuButtonClickListener(this.rightMenuClickListener);
            container.setIconClickListener(this.iconClickListener);
            containerHolder.bindPlaceholder(position, container, entity, index);
            MusicSource playable = this.toPlayable(entity);
            if (this.canShowPlayingItem(position, container, viewHolder, entity, index)) {
                // playingKey is set before bindSong because bindSong may start a comment request,
                // and that request's result is written only while its hash still equals
                // playingKey.
                this.playingKey = MusicConverter.getHash(playable);
                this.playingPosition = position;
                containerHolder.bindSong(position, container, playable, entity);
            } else {
                // Rows not picked as playing fall back to the plain song item view.
                containerHolder.resetContainer(position, container, entity, index);
            }
        } else {
            this.bindOtherViewHolder(viewHolder, position);
        }
    }

    protected KGRecyclerView.ViewHolder createItemViewHolder(PlayingItemContainer container, int itemType) {
        return null;
    }

    /**
     * A tap on a row; a subclass that handles it answers true. The row's entity comes as obj.
     */
    protected boolean handleClick(int position, View view, KGRecyclerView.ViewHolder viewHolder, Object obj, int itemViewType) {
        return false;
    }

    /** The ids of the rows, in row order; a subclass gives its own ids here. */
    public long[] getItemIds() {
        return super.getSongIds();
    }

    @Override
    public long[] getSongIds() {
        return getItemIds();
    }

    /** The number of song rows; a subclass with group or placeholder rows leaves those out. */
    public int getFileCount() {
        return getDataCount();
    }

    /**
     * Decides on each bind whether the row gets the playing layout. The base never picks a row, so
     * every row shows the plain song item.
     */
    protected boolean canShowPlayingItem(int position, View container, KGRecyclerView.ViewHolder viewHolder, T entity, int index) {
        return false;
    }

    protected KGRecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int itemType) {
        return null;
    }

    protected void bindOtherViewHolder(KGRecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Shows a count at once, either from the cache or 0 while it starts a batched request. If a
     * request for this hash is already running, the container is left as it is. Example: a hash
     * cached at 42 shows 42 and sends no request; an uncached hash shows 0 until the request
     * returns.
     */
    protected void updateCommentCount(final PlayingItemContainer container, final MusicSource playable, final int position, final Object object) {
        final String hash = MusicConverter.getHash(playable);
        if (TextUtils.isEmpty(hash)) {
            container.setCommentCount(0L);
        } else if (LocalMusicFlagCache.getInstance().isFlagSet(hash)) {
            int count = LocalMusicFlagCache.getInstance().getValue(hash);
            container.setCommentCount(count);
        } else if (this.loadingKeys.get(hash) == null || !this.loadingKeys.get(hash)) {
            // no request for this hash is running yet
            container.setCommentCount(0L);
            // Only one request runs at a time. Cancelling the running one clears every pending
            // key, so those hashes can start a request again on their next bind.
            if (this.subscription != null && !this.subscription.isUnsubscribed()) {
                this.subscription.unsubscribe();
                this.loadingKeys.clear();
            }

            this.loadingKeys.put(hash, true);
            // The just value only starts the chain. Availability is checked on the main thread,
            // the network call runs on the io scheduler, and the result is applied back on the
            // main thread.
            this.subscription = Observable.just("").observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
                @Override
                public Object call(Object value) {
                    return checkAvailable((String) value);
                }

                public Boolean checkAvailable(String ignored) {
                    return DisplayUtils.isAvailable(KGApplication.getContext()) && UserVipHelper.isServiceFlag();
                }
            }).observeOn(Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object value) {
                    return loadCount((Boolean) value);
                }

                // The cache is checked again on the io thread before any request is sent. The
                // request carries the batch from getSongNamesForComment rather than this hash
                // alone, and every returned count is cached under its key, so later binds of those
                // rows hit the cache.
                public Long loadCount(Boolean available) {
                    if (TextUtils.isEmpty(hash)) {
                        return 0L;
                    } else if (LocalMusicFlagCache.getInstance().isFlagSet(hash)) {
                        return (long) LocalMusicFlagCache.getInstance().getValue(hash);
                    } else if (!available) {
                        return 0L;
                    } else {
                        String songNames = CloudPlayingViewRecyclerAdapter.this.getSongNamesForComment(position);
                        if (TextUtils.isEmpty(songNames)) {
                            return 0L;
                        } else {
                            AudioCommentProtocol commentProtocol = new AudioCommentProtocol();
                            ArrayList<CommentCountItem> items = commentProtocol.loadByHash(songNames);
                            if (items != null && items.size() > 0) {
                                for (CommentCountItem item : items) {
                                    LocalMusicFlagCache.getInstance().setValue(item.key, (int) item.count);
                                }
                                return (long) LocalMusicFlagCache.getInstance().getValue(hash);
                            } else {
                                return 0L;
                            }
                        }
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object value) {
                    applyCount((Long) value);
                }

                public void applyCount(Long count) {
                    // Writes to the container captured when the request started while it still
                    // shows this hash, then frees the hash for a new request.
                    if (hash.equals(CloudPlayingViewRecyclerAdapter.this.playingKey)) {
                        container.setCommentCount(count);
                    }
                    CloudPlayingViewRecyclerAdapter.this.loadingKeys.remove(hash);
                }
            }, new Action1() {
                @Override
                public void call(Object value) {
                    applyError((Throwable) value);
                }

                // On failure the captured container shows 0 without the playingKey check used on
                // success, and the hash is freed so a later bind can start a new request.
                public void applyError(Throwable ignored) {
                    container.setCommentCount(0L);
                    CloudPlayingViewRecyclerAdapter.this.loadingKeys.remove(hash);
                }
            });
        }
    }

    /**
     * Builds a comma-separated list of up to 10 hashes for one count request, skipping empty
     * hashes and hashes already in the cache. Returns null for a null or empty data list, or for a
     * start position at or past the end.
     */
    protected String getSongNamesForComment(int startPos) {
        ArrayList data = this.getDatas();
        if (data != null && !data.isEmpty()) {
            int maxPos = data.size();
            if (maxPos <= startPos) {
                return null;
            } else {
                int validCount = 0;
                StringBuilder builder = new StringBuilder();

                // Counts up to 10 non-null entries from startPos, jumping back to index 0 after
                // the last index when that entry is non-null. Example: with 4 non-null entries and
                // startPos 2, it visits 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 before the count reaches 10.
                for (int i = startPos; i < maxPos; ++i) {
                    Object object = data.get(i);
                    if (object != null) {
                        // The limit is checked after the null test, so null entries do not count
                        // toward the 10.
                        if (validCount >= 10) {
                            break;
                        }

                        ++validCount;
                        String songName = "";
                        // Only KGMusic, KGSong, and KGFileForUI entries that hold a music give a
                        // hash. Other non-null types count toward the 10 but add nothing.
                        if (object instanceof KGMusic) {
                            songName = ((KGMusic) object).getHashValue();
                        } else if (object instanceof KGFileForUI) {
                            KGMusic music = ((KGFileForUI) object).getMusic();
                            if (music != null) {
                                songName = music.getHashValue();
                            }
                        } else if (object instanceof KGSong) {
                            songName = ((KGSong) object).getHashValue();
                        }

                        if (!LocalMusicFlagCache.getInstance().hasKey(songName) && !
                                TextUtils.isEmpty(songName)) {
                            // No comma goes before the first hash, since the builder stays empty
                            // until then.
                            if (TextUtils.isEmpty(builder)) {
                                builder.append(songName);
                            } else {
                                builder.append(",");
                                builder.append(songName);
                            }
                        }

                        // wrap around to the start of the list until enough items are collected
                        if (i == maxPos - 1) {
                            i = -1;
                        }
                    }
                }

                return builder.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Turns a row entity into the source used for the hash, the song binding and the cover.
     */
    protected MusicSource toPlayable(T entity) {
        return MusicConverter.createParam(entity, entity, 0);
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
    }

    protected View createSongItemView(ViewGroup parent, int itemType) {
        return null;
    }

    @Override
    public int getDataViewType(int position) {
        return 300;
    }

    protected int getItemIndex(int position) {
        return 0;
    }

    @Override
    public int[] getAllPositions() {
        return new int[0];
    }

    public void setBiSource(String source) {
        this.biSource = source;
    }

    public void setTag2(String tag) {
        this.tag = tag;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public int getPlayingPosition() {
        return this.playingPosition;
    }

    /**
     * Holder for a PlayingItemContainer row; its methods switch the container between the playing
     * layout and the plain song item.
     */
    public class PlayingItemContainerViewHolder extends KGRecyclerView.ViewHolder {

        public PlayingItemContainerViewHolder(PlayingItemContainer containerView) {
            super(containerView);
            // The MV icon is hidden once, when the holder is made, if the layout has one.
            View mvFlag = this.itemView.findViewById(R.id.audio_item_mv_icon);
            if (mvFlag != null) {
                mvFlag.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the playing layout, binds the song, then either hides the comment button or loads
         * the count, and finally loads the cover. With a null playable only the layout switch
         * happens. refreshing is cleared in both cases.
         */
        public void bindSong(int position, View container, MusicSource playable, T entity) {
            PlayingItemContainer itemContainer = (PlayingItemContainer) container;
            itemContainer.showPlayingItem();
            if (playable != null) {
                itemContainer.bindItem(position, playable, entity);
                if (CloudPlayingViewRecyclerAdapter.this.commentsDisabled) {
                    itemContainer.hideCommentButton();
                } else {
                    CloudPlayingViewRecyclerAdapter.this.updateCommentCount(itemContainer, playable, position,
                            entity);
                }

                this.bindSongInfo(position, container, playable, entity);
            }

            CloudPlayingViewRecyclerAdapter.this.refreshing = false;
        }

        protected void bindSongInfo(int position, View container, MusicSource playable, T entity) {
            PlayingItemContainer itemContainer = (PlayingItemContainer) container;
            if (playable == null) {
                return;
            }

            // The cover loader takes a KGMusic, so the source is converted first.
            KGMusic music = MusicConverter.toKGMusic(playable);
            CloudPlayingViewRecyclerAdapter.this.itemRenderer.loadCover(music, itemContainer, position);
        }

        public void resetContainer(int position, View container, T entity, int index) {
            ((PlayingItemContainer) container).showSongItem();
        }

        /**
         * Hook run on every type 300 bind, before the playing choice is made; the base does
         * nothing.
         */
        public void bindPlaceholder(int position, View container, T entity, int index) {
        }
    }
}
