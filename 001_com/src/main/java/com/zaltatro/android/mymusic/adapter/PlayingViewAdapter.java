/*
 * Base list adapter that puts each ListView row inside a PlayingItemContainer inflated from the
 * shared container layout. getView builds the container once per new view, filling it with the
 * subclass's item view and calling onContainerCreated. On every call it then rebinds listeners and
 * position, runs bindContainer, and asks isContainerSelected whether the row is the playing one. A
 * selected row records its position and hash in playingPosition and playingKey, and every bound
 * row then goes through resetContainer.
 */
package com.zaltatro.android.mymusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.playingcover.MusicConverter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.playingcover.PlayingCoverLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.Map;

public abstract class PlayingViewAdapter<T> extends BaseSongAdapter<T> {

    protected PlayingCoverLoader itemRenderer;
    protected boolean closeAnimation;
    /**
     * Passed to the container's setup only when a view is first created, so changing it later does
     * not affect views already made.
     */
    protected boolean showCommentCount;
    protected String biSource;
    private View.OnClickListener rightMenuClickListener;
    protected View.OnClickListener iconClickListener;
    protected Context context;
    protected DelegateFragment fragment;
    protected LayoutInflater inflater;
    protected boolean enabled = true;
    protected String tag = "";
    protected String label = "";
    /**
     * Copied into each container as it is created, so it must be set before the list first asks
     * for views.
     */
    protected boolean needSetBackground = true;
    protected Map<String, String> hashToName;
    protected long sourceId;
    protected int playingPosition;
    protected String playingKey;

    public PlayingViewAdapter(Context context, DelegateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.hashToName = new HashMap();
        this.inflater = LayoutInflater.from(context);
        this.itemRenderer = new PlayingCoverLoader(context);
        // Starts sourceId and tag from what the playback service reports as current.
        this.setSourceId(PlaybackServiceUtil.getCurrentMixId());
        this.setTag(PlaybackServiceUtil.getCurrentHash());
    }

    public void setNeedSetBackground(boolean need) {
        this.needSetBackground = need;
    }

    public void setRightMenuClickListener(View.OnClickListener listener) {
        this.rightMenuClickListener = listener;
    }

    public void setIconClickListener(View.OnClickListener listener) {
        this.iconClickListener = listener;
    }

    public void refreshState() {
    }

    @Override
    public int[] getAllPositions() {
        return new int[0];
    }

    /**
     * getView calls this for every bound row, selected or not, and the base shows the plain song
     * item.
     */
    protected void resetContainer(int position, View convertView, T item, int mode) {
        ((PlayingItemContainer) convertView).showSongItem();
    }

    protected MusicSource toPlayable(T entity) {
        return MusicConverter.createParam(entity, entity, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new view is inflated and set up. A recycled convertView keeps the song item,
        // background flag and setup it got when it was made.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_playing_container_layout, parent, false);
            View itemView = this.createItemView(position, convertView, parent);
            if (itemView != null) {
                ((PlayingItemContainer) convertView).setSongItem(itemView);
            }

            PlayingItemContainer container = (PlayingItemContainer) convertView;
            container.setNeedSetBackground(this.needSetBackground);
            container.setup(this.fragment, this.showCommentCount, false);
            this.onContainerCreated(position, container);
        }

        // Out-of-range positions and null items return the view without rebinding, so a recycled
        // view keeps its previous content. getCount and getItem are the subclass's, which may keep
        // its rows in a list of its own.
        if (position < this.getCount()) {
            T entity = (T) this.getItem(position);
            if (entity == null) {
                return convertView;
            } else {
                int mode = this.getItemMode(position);
                PlayingItemContainer container1 = (PlayingItemContainer) convertView;
                container1.setHandlePlayingClick(false);
                container1.setCloseAnimation(this.closeAnimation);
                container1.setPosition(position);
                container1.setRightMenuButtonClickListener(this.rightMenuClickListener);
                container1.setIconClickListener(this.iconClickListener);
                container1.setBiSource(this.biSource);
                this.bindContainer(position, convertView, entity, mode);
                MusicSource playable = this.toPlayable(entity);
                // Both branches call resetContainer, so a selected row differs only in updating
                // playingPosition and playingKey.
                if (this.isContainerSelected(position, convertView, entity, mode)) {
                    this.playingPosition = position;
                    this.playingKey = MusicConverter.getHash(playable);
                    this.resetContainer(position, convertView, entity, mode);
                } else {
                    this.resetContainer(position, convertView, entity, mode);
                }

                return convertView;
            }
        } else {
            return convertView;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Mode handed to bindContainer, isContainerSelected and resetContainer; the base uses 0 for
     * every row.
     */
    protected int getItemMode(int position) {
        return 0;
    }

    /**
     * The base never selects a row, so playingPosition and playingKey keep their defaults unless a
     * subclass overrides this.
     */
    protected boolean isContainerSelected(int position, View view, T entity, int mode) {
        return false;
    }

    /**
     * The base returns null, in which case no song item is set on the new container.
     */
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected void onContainerCreated(int position, PlayingItemContainer container) {
    }

    protected void bindContainer(int position, View convertView, T data, int mode) {
    }

}
