/*
 * Binds the play-queue ListView rows to KGMusicWrapper items and decides, for each row, which
 * actions are shown (delete, download, favorite, source, drag handle) and how the track and artist
 * text is coloured and marked selectable. Rows come from the adapter's own data list in normal
 * mode, and from the SongState array given to setItems while PlaybackServiceUtil.isKuqunPlaying()
 * is true or cloudMode is set. Slow work runs on RxJava io threads and writes back to row views on
 * the main thread: splitting the display name into titles, reading the favorite state and checking
 * for a local file. Favorite toggles go through addToFavorites, and their outcomes reach the
 * main-looper MessageHandler, which refreshes the list or shows toasts. getView reads
 * selectedPosition, scrollPosition, reselectPending and coverBitmap, which the setters and click
 * handlers change.
 */
package com.zaltatro.android.app.player.domain.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.view.QueueSingerTitleView;
import com.zaltatro.android.app.player.view.QueueSongTitleView;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.model.SongState;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.PersonalFmUpdater;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.ugc.history.UgcSongConverter;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.limitedfree.FeeLimitedFreeHelper;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * getItem, getCount, getDataList and removeItem come from AbstractKGAdapter and serve the
 * normal-mode list. itemArray is a second row source that getView switches to by playback mode.
 */
public class PlayQueueAdapter extends AbstractKGAdapter<KGMusicWrapper> {
    
    /**
     * Used as the prefix of the request tag built in addToFavorites, in the form
     * TAG:hash:position, which is passed to CloudFavoriteTool with each add.
     */
    public static final String TAG = "com.zaltatro.android.app.player.domain.queue.b";

    /**
     * Caches the child views of one inflated row and is stored as that view's tag, so a recycled
     * convertView skips findViewById. The same holder is rebound to whatever position the row
     * shows next, which is why the async callbacks below check view tags.
     */
    static class ViewHolder2 {
        LinearLayout nameLayout;
        TextView indexView;
        ImageView iconView;
        
        TextView nameView;
        QueueSingerTitleView trackNameView;
        QueueSongTitleView artistNameView;
        ImageView vipView;
        ImageView deleteView;
        ImageView sourceView;
        
        RelativeLayout downloadLayout;
        SkinBasicTransIconBtn downloadIcon;
        ImageView downloadSpan;
        
        ScaleAnimatorImageView favorView;
        ImageView dragHandle;
        View dividerLine;
        
        /**
         * Shows the liked resource when isFavor is true and otherwise the tinted unlike drawable
         * passed in, which getView gets from getUnlikeIcon. It also records the state on the
         * ScaleAnimatorImageView.
         */
        void updateFavor(boolean isFavor, Drawable unlikeIcon) {
            if (isFavor) {
                favorView.setImageResource(R.drawable.ic_player_queue_like);
            } else {
                favorView.setImageDrawable(unlikeIcon);
            }
            favorView.setHasFav(isFavor);
        }
        
        /**
         * Shows the downloaded icon when hasDownload is true and the plain download icon
         * otherwise. downloadSpan is set to GONE in all three branches.
         */
        void updateDownload(boolean hasDownload, boolean isDownHiFi) {
            
            if (hasDownload) {
                downloadIcon.setImageResource(R.drawable.viper_player_queue_downloaded_icon);
                downloadSpan.setVisibility(View.GONE);
            } else if (!isDownHiFi) {
                downloadIcon.setImageResource(R.drawable.viper_player_queue_download_icon);
                downloadSpan.setVisibility(View.GONE);
            } else {
                downloadIcon.setImageResource(R.drawable.viper_player_queue_download_icon);
                downloadSpan.setVisibility(View.GONE);
            }
        }
        
        /**
         * showDrag swaps the delete button for the drag handle and hides the index. showDel hides
         * both the handle and the delete button and keeps the index. getView passes actionsHidden
         * as showDrag and cloudMode as showDel.
         */
        void updateListVisibility(boolean showDrag, boolean showDel) {
        	
        	if (showDel) {
        		//云播下，进行特殊处理
        		dragHandle.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                indexView.setVisibility(View.VISIBLE);
        	} else {
	            // INVISIBLE, unlike GONE, keeps the delete button's space in the row layout while
	            // the drag handle is shown.
	            dragHandle.setVisibility(showDrag ? View.VISIBLE : View.GONE);
	            deleteView.setVisibility(showDrag ? View.INVISIBLE : View.VISIBLE);
	            indexView.setVisibility(showDrag ? View.GONE : View.VISIBLE);
        	}
        }
        
    }

    /**
     * Called when a row's download area is tapped. The click listener in getView passes the
     * currently playing wrapper when its hash matches the row, and the row's own item otherwise.
     */
    public interface DownloadListener2 {
        void onDownloadClick(KGMusicWrapper wrapper);
    }
    
    /**
     * Called when the source icon is tapped; it receives getItem(position). The icon is visible
     * only for the source types listed in applyTypeVisibility.
     */
    public interface SourceListener {
        void onSourceClick(KGMusicWrapper wrapper);
    }

    /**
     * Used for resources, inflating and toasts. addToFavorites casts it to AbsBaseActivity, so
     * favorite taps need an activity context or that cast throws.
     */
    private Context context;
    /**
     * Set in the constructor and again in buildColorStates. It feeds the second and third colours
     * of selectedTextColors, while secondaryTextColor does the same for unselectedTextColors.
     */
    private int primaryTextColor;
    private int secondaryTextColor;
    /**
     * Set by bindListView. The delete click reads its first visible position, so bindListView must
     * have run before any delete tap.
     */
    private ListView listView;
    /**
     * Inflated again on every delete tap and used as the custom view of the removal toast.
     */
    private View toastView;
    private TextView toastText;
    
    /**
     * When true, rows read from itemArray, setActionsHidden and setEditing force their flags off,
     * and favorites act on the row's own wrapper instead of the playing song.
     */
    private boolean cloudMode = false;
    
    /**
     * State sets are matched in order: selected and not pressed, then selected and pressed, then
     * the empty set, which matches any other state. A negated attribute means that state must be
     * off.
     */
    private int[][] colorStates = {
            new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
            new int[] { } };
    
    private ColorStateList selectedTextColors;
    private ColorStateList unselectedTextColors;
    /**
     * Set by setAccentColor. It is the first colour in both ColorStateLists, the one used for
     * selected and not pressed.
     */
    private int accentColor;
    
    /**
     * Index of the highlighted row, or -1 for none. setSelectedPosition changes it and posts a
     * refresh only when the value actually changes.
     */
    private int selectedPosition = -1;
    /**
     * A value of -1 means nothing is saved. setScrollPosition and the delete click write it, and
     * consumeScrollPosition returns it once and resets it.
     */
    private int scrollPosition;
    
    /**
     * Shown only in the selected row's icon view. setCoverBitmap replaces a null or invalid bitmap
     * with a bordered default cover, so after any setCoverBitmap call this is the given bitmap or
     * that default.
     */
    private Bitmap coverBitmap;
    
    private DownloadListener2 downloadListener;
    private SourceListener sourceListener;
    
    /**
     * Created on the main looper, so a message sent from any thread runs notifyDataSetChanged and
     * its toasts on the UI thread.
     */
    private MessageHandler handler;
    /**
     * Overwritten by every FavorClickListener constructor. The handler's default branch tests it
     * for null to choose its cloud-or-unbound path.
     */
    private ViewHolder2 boundHolder;

    private Drawable unlikeIcon;
    private Drawable playLaterIcon;

    private LayoutInflater inflater;
    private boolean useDarkTheme = false;
    /**
     * Set by the delete click when the removed row was the selected row. consumeReselect reads it
     * once and clears it.
     */
    private boolean reselectPending;
    /**
     * Together with favSuccess, it decides at the end of addToFavorites whether PersonalFmUpdater
     * is told the new like state.
     */
    private boolean needRefresh = true;

    /**
     * Holder last bound at selectedPosition. The scroll listener puts its title views into
     * measured state while the list moves.
     */
    private ViewHolder2 selectedHolder;
    /**
     * Outside cloud mode, true hides favorite, download and source on the selected row, shows drag
     * handles, and indents the name layout and divider.
     */
    private boolean actionsHidden = false;
    private boolean favSuccess;
    private boolean editing = false;

    private boolean pending = false;
    /**
     * addToFavorites writes slot 1 with the state it is switching to: true when adding and false
     * when removing.
     */
    private boolean[] favFlags = new boolean[2];
    private boolean isLoaded = false;
    /**
     * Filled by getView's async title lookup and emptied only by clearArtistTitleCache. A hit lets
     * the row set its texts synchronously.
     */
    private SparseArray<String[]> artistTitleCache = new SparseArray<String[]>();
    /**
     * The last removal toast. It is cancelled before a new one is built, so quick successive
     * deletes replace the message instead of queueing it.
     */
    private Toast toast = null;
    /**
     * Refreshed from IpCheckHelper.isIpForbidden on every notifyDataSetChanged. When false, rows
     * whose wrapper is not allowed abroad get unselectable titles, and refreshSelectable runs for
     * every row.
     */
    private boolean chinaIp = true;
    /**
     * A zero-length array used only as the monitor for clearAllFlags.
     */
    private byte[] lock = new byte[0];
    /**
     * The [start, end] pair exactly as passed to setMovePositions, or null.
     */
    int[] movePositions;
    /**
     * Row source in cloud mode or while isKuqunPlaying is true. It may be null, and getEntry and
     * getEntryCount handle that.
     */
    private SongState [] itemArray;
    /**
     * Stores the array reference as given and does not call notifyDataSetChanged.
     */
    public  void setItems(SongState[] items) {
        this.itemArray = items;


    }
    /**
     * Returns null when there is no array or the position is outside 0 to length-1, so getView
     * treats such rows as having no wrapper.
     */
    public SongState getEntry(int position) {
        if (itemArray != null && position < itemArray.length && position >= 0) {
            return itemArray[position];
        }
        return null;
    }
    /**
     * Returns 0 when no array is set, so the handler's loop over entries does nothing.
     */
    public int getEntryCount() {
        if (itemArray != null) {
            return itemArray.length;
        }
        return 0;
    }
    /**
     * Loads the two queue text colours, marks no saved scroll position, and creates the
     * main-looper handler and the inflater. listView stays null until bindListView runs.
     */
    public PlayQueueAdapter(Context ctx, DownloadListener2 downloadListener, SourceListener sourceListener) {
        this.context = ctx;
        primaryTextColor = this.context.getResources().getColor(R.color.main_player_queue_primary_text_color);
        secondaryTextColor = this.context.getResources().getColor(R.color.main_player_queue_secondary_text_color);
        this.scrollPosition = -1;
        this.downloadListener = downloadListener;
        this.sourceListener = sourceListener;
        this.handler = new MessageHandler(Looper.getMainLooper());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Installs the adapter's scroll listener and replaces any listener the list had before.
     */
    public void bindListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every time scrolling comes to rest, all rows are rebound.
                if (scrollState == SCROLL_STATE_IDLE) {
                    notifyDataSetChanged();
                }
                // While the list is moving, the selected row's titles get the measured state plus
                // a colour update, as applyMeasuredState gives to non-selected rows.
                if (selectedHolder != null) {
                    if (scrollState != SCROLL_STATE_IDLE) {
                        if (selectedHolder.trackNameView != null && selectedHolder.artistNameView != null) {
                            selectedHolder.trackNameView.setMeasured(true);
                            selectedHolder.trackNameView.updateTextColor();
                            selectedHolder.artistNameView.setMeasured(true);
                            selectedHolder.artistNameView.updateTextColor();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    
    /** Keeps the first visible row (position[0]) for the next opening of the queue. */
    public void setScrollPosition(int[] position) {
        // Only index 0 is read, so the array must have at least one element.
        this.scrollPosition = position[0];
    }

    /**
     * One-shot read: returns the saved row and resets it to -1. For example, after a delete tap
     * with row 12 first visible, the first call returns 12 and a second call returns -1.
     */
    public int consumeScrollPosition() {
        int scrollPosition = this.scrollPosition;
        this.scrollPosition = -1;
        return scrollPosition;
    }

    /**
     * One-shot read of reselectPending, which is cleared after reading.
     */
    public boolean consumeReselect() {
        boolean tmp = reselectPending;
        reselectPending = false;
        return tmp;
    }

    /**
     * Cloud mode forces false whatever the argument is. Enabling cloud mode later does not reset a
     * value that is already true, so set cloud mode first.
     */
    public void setActionsHidden(boolean actionsHidden) {
        if (!this.cloudMode) {
            this.actionsHidden = actionsHidden;
        } else {
        	this.actionsHidden = false;
        }
    }

    public boolean getActionsHidden() {
        return this.actionsHidden;
    }
    
    public boolean getCloudMode() {
        return this.cloudMode;
    }
    
    /**
     * Changes no other flag and does not refresh. setActionsHidden and setEditing check cloudMode
     * only when they are called.
     */
    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
    }
    
    /**
     * Uses the wrapper's id and falls back to the position when getItem returns null.
     */
    @Override
	public long getItemId(int position) {
    	KGMusicWrapper wrapper = getItem(position);
    	return wrapper != null ? wrapper.getId() : position;
    }

    /**
     * Copies the data list into a new array. It returns null, not an empty array, when the list is
     * null or empty.
     */
    public KGMusicWrapper[] getWrappers() {
        ArrayList<KGMusicWrapper> wrappers = getDataList();
        if (wrappers != null && wrappers.size() > 0) {
            KGMusicWrapper[] result = new KGMusicWrapper[wrappers.size()];
            wrappers.toArray(result);
            return result;
        }
        else {
            return null;
        }
    }

    /**
     * Binds one row in stages: build or reuse the holder, pick the wrapper by mode, set action
     * visibility, fill the titles (from cache or async), style the row as selected or not, wire
     * the click handlers, then adjust padding for actionsHidden. If no wrapper is found the view
     * is returned without being rebound.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder2 holder;
        View view = convertView;
        // A new row is inflated and every child view is cached in a ViewHolder2 set as the view
        // tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.player_queue_list_item_2, null);
            holder = new ViewHolder2();
            holder.nameLayout = (LinearLayout) view.findViewById(R.id.player_queue_name_layout);
            holder.indexView = (TextView) view.findViewById(R.id.index);
            holder.iconView = (ImageView) view.findViewById(androidx.media.R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.trackNameView = (QueueSingerTitleView) view.findViewById(R.id.track_name);
            holder.trackNameView.setEllipsize(TextUtils.TruncateAt.END);
            holder.artistNameView = (QueueSongTitleView) view.findViewById(R.id.artist_name);
            holder.artistNameView.setEllipsize(TextUtils.TruncateAt.END);
            
            holder.vipView = (ImageView) view.findViewById(R.id.player_list_vip);
            
            holder.deleteView = (ImageView) view.findViewById(R.id.player_list_del);
            holder.sourceView = (ImageView) view.findViewById(R.id.player_list_source);
            
            holder.downloadLayout = (RelativeLayout) view.findViewById(R.id.player_list_download);
            holder.downloadIcon = (SkinBasicTransIconBtn) view.findViewById(R.id.player_list_download_ic);
            holder.downloadSpan = (ImageView) view.findViewById(R.id.player_list_download_span);
            
            holder.favorView = (ScaleAnimatorImageView) view.findViewById(R.id.player_list_favor);
            holder.dragHandle = (SkinBasicTransIconBtn) view.findViewById(R.id.drag_handle); 
            holder.dividerLine = view.findViewById(R.id.listview_divider_line);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder2) convertView.getTag();
        }
        if (DebugLog.DEBUG) {
        	DebugLog.debug("qlv", "position:" + position);
        }
        KGMusicWrapper wrapper;
        SongState entry = null;
        // Same source test the visibility branch uses below: itemArray when isKuqunPlaying is true
        // or cloudMode is set, otherwise the adapter's list. An entry can exist and still hold a
        // null wrapper.
        if (PlaybackServiceUtil.isKuqunPlaying() || cloudMode) {
            entry = getEntry(position);
            if (entry != null) {
                wrapper = entry.getWrapper();
            } else {
                wrapper = null;
            }
        } else {
            wrapper = getItem(position);
        }
        if (wrapper != null) {
            
            int feeType;
            String filePath;
            // A wrapper without a music object takes fee type and path from its file, otherwise
            // from its music. Both values feed the disabled test further down.
            if (!wrapper.hasMusic()) {
            	wrapper.getFile().getFileName();
	            wrapper.getFile().getFileHash();
	            wrapper.getFile().getFileSize();
	            
	            feeType = wrapper.getFile().getFeeType();
	            filePath = wrapper.getFile().getFilePath();
            } else {
            	wrapper.getMusic().getDisplayName();
            	wrapper.getMusic().getTrackName();
            	wrapper.getMusic().getArtistName();
            	
	            feeType = wrapper.getMusic().getFeeType();
	            filePath = wrapper.getMusic().getFilePath();
            }
            // Visibility by mode is checked in this order: radio first, then a deletable wrapper,
            // then isKuqunPlaying or cloud mode, then everything else. A deletable wrapper
            // therefore takes the second branch even in cloud mode.
            if (PlaybackServiceUtil.isRadioPlaying()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.favorView.setVisibility(View.VISIBLE);
                holder.sourceView.setVisibility(View.GONE);
            } else if (wrapper.isDeletable()){
            	holder.deleteView.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.favorView.setVisibility(View.VISIBLE);
                applyTypeVisibility(holder.sourceView, wrapper);
            } else if (PlaybackServiceUtil.isKuqunPlaying() || cloudMode) {
                holder.deleteView.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.favorView.setVisibility(View.VISIBLE);
                holder.sourceView.setVisibility(View.GONE);
            }else {
            	holder.deleteView.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.favorView.setVisibility(View.VISIBLE);
                applyTypeVisibility(holder.sourceView, wrapper);
            }
            
            // The VIP badge shows when the wrapper's fee info has the trans parameter enabled.
            if(MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(wrapper))){
                holder.vipView.setVisibility(View.VISIBLE);
            }else {
                holder.vipView.setVisibility(View.GONE);
            }

            // Both title views are tagged with the wrapper's hash code, so the async lookup below
            // can tell whether this holder has since been rebound to another wrapper.
            holder.trackNameView.setTag(wrapper.hashCode());
            holder.artistNameView.setTag(wrapper.hashCode());

            // File-only wrappers whose artist equals the unknown-artist string skip the lookup and
            // show the file's track name, with that string as the artist.
            if (!wrapper.hasMusic() && wrapper.getFile().getArtistName().equals(context.getResources().getString(
                    R.string.unknown_artist_name))) {
                String unknown = context.getResources().getString(
                        R.string.unknown_artist_name);
                String trackName = wrapper.getFile().getTrackName();
                holder.trackNameView
                        .setText(trackName == null ? null : trackName.trim());
                holder.artistNameView
                        .setText(unknown == null ? null : unknown.trim());
                applyMeasuredState(position, holder, actionsHidden);
            }
            else if (artistTitleCache.get(wrapper.hashCode()) != null) {
                // Slot 0 is the artist and slot 1 is the track, as returned by
                // BackgroundServiceUtil.getAllHosts. Entries are keyed by wrapper hash code,
                // so two wrappers with the same hash code share one cache entry until
                // clearArtistTitleCache runs.
                String[] titleInfo = artistTitleCache.get(wrapper.hashCode());
                String artistName = titleInfo[0];
                String trackName = titleInfo[1];
                holder.trackNameView.setText(trackName == null ? null : trackName.trim());
                holder.artistNameView.setText(artistName == null ? null : artistName.trim());
                applyMeasuredState(position, holder, actionsHidden);
            } else {
                // Cache miss: BackgroundServiceUtil.getAllHosts runs on an io thread, and the
                // result is cached and written on the main thread only where the view's tag still
                // equals this wrapper's hash code. For example, if the row is bound to A (hash 17)
                // and recycled for B (hash 42) before the result arrives, the tags read 42 and A's
                // texts are skipped, but A's entry is still cached. The result must hold at least
                // two entries.
                final KGMusicWrapper wrapper2 = wrapper;
                final ViewHolder2 holder2 = holder;
                Observable.just(wrapper.getDisplayName())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String[]>() {
                    @Override
                    public String[] call(String key) {
                        return BackgroundServiceUtil.getAllHosts(key);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String[]>() {

                    @Override
                    public void call(String[] titleInfo) {
                        artistTitleCache
                                .put(wrapper2.hashCode(), titleInfo);
                        String artistName = titleInfo[0];
                        String trackName = titleInfo[1];
                        if (holder2.trackNameView != null
                                && wrapper2.hashCode() == (Integer) holder2.trackNameView
                                        .getTag()) {
                            holder2.trackNameView.setText(trackName == null ? null : trackName.trim());
                        }
                        if (holder2.artistNameView != null
                                && wrapper2.hashCode() == (Integer) holder2.artistNameView
                                        .getTag()) {
                            holder2.artistNameView.setText(artistName == null ? null : artistName.trim());
                        }
                        applyMeasuredState(position, holder2, actionsHidden);
                    }
                });
            }
            
            // The play-later marker appears only on non-selected rows when actions are not hidden.
            // Otherwise the drawable is cleared so a recycled row does not keep the previous
            // item's marker.
            if (wrapper.isPlayLater() && position != selectedPosition && !actionsHidden) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(getPlayLaterIcon(), null, null, null);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            holder.nameView.setEnabled(!wrapper.isNoCopyright());
            holder.trackNameView.setEnabled(!wrapper.isNoCopyright());

            // A row is disabled only when the fee type is a fee, payment is needed and the path is
            // not a valid local file. For example, a paid track that is already stored locally
            // stays enabled.
            boolean disabled = (FeeChecker.isFee(feeType))
                    && (FeeChecker.isNeedPay(feeType))
                    && (!FileUtils.isValidFile(filePath));
            // Unselectable only when chinaIp is false and the wrapper is not allowed abroad. In
            // every other case the wrapper is marked selectable below.
            boolean selectDisabled = !chinaIp && !wrapper.isAllowedAbroad();
            // Selected row: its holder is remembered for the scroll listener and the index gives
            // way to the cover. Outside cloud mode the favorite and download state is loaded and
            // the action buttons are wired.
            if (position == selectedPosition) {
                selectedHolder = holder;
                holder.nameView.setSelected(true);
                if (selectDisabled) {
                    holder.trackNameView.setIsCanSelect(false);
                    holder.artistNameView.setIsCanSelect(false);
                    holder.trackNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_song_name_unselect_color));
                    holder.artistNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_singer_name_unselect_color));
                    
                } else {
                	wrapper.setCanSelect(true);
                    holder.trackNameView.setIsCanSelect(true);
                    holder.artistNameView.setIsCanSelect(true);
                    holder.artistNameView.setSelected(true);
                    holder.trackNameView.setSelected(true);
                    holder.trackNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_song_name_select_color));
                    holder.artistNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_singer_name_select_color));
                }
                // INVISIBLE keeps the index's width. The actionsHidden block near the end may
                // switch it to GONE.
                holder.indexView.setVisibility(View.INVISIBLE);
                // No cover is shown when none is set, the bitmap has been recycled, or actions are
                // hidden.
                if (coverBitmap == null || coverBitmap.isRecycled() || actionsHidden) {
                    holder.iconView.setImageBitmap(null);
                    holder.iconView.setVisibility(View.GONE);
                } else {
                    holder.iconView.setImageBitmap(coverBitmap);
                    holder.iconView.setVisibility(View.VISIBLE);
                }
                
                // checkFavState queries the database, so it runs on io. flags[0] makes the
                // favorite button clickable only when the hash exists in SongDao, and flags[1]
                // selects the liked or unlike icon.
                if (!cloudMode) {
                    final ViewHolder2 localHolder = holder;
                    Observable.just(wrapper)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<KGMusicWrapper, boolean[]>() {
                        @Override
                        public boolean[] call(KGMusicWrapper wrapper) {
                            return checkFavState(wrapper.getHash());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<boolean[]>() {
                        @Override
                        public void call(boolean[] flags) {
                            localHolder.favorView.setClickable(flags[0]);
                            localHolder.updateFavor(flags[1], getUnlikeIcon());
                        }
                    });
                    final boolean download = FeeChecker.canDownloadHiFi(MusicFeeInfoConverter.toMusicFeeInfo(wrapper));
                    boolean hasDownload = false;
                    // This local-copy check runs on the binding thread. The row counts as
                    // downloaded when any local KGFile for the hash exists on disk and fee
                    // checking is off, or its quality is free, or its path lacks an encrypted
                    // extension.
                    List<KGFile> fileList = KGFileDao.queryByHashAndHolder(wrapper.getHash(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
                    for (KGFile file : fileList) {
                        if (FileUtils.isFileExist(file.getLocalPath()) && (MusicFeeHelper.isFeeCheckOff() || MusicFeeHelper.isFreeQuality(file.getQualityType()) || (!FileTypeUtils.hasEncryptedExtension(file.getLocalPath())))) {
                            hasDownload = true;
                            break;
                        }
                    }
                    if (hasDownload) {
                        holder.updateDownload(true, download);
                    } else {
                        holder.updateDownload(false, download);
                    }
                    
                    // The listener outlives this bind, so it looks up getItem(position) and
                    // cloudMode again when tapped.
                    holder.downloadLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(cloudMode) {
                                return;
                            }
                            if (downloadListener != null) {
                                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                                // When the row's hash matches the currently playing wrapper's
                                // hash, ignoring case, the listener gets the playing wrapper
                                // instead of the list item.
                                if (wrapper != null 
                                		&& getItem(position)!= null 
                                		&& !TextUtils.isEmpty(wrapper.getHash())
                                		&& !TextUtils.isEmpty(getItem(position).getHash())
                                		&&wrapper.getHash().equalsIgnoreCase(getItem(position).getHash())) {
                                    downloadListener.onDownloadClick(wrapper);
                                } else {
                                    downloadListener.onDownloadClick(getItem(position));
                                }
                            }
                        }
                    });
                    // This constructor leaves the listener's wrapper null and its position 0. In
                    // non-cloud mode addToFavorites takes the playing song's hash instead, so
                    // neither value is read.
                    holder.favorView.setClickListener(new FavorClickListener(holder));
                    // Hidden actions override the visibility that the mode branch set above, and
                    // also hide the download span and source icon.
                    if (actionsHidden && !cloudMode) {
                        holder.favorView.setVisibility(View.GONE);
                        holder.downloadLayout.setVisibility(View.GONE);
                        holder.downloadSpan.setVisibility(View.GONE);
                        holder.sourceView.setVisibility(View.GONE);
                    }
                    
                    holder.sourceView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (sourceListener != null) {
                                sourceListener.onSourceClick(getItem(position));
                            }
                        }
                    });
                }
            } else {
                // Non-selected row: shows the 1-based index, no cover and no download area. The
                // favorite button stays visible only in cloud mode.
                holder.nameView.setSelected(false);
                if (selectDisabled) {
                    holder.trackNameView.setIsCanSelect(false);
                    holder.artistNameView.setIsCanSelect(false);
                    holder.trackNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_song_name_unselect_color));
                    holder.artistNameView.setTextColor(context.getResources().getColor(
                            R.color.viper_queue_singer_name_unselect_color));
                } else {
                	wrapper.setCanSelect(true);
                    holder.trackNameView.setIsCanSelect(true);
                    holder.artistNameView.setIsCanSelect(true);
                    holder.trackNameView.setSelected(false);
                    holder.artistNameView.setSelected(false);
                    
                    applyPartAlpha(holder.trackNameView, holder.artistNameView, disabled
                            || wrapper.isNoCopyright());
                    if (disabled || wrapper.isNoCopyright()) {
                        holder.artistNameView.setPartAlph(true);
                        holder.trackNameView.setPartAlph(true);
                        holder.trackNameView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_song_name_unselect_color));
                        holder.artistNameView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_singer_name_unselect_color));
                    } else {
                        holder.artistNameView.setPartAlph(false);
                        holder.trackNameView.setPartAlph(false);
                        holder.trackNameView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_song_name_unselect_color));
                        holder.artistNameView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_singer_name_unselect_color));
                    }
                }
                // The cover bitmap is cleared from non-selected rows so a recycled row that was
                // previously selected stops showing it.
                holder.iconView.setVisibility(View.GONE);
                holder.iconView.setImageBitmap(null);
                holder.indexView.setText(formatIndex(position));
                holder.indexView.setVisibility(View.VISIBLE);
                
                if(cloudMode){
                    holder.favorView.setVisibility(View.VISIBLE);
                    holder.sourceView.setVisibility(View.GONE);
                }else{
                    holder.favorView.setVisibility(View.GONE);
                    holder.sourceView.setVisibility(View.GONE);
                }
                holder.downloadLayout.setVisibility(View.GONE);
                holder.downloadSpan.setVisibility(View.GONE);
            }
            
            // In cloud mode favorite state comes from the entry's flags as [clickable, liked],
            // which default to [false, false] without an entry, instead of a database query. The
            // download icon always shows as not downloaded, and the listener is bound to this
            // row's wrapper and position.
            if (cloudMode) {
                boolean flags[] = entry != null ? entry.getFlags() : new boolean[] {false, false};
                holder.favorView.setClickable(flags[0]);
                holder.updateFavor(flags[1], getUnlikeIcon());
                holder.updateDownload(false, FeeChecker.canDownloadHiFi(MusicFeeInfoConverter.toMusicFeeInfo(wrapper)));
                holder.favorView.setClickListener(new FavorClickListener(holder, wrapper, position));
            }

            if (!cloudMode) {
                // A delete tap saves the first visible row and notes whether the selected row is
                // being removed. It queues the service-side removal on TaskExecutor, shows a toast
                // with the track name, removes the item from the local list, and refreshes.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
                        if (cloudMode) {
                            return;
                        }
                        final KGMusicWrapper dWrapper = 
                        		getItem(position);
                        if (dWrapper == null) {
                        	return;
                        }
                        // Clamped so the saved value is never below 0, which keeps -1 meaning that
                        // nothing is saved.
                        scrollPosition = listView.getFirstVisiblePosition();
                        if (scrollPosition < 0) {
                            scrollPosition = 0;
                        }
                        // Lets the owner, through consumeReselect, know that the selected row
                        // itself was removed.
                        if (selectedPosition == position) {
                            reselectPending = true;
                        } else {
                            reselectPending = false;
                        }

                        // removeRange(position, position) asks the playback service to drop that
                        // single item. It uses the bind-time position captured by this listener.
                        TaskExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {                            
                        		PlaybackServiceUtil.removeRange(position, position);
                            }
                        });

                        // The previous toast is cancelled first. The new one uses a freshly
                        // inflated view and sits 200 px above the bottom edge.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = new Toast(context);
                        toastView = inflater.inflate(R.layout.toast, null);
                        toastText = (TextView) toastView.findViewById(R.id.toast);
                        String trackName = dWrapper.getTrackName();
                        String _trackName = "已将" + trackName + "移除";
                        toastText.setText(_trackName);
                        toast.setGravity(Gravity.BOTTOM, 0, 200);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(toastView);
                        toast.show();


                        if (DebugLog.DEBUG) {
                            DebugLog.debug("ydel", "播放bar点击删除播放列表某一首歌");
                        }
                        try {
                            removeItem(position);
                        } catch (Exception e) {
                        }
                        // When the selected row was deleted, the cover falls back to the default
                        // image. No extra message is posted because notifyDataSetChanged follows
                        // directly.
                        if (reselectPending) {
                            setCoverBitmap(null, false);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            // Layout for non-radio, non-cloud mode: drag, delete and index visibility, plus a left
            // inset applied to both the name layout and the 0.5 dp divider when actions are
            // hidden, or zero inset otherwise.
            if (!PlaybackServiceUtil.isRadioPlaying() && !cloudMode) {
            	holder.updateListVisibility(actionsHidden, cloudMode);
            	if (actionsHidden) {
		            holder.nameLayout.setPadding((int)context.getResources().getDimension(R.dimen.player_queue_title_padding_left), 0, 0, 0);
		            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 0.5f));
		            lineParams.leftMargin = (int)context.getResources().getDimension(R.dimen.player_queue_title_padding_left);
		            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		            lineParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.player_queue_name_layout);
		            holder.dividerLine.setLayoutParams(lineParams);
            	} else {
            		holder.nameLayout.setPadding(0,0, 0, 0);
            		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 0.5f));
            		lineParams.leftMargin = 0;
            		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            		lineParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.player_queue_name_layout);
		            holder.dividerLine.setLayoutParams(lineParams);
            	}
            	if (selectedPosition == position) { //当前播放歌曲高亮前面序号显示
            		// With actions hidden, the selected row's index goes GONE and gives up its
            		// space. Otherwise it stays INVISIBLE and keeps the column aligned with other
            		// rows.
            		if (actionsHidden){
            			holder.indexView.setVisibility(View.GONE); 
                	} else {
                		holder.indexView.setVisibility(View.INVISIBLE);
                	}
            	}
            }

            
            // When chinaIp is false, refreshSelectable decides selectability asynchronously from
            // local file presence, and the disabled flag arrives as its actionsHidden parameter.
            // Otherwise both titles are made selectable at once.
            if (!chinaIp) {
                refreshSelectable(wrapper.getTrackName(), wrapper.getArtistName(),
                        position, holder.trackNameView, holder.artistNameView, disabled);
            } else {
                holder.trackNameView.setIsCanSelect(true); 
                holder.artistNameView.setIsCanSelect(true);
            }
        }

        return view;
    }

    /**
     * 应用类型可见性
     */
    private void applyTypeVisibility(View view, KGMusicWrapper wrapper) {
        // A null wrapper hides the view. Otherwise only the source-type codes listed below make it
        // visible.
        if (wrapper == null) {
            view.setVisibility(View.GONE);
        }else {
            int type=wrapper.getSourceType();
            if(1008==type||1009==type||1010==type||1011==type||1012==type||1013==type
                    ||1017==type){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Checks on io whether KGFileDao has a file for this artist and track. On the main thread it
     * then either marks both views selectable with the select or unselect colours, or marks the
     * item and views unselectable. Empty names return at once and leave the views as getView set
     * them. Errors go to an empty handler.
     */
    private void refreshSelectable(final String trackName, final String artistName,
            final int position, final QueueSingerTitleView trackView,
            final QueueSongTitleView artistView, final boolean actionsHidden) {

        if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(artistName)) {
            return;
        }

        // observeOn placed before map moves the database query onto io, even though just emits on
        // the calling thread.
        Observable
            .just((Object) null)
            .observeOn(Schedulers.io())
            .map(new Func1<Object, Boolean>() {
                public Boolean call(Object o) {
                    return KGFileDao.hasFile(artistName, trackName);
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                public void call(Object t) {
                    boolean isExist = (Boolean) t;

                    // The selected row gets the select colours, and other rows get part alpha from
                    // the flag passed in plus the unselect colours.
                    if (isExist) {
                        trackView.setIsCanSelect(true);
                        artistView.setIsCanSelect(true);
                        if (position == selectedPosition) {
                            trackView.setTextColor(context.getResources().getColor(
                                    R.color.viper_queue_song_name_select_color));
                            artistView.setTextColor(context.getResources().getColor(
                                    R.color.viper_queue_singer_name_select_color));
                        } else {
                            applyPartAlpha(trackView, artistView, actionsHidden);
                            if(actionsHidden){
                                trackView.setTextColor(context.getResources().getColor(
                                        R.color.viper_queue_song_name_unselect_color));
                                artistView.setTextColor(context.getResources().getColor(
                                        R.color.viper_queue_singer_name_unselect_color));
                            }else{
                                trackView.setTextColor(context.getResources().getColor(
                                        R.color.viper_queue_song_name_unselect_color));
                                artistView.setTextColor(context.getResources().getColor(
                                        R.color.viper_queue_singer_name_unselect_color));
                            }
                        
                        }
                    } else {
                    	// The wrapper itself is marked unselectable, so the flag stays with the
                    	// item after this view is rebound.
                    	if(getItem(position)!= null) {
                    		getItem(position).setCanSelect(false);
                    	}
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("qlw", "currentPosition:" + position + " mHolder.trackName :"
                                    + trackView.getText());
                        }
                        trackView.setIsCanSelect(false);
                        artistView.setIsCanSelect(false);
                        trackView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_song_name_unselect_color));
                        artistView.setTextColor(context.getResources().getColor(
                                R.color.viper_queue_singer_name_unselect_color));

                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
    }

    /**
     * Forces each row's next bind to run the async title lookup again.
     */
    public void clearArtistTitleCache() {
        if (artistTitleCache != null) {
            artistTitleCache.clear();
        }
    }

    /**
     * The selected row stays unmeasured unless actions are hidden. Every other row is measured and
     * has its colour updated. Both title views always get the same state.
     */
    private void applyMeasuredState(int position, ViewHolder2 holder, boolean actionsHidden) {
        if (position == selectedPosition) {
            if (actionsHidden) {
                holder.trackNameView.setMeasured(true);
                holder.trackNameView.updateTextColor();
                holder.artistNameView.setMeasured(true);
                holder.artistNameView.updateTextColor();
            } else {
                holder.trackNameView.setMeasured(false);
                holder.artistNameView.setMeasured(false);
            }
        } else {
            holder.trackNameView.setMeasured(true);
            holder.trackNameView.updateTextColor();
            holder.artistNameView.setMeasured(true);
            holder.artistNameView.updateTextColor();
        }
    }
    
    /**
     * Every refresh re-reads the IP check before the rows rebind, including refreshes posted
     * through the handler. The debug line logs the value from before this refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        if (DebugLog.DEBUG) {
            DebugLog.debug("qlw", "isCheckChinaIp:" + chinaIp);
        }
        // The result of isIpForbidden is stored as chinaIp, and getView and refreshSelectable test
        // it as described at the field.
        this.chinaIp = IpCheckHelper.isIpForbidden();

        super.notifyDataSetChanged();
    }

    /**
     * Does nothing for the same position. Otherwise the refresh is posted to the handler, so it
     * runs on the main thread after the current message.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            handler.obtainMessage(297).sendToTarget();
        }
    }

    public int[] getMovePositions() {
        return movePositions;
    }

    /**
     * positions[0] and positions[1] are read only for the debug log, so the array needs two
     * elements when it is not null. Passing null clears the pair.
     */
    public void setMovePositions(int[] positions) {
    	int start = -1;
    	int end = -1;
    	if (positions != null) {
    		start = positions[0];
    		end = positions[1];
    	}
        if (DebugLog.DEBUG) {
            DebugLog.print("mqp queue 移动列表位置 设置位置" + start + " " + end);
        }
        movePositions = positions;
    }

    /**
     * Cloud mode forces editing off whatever the argument is.
     */
    public void setEditing(boolean editMode) {
        if (!cloudMode) {
            editing = editMode;
        }else{
            editing = false;
        }
    }

    public boolean isEditing() {
        return editing;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A null or invalid input is replaced by the default album image, scaled to the icon size with
     * a border. The decoded source is recycled once the bordered copy exists. notify=true posts a
     * refresh through the handler.
     */
    public void setCoverBitmap(Bitmap bitmap, boolean notify) {
        if (bitmap != null && !BitmapUtils2.isInvalid(bitmap)) {
            coverBitmap = bitmap;
        } else {
            Bitmap cover = BitmapUtils2.decodeResource(
                    context.getResources(), R.drawable.widget1_default_album);
            int size = context.getResources()
                    .getDimensionPixelSize(R.dimen.player_queue_list_icon_size);
            coverBitmap = ImageUtil.createBorderedBitmap(cover, size, size,
                    context.getResources().getDimensionPixelSize(R.dimen.player_queue_list_icon_border_size),
                    -1);

            if (cover != null) {
                cover.recycle();
            }
        }
        if (notify) {
        	handler.sendEmptyMessage(297);
        }
    }

    /**
     * Rebuilds both colour lists with the new accent, then rebinds the rows.
     */
    public void setAccentColor(int color) {
        accentColor = color;
        buildColorStates();
        notifyDataSetChanged();
    }

    /**
     * Builds the selected and unselected ColorStateLists over colorStates. The accent goes to
     * selected-not-pressed; selected-pressed and the fallback get the primary colour in the
     * selected list and the secondary colour in the unselected list. Only the selected list is
     * returned.
     */
    public ColorStateList buildColorStates() {
        
        if(useDarkTheme) {
            primaryTextColor = context.getResources().getColor(R.color.main_player_queue_primary_text_color);
            secondaryTextColor  = context.getResources().getColor(R.color.main_player_queue_secondary_text_color);
        } else {
            primaryTextColor = context.getResources().getColor(R.color.main_player_queue_primary_text_color);
            secondaryTextColor  = context.getResources().getColor(R.color.main_player_queue_secondary_text_color);
        }
        selectedTextColors = new ColorStateList(colorStates, new int[] { accentColor, primaryTextColor,
                primaryTextColor });
        unselectedTextColors = new ColorStateList(colorStates, new int[] { accentColor, secondaryTextColor,
                secondaryTextColor });
        return selectedTextColors;
    }

    private void applyPartAlpha(QueueSingerTitleView trackNameView,
    		QueueSongTitleView artistNameView, boolean part) {
        trackNameView.setPartAlph(part);
        artistNameView.setPartAlph(part);
    }
    
    /**
     * Returns position + 1 as text, for example "1" for position 0 and "100" for position 99.
     */
    private String formatIndex(int position) {
        int count = getCount();
        int digits = String.valueOf(count).length();
        if (position <= 98 && digits >= 3) {
            int width = digits - 2;
        }
        return "" + (position + 1);
    }
    
    /**
     * Clears the marked flag on every non-null wrapper in the data list while holding lock.
     */
    public void clearAllFlags() {
    	synchronized (lock) {
	        ArrayList<KGMusicWrapper> wrappers = getDataList();
	        if (wrappers != null) {
	            for (KGMusicWrapper wrapper : wrappers) {
	                if (wrapper != null) {
	                    wrapper.setMarked(false);
	                }
	            }
	        }
    	}
    }
    
    /**
     * Rebuilds the colour lists without calling notifyDataSetChanged.
     */
    public void setUseDarkTheme(boolean useDarkTheme) {
        this.useDarkTheme = useDarkTheme;
        buildColorStates();
    }
    
    /**
     * Returns [clickable, liked]. A hash missing from SongDao gives [false, false]. Otherwise the
     * liked playlist is looked up by its fixed name with type 2, falling back to id 1 when the
     * user id is 0 or the name lookup returns null. liked is true when that playlist holds the
     * hash, so a known song with no playlist found gives [true, false].
     */
    public boolean[] checkFavState(String hash) {
        boolean flags[] = {true, false};
        KGMusic music = SongDao.findByHash(hash);
        if (music == null) {
            flags[0] = false;
            return flags;
        }
        Playlist list = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getUserId() == 0L || list == null) {
            list = KGPlayListDao.getPlaylistById(1L);
        }
        if (list != null) {
        	flags[1] = PlaylistSongDao.countByHash(list.getPlaylistId(), hash) > 0;
        }
        
        return flags;
    }
    
    /**
     * Toggles the liked state of one song, using the playing song's hash in normal mode and the
     * passed wrapper's hash in cloud mode. Rejected cases return early with a toast. If the song
     * is not liked it is added through CloudFavoriteTool, and if it is liked it is removed from
     * the playlist.
     */
    private void addToFavorites(final KGMusicWrapper wrapper, final int position) {
        // Each rejection below shows a toast and posts 304, so rows are rebound from stored state
        // instead of keeping the tapped look.
        if (SpecialSongHelper.isIsoPlaying()
                && !ScanUtil.hasLocalCopy(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
            ToastUtils.show(KGCommonApplication.getContext(),
                    "收藏失败，NAS歌曲需下载完成后才可收藏");
            handler.sendEmptyMessage(304);
            return;
        }

        if (SpecialSongHelper.isCueTrackPlaying()
                && !ScanUtil.hasLocalCopy(SongDao.findByHash(PlaybackServiceUtil.getCurrentHash()))) {
            ToastUtils.show(KGCommonApplication.getContext(),
                    "收藏失败，百度云盘歌曲需下载完成后才可收藏");
            handler.sendEmptyMessage(304);
            return;
        }

        // 云盘
        KGMusicWrapper wrapper2 = PlaybackServiceUtil.getCurrentWrapper();
        // Checked against the currently playing wrapper, not the row's, in both modes.
        if (wrapper2 != null) {
            KGMusic kgSong = SongDao.findByHash(PlaybackServiceUtil.getCurrentHash());
            if (wrapper2.isCloudDiskSong() && !ScanUtil.hasLocalCopy(kgSong)) {
            	ToastUtils.showLong(KGApplication.getContext(),
                        "收藏失败，云盘歌曲需下载完成后才可收藏");
                handler.sendEmptyMessage(304);
                return;
            }
        }

        if (SpecialSongHelper.isSpecialPlaying()) {
            ToastUtils.showRes(KGCommonApplication.getContext(), R.string.viper_special_format_operation_not_support);
            handler.sendEmptyMessage(304);
            return;
        }
        
        // needRefresh starts each call as true. Only a failed removal clears it here, while
        // postUpdateResult clears it on a failed add.
        needRefresh = true;
        final String hash = cloudMode ? wrapper.getHash() : PlaybackServiceUtil
                .getCurrentHash();
        KGMusic music = SongDao.findByHash(hash);
        final List<KGMusic> songs = new ArrayList<KGMusic>();
        songs.add(music);
        // The playlist is chosen as in checkFavState: by name with type 2, or id 1 when the user
        // id is 0 or no playlist with that name exists.
        Playlist p = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getUserId() == 0L || p == null) {
            p = KGPlayListDao.getPlaylistById(1L);
        }
        final Playlist list = p;
        if (DebugLog.DEBUG) {
            DebugLog.info("GREEN", "current is fav:" + checkFavState(hash)[1]);
        }
        try {
            // checkFavState runs again here on the calling thread, and its liked flag chooses
            // between adding and removing.
            if (!checkFavState(hash)[1]) {
                favFlags[1] = true;
                favSuccess = true;
                // For example, hash h on row 3 gives the tag TAG:h:3.
                final String tag = TAG + ":" + hash + ":" + position;
                // The trace label depends on mode. Radio gets one label, isKuqunPlaying and cloud
                // mode share another, and anything else gets the default.
                String fromPage = "其他";
                if (PlaybackServiceUtil.isRadioPlaying()) {
                    fromPage = "电台";
                } else if (PlaybackServiceUtil.isKuqunPlaying() || cloudMode) {
                    fromPage = "酷群";
                }
                
                TraceDispatcher.runTask(EasyTraceTask.create(context, EasyTraceIds.CLICK_FAVORITE, fromPage));
                KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
                // Remark, source, fee type and the UGC extra are copied from the playing wrapper
                // onto the song being added.
                if(music != null && currentWrapper != null) {
                    music.setRemark(currentWrapper.getRemark());
                    if(currentWrapper.hasMusic()){
                        music.setSource(currentWrapper.getMusic().getSource());
                        music.setFeeType(currentWrapper.getMusic().getFeeType());
                    }
                    if(UgcSongConverter.isUgcSong(currentWrapper.getMusic())){
                        music.setUgcExtra(currentWrapper.getMusic().getUgcExtra());
                    }
                }
                // In cloud mode the extra JSON is built off the UI thread and the add is handed
                // back to the UI thread. Both paths need context to be an AbsBaseActivity for its
                // fees delegate.
                if(cloudMode) {
                    TaskExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            final CloudMusicModel musicModel = new CloudMusicModel(false, true, null, tag, false);
                            musicModel.setExtra(
                            		KuqunUtils.buildFavSongJson(
                            				wrapper)
                            				);
                            ((AbsBaseActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CloudFavoriteTool.getInstance().addToPlaylist(true, songs, list, musicModel, ((AbsBaseActivity) context).getMusicFeesDelegate());
                                }
                            });
                        }
                    });
                } else {
                    CloudFavoriteTool.getInstance().addToPlaylist(true, songs, list, false, true,
                            null, tag, false, ((AbsBaseActivity) context).getMusicFeesDelegate());
                }
            } else {
                // favFlags and favSuccess are set to false before the removal. If
                // removeFromPlaylist fails, favSuccess returns to true and needRefresh is cleared,
                // so PersonalFmUpdater is not called. Nothing is posted when the hash is not found
                // in the playlist.
                favFlags[1] = false;
                favSuccess = false;
                KGPlaylistMusic playlistSong = PlaylistSongDao.findByHash(
                        list.getPlaylistId(), hash);
                if (playlistSong != null) {
                    List<KGPlaylistMusic> delSongs = new ArrayList<KGPlaylistMusic>();
                    delSongs.add(playlistSong);
                    if (CloudFavoriteTool.getInstance().removeFromPlaylist(context, delSongs,
                            list.getPlaylistId(), false)) {
                        // For a playlist whose edit mode is 1, the song's download entry for that
                        // playlist is also removed.
                        if (list != null
                                && list.getEditMode() == 1) {
                            DownloadManager.getInstance().removePlaylistDownload(playlistSong.getHash(),
                                    list.getPlaylistId());
                        }
                        BroadcastUtils.send(new Intent(
                                "com.zaltatro.viper.update_audio_list"));
                    } else {
                        favSuccess = true;
                        needRefresh = false;
                    }
                    // In cloud mode a bundle (hash, fav=true, position) is posted, and the default
                    // branch turns it into setFav(false) on matching entries. Otherwise an empty
                    // message with what 0 is posted, which reaches the same default branch and
                    // shows nothing.
                    if(cloudMode) {
                    	Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("musicHash", hash);
                        bundle.putBoolean("fav", true);
                        bundle.putInt("position", position);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }else {
                        handler.obtainMessage()
                        .sendToTarget();
                    }
                }
            }
            // PersonalFmUpdater hears the result only when needRefresh is still set and
            // FavPlaylistLoader reports the playlist loaded.
            if (needRefresh && FavPlaylistLoader.isLoaded()) {
            	PersonalFmUpdater.updateLikeState(favSuccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On success it traces the result for the row item, broadcasts a list update and posts a
     * message carrying actionId in arg1. In cloud mode the bundle has fav=false, so the handler
     * marks matching entries liked. On failure it clears favSuccess and needRefresh and posts 304.
     * A success for a row with no item returns before anything is sent.
     */
    public void postUpdateResult(boolean success, boolean fav,
            int actionId, final String hash, final int position) {
        if (success) {
        	if (getItem(position) == null) {
        		return;
        	}
            MusicActionTask.sendWrapperTask(context,
            		EasyTraceIds.FAVORITE_RESULT, getItem(position), "播放条", null);
            BroadcastUtils.send(new Intent(
                    "com.zaltatro.viper.update_audio_list"));
            Message msg = handler.obtainMessage();
            msg.arg1 = actionId;
            if (cloudMode) {
                Bundle bundle = new Bundle();
                bundle.putString("musicHash", hash);
                bundle.putBoolean("fav", false);
                bundle.putInt("position", position);
                msg.setData(bundle);
            }
            msg.sendToTarget();
        } else {
            favSuccess = false;
            needRefresh = false;
            handler.sendEmptyMessage(304);
        }
    }
    
    /**
     * Re-tints the shared unlike and play-later drawables with the current skin colour, creating
     * them first if needed. Rows hold these same instances, so they pick up the new tint.
     */
    public void applyFilterColors() {
        getUnlikeIcon().setColorFilter(SkinEngine.getInstance().getColorByType(
                SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
        getPlayLaterIcon().setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET),
                PorterDuff.Mode.SRC_ATOP);
    }
    
    /**
     * Loaded and tinted once, then reused, so all rows show one shared Drawable instance.
     */
    private Drawable getUnlikeIcon() {
        
        if (unlikeIcon == null) {
            unlikeIcon = context.getResources().getDrawable(R.drawable.ic_player_queue_unlike);
            unlikeIcon.setColorFilter(SkinEngine.getInstance().getColorByType(
                    SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
        }
        return unlikeIcon;
    }
    
    /**
     * Created lazily and tinted once like the unlike icon, and shared by every play-later row.
     */
    private Drawable getPlayLaterIcon() {
        
        if (playLaterIcon == null) {
            playLaterIcon = context.getResources().getDrawable(R.drawable.ic_player_playlist_play_later);
            playLaterIcon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET),
                    PorterDuff.Mode.SRC_ATOP);
        }
        return playLaterIcon;
    }

    /**
     * Rows are not enabled while isKuqunPlaying is true or PlaybackFlag.isActive() is true;
     * areAllItemsEnabled still reports true.
     */
    @Override
    public boolean isEnabled(int position) {
        if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive()) {
            return false;
        }
        return super.isEnabled(position);
    }

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Counts items whose trans parameter is on and whose mix id and hash are not yet bought.
	 */
	public int countFeeItems() {
        // A null or empty list gives 0, and null wrappers are skipped.
        ArrayList<KGMusicWrapper> wrappers = getDataList();
        int count = 0;
        if (wrappers != null && wrappers.size() > 0) {
            for (KGMusicWrapper wrapper : wrappers) {
                if (wrapper != null
                        && MusicTransParamUtils.isTransParamOn(wrapper.getMusicTransParam())  && !FeeLimitedFreeHelper.isBoughtMix(wrapper.getMixId(), wrapper.getHash())) {
                	count++;
                }
            }
        }
        return count;
    }

    /**
     * Runs on the main looper. Any message other than 297 or 304 reaches the default branch,
     * including the what-0 messages from addToFavorites and postUpdateResult.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 297 refreshes the list, 304 reports a failed favorite action
            switch (msg.what) {
                case 297:
                case 304:
                    notifyDataSetChanged();
                    break;
                default:
                	// Taken in cloud mode or while no FavorClickListener has set boundHolder.
                	// Otherwise only the String-obj toast path further down applies, and bundle
                	// messages are ignored.
                	if (boundHolder == null || cloudMode) {
            			if (cloudMode) {
            			    if(msg.obj != null&&((msg.obj instanceof String))){
            			        boolean favSuccess = (PlaylistSongDao.countByHash(msg.arg1, (String)msg.obj) > 0);
            		            if(favSuccess){
            		                // arg1 is both the playlist id given to countByHash and the
            		                // value that picks which fee toast appears, 2 or 1.
            		                if(msg.arg1==2){
            		                    ToastUtils.showRes(context, R.string.fees_cloud_fail_need_buy);
            		                }else if(msg.arg1==1){
            		                    ToastUtils.showRes(context, R.string.fees_cloud_success_some_need_buy);
            		                }
            		            }else{
                                    ToastUtils.showRes(context, R.string.cloud_add_songs_fail);
                                }
            			    }else{
            			        // The bundle path flips the liked flag of every entry whose
            			        // wrapper hash equals musicHash, when position is inside getCount.
            			        // For example, fav=false with hash h at position 2 in a list of 5
            			        // rows calls setFav(true) on each entry holding h, then refreshes.
            			        Bundle bundle = msg.getData();
        			            if(bundle != null){
        	                        String musicHash = bundle.getString("musicHash"); 
        	                        boolean fav = bundle.getBoolean("fav");
        	                        int position = bundle.getInt("position");
        	                        if (DebugLog.DEBUG) {
        	                            DebugLog.info("xeAdapter", "musicHash:"+musicHash);
        	                        }
        	                        if (DebugLog.DEBUG) {
        	                            DebugLog.info("xeAdapter", "fav:"+fav);
        	                        }
        	                        if (DebugLog.DEBUG) {
        	                            DebugLog.info("xeAdapter", "position:"+position);
        	                        }
        	                        if (position >=0 && position < getCount()) {
                                        for (int i = 0; i < getEntryCount(); i++) {
                                            SongState entry = getEntry(i);
                                            if (entry != null) {
                                                KGMusicWrapper wrapper = entry.getWrapper();
                                                if (wrapper != null
                                                        && wrapper.getHash() != null
                                                        && wrapper.getHash()
                                                                .equals(musicHash)) {
                                                    getEntry(i).setFav(!fav);
                                                }
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
        	                    }
            			    }
            			}
        			} else {
	        			if (msg.obj != null && (msg.obj instanceof String)) {
	        					favSuccess = (PlaylistSongDao.countByHash(msg.arg1, (String)msg.obj) > 0);
	                            if (!favSuccess) {
	                                ToastUtils.showRes(context, R.string.cloud_add_songs_fail);
	                            } else {
	                                if(msg.arg1==2){
	                                    ToastUtils.showRes(context, R.string.fees_cloud_fail_need_buy);
	                                }else if(msg.arg1==1){
	                                    ToastUtils.showRes(context, R.string.fees_cloud_success_some_need_buy);
	                                }
	                            }
	        				} 
        			}
            }
        }

    }

    /**
     * Each construction overwrites the adapter-wide boundHolder, so that field refers to the last
     * row bound with a favorite listener, which is not necessarily the row that was tapped.
     */
    class FavorClickListener implements View.OnClickListener {

        private KGMusicWrapper wrapper;
        private int position;
        
        public FavorClickListener(ViewHolder2 holder) {
            boundHolder = holder;
        }

        public FavorClickListener(ViewHolder2 holder, KGMusicWrapper wrapper, int position) {
            this.wrapper = wrapper;
            boundHolder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Cloud mode needs the network. When ensureNetworkAvailable returns false the tap is
            // dropped before addToFavorites runs.
            if (cloudMode) {
                if (!NetworkUtils.ensureNetworkAvailable(context)) {
                    return;
                }
            }
            
            addToFavorites(wrapper, position);
        }
    }

}
