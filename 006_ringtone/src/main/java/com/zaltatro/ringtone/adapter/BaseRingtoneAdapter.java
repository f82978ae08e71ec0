/*
 * Adapts a list of ringtone models to list rows and drives their play-state icons and download
 * flow. getView picks a row type from getItemViewType: type 0 is the trailing progress row, and
 * any other type is bound through createViewHolder and the subclass's bindViewHolder. Icon
 * visibility follows the model's play state through updateStatusIcons and setLoadingState.
 * updateRingtoneFlags marks a ringtone for use and hands it to downloadRingtone, which checks
 * local records on a TaskExecutor thread and then either passes an existing file to
 * DownloadStarter or queues a DownloadRequest through queueDownload. Toasts from that path are
 * posted through handler, so setHandler must be called before any download method.
 */
package com.zaltatro.ringtone.adapter;

import com.zaltatro.common.utils.TaskExecutor;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.download.DownloadManager;
import com.zaltatro.ringtone.download.DownloadRequest;
import com.zaltatro.ringtone.fragment.RingtoneBaseFragment;
import com.zaltatro.ringtone.model.RingtoneStatus;
import com.zaltatro.ringtone.util.DownloadStarter;
import com.zaltatro.ringtone.util.RingtoneFiles;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 铃声列表基类adapter
 */
public abstract class BaseRingtoneAdapter<T, H extends ViewHolder> extends BaseAdapter {
    /**
     * Base adapter for ringtone lists. Rows come from items, plus one optional trailing loading
     * row when hasExtraItem is set. Subclasses supply bindViewHolder, and createViewHolder for rows
     * of other layouts.
     */
    protected static final String TAG = BaseRingtoneAdapter.class.getSimpleName();
    /**
     * Used for building rows, loading animations, reading resources and database lookups, and held
     * for the adapter's whole life.
     */
    protected final Context context;
    /**
     * Backing rows; its size, not getCount, bounds the data rows. After setItems this is the
     * caller's own list, so the caller's later changes show after the next refresh.
     */
    protected List<T> items;
    protected int layoutResId;
    /**
     * Receives every toast posted from downloadRingtone, queueDownload and downloadWithActivity;
     * those methods post to it directly, so it has to be set first.
     */
    protected Handler handler;
    /**
     * Subclasses send messages through it, such as on a row click in ColorRingtoneAdapter.
     */
    protected Handler messageHandler;
    /** 加载页占位 */
    protected boolean hasExtraItem = false;
    /**
     * When set, supplies the view type count and per-row types in place of the single default data
     * type; getView renders any row whose type is 0 as the loading row, including types returned
     * from here.
     */
    protected ItemTypeProvider<T> itemTypeProvider;
    /**
     * Used by subclasses as the Glide lifecycle owner and for starting topic fragments.
     */
    protected RingtoneBaseFragment fragment;

    public BaseRingtoneAdapter(Context context, int layoutResId, List<T> items) {
        // Copies the given list so the caller's later changes don't reach the adapter; null gives
        // an empty list.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public BaseRingtoneAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setFragment(RingtoneBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public int getCount() {
        // The extra row is counted only while hasExtraItem is true; with 10 items and the flag set
        // this gives 11 rows, the loading row at position 10.
        return items.size() + (hasExtraItem ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, including the trailing loading row, return null instead of
        // throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** By default every row is of the adapter's layout. */
    @SuppressWarnings("unchecked")
    protected H createViewHolder(int position, View convertView, ViewGroup parent) {
        // Reuses convertView through ViewHolder.get when it can; the cast is unchecked, so a
        // subclass whose H is not ViewHolder has to override this.
        return (H) ViewHolder.get(context, convertView, parent, layoutResId, position);
    }

    /**
     * Called from getView for data rows only, after the holder's item has been set to model.
     */
    protected abstract void bindViewHolder(H holder, T model, int position);

    @Override
    public int getViewTypeCount() {
        // Without a provider there are two types, 0 for the loading row and 1 for data rows; with
        // one, its own count plus one slot for the loading row.
        return itemTypeProvider != null ? itemTypeProvider.getTypeCount() + 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the loading row; data rows default to 1.
        int viewType = 0;
        if (hasExtraItem) {
            if (itemTypeProvider == null) {
                // Positions at or past items.size() are the trailing loading row and keep type 0;
                // with 10 items, position 10 gives 0 and position 9 gives 1.
                viewType = position < items.size() ? 1 : viewType;
            } else {
                viewType = position < items.size() ? itemTypeProvider.getItemType(position, items.get(position)) : viewType;
            }
        } else {
            if (itemTypeProvider == null) {
                viewType = position < items.size() ? 1 : viewType;
            } else {
                // With no trailing row every position is a data row, so the provider is asked
                // directly.
                viewType = itemTypeProvider.getItemType(position, items.get(position));
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view;
        // Type 0 gets the progress row and nothing is bound for it, since getItem returns null
        // there.
        if (0 == getItemViewType(position)) {
            view = createLoadingView(convertView, parent);
        } else {
            final H holder = createViewHolder(position, convertView, parent);
            T model = getItem(position);
            holder.setItem(model);
            bindViewHolder(holder, model, position);
            view = holder.getConvertView();
        }
        return view;
    }

    /**
     * 加载页占位
     */
    private View createLoadingView(View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is returned as it is; ListView only hands back views of the same
        // type, so here it is already a loading row.
        if (convertView == null) {
            FrameLayout loadingView = new FrameLayout(context);
            view = loadingView;
            loadingView.setForegroundGravity(Gravity.CENTER);
            ProgressBar pb = new ProgressBar(context);
            loadingView.addView(pb);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row is not clickable; every data position is.
        return position < items.size();
    }

    public void addItems(List<T> datas){
        // Appends after the existing rows; with hasExtraItem set the loading row stays last
        // because it is counted after items.
        items.addAll(datas);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        if (items != null) {
            // Keeps the caller's list itself rather than a copy; a null argument leaves the
            // current rows and skips the refresh.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            // Invalid positions, including the loading row's, are ignored with no refresh.
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        // Returns the live backing list, so changes made through it need notifyDataSetChanged to
        // show.
        return items;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 更新状态图标
     */
    public void updateStatusIcons(Ringtone data, ImageView loadingView, ImageView playIcon, ImageView normalIcon,
                                  LinearLayout synInfoLayout, View indexView) {
        // Each play state sets the three icons and the index view: the spinner only for state 2,
        // the play icon only for 1, the normal icon for 6, 4 and 5. State 0 and any unknown state
        // show the index view when one is given, else the normal icon.
        if (data.getPlayState() == 0) {
            normalIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.VISIBLE);
            } else {
                normalIcon.setVisibility(View.VISIBLE);
            }
        } else if (data.getPlayState() == 2) {
            normalIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, true);
            if (indexView != null) {
                indexView.setVisibility(View.GONE);
            }
        } else if (data.getPlayState() == 1) {
            normalIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.GONE);
            }
        } else if (data.getPlayState() == 6) {
            normalIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.GONE);
            }
        } else if (data.getPlayState() == 4) {
            normalIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.GONE);
            }
        } else if (data.getPlayState() == 5) {
            normalIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.GONE);
            }
        } else {
            normalIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            setLoadingState(loadingView, false);
            if (indexView != null) {
                indexView.setVisibility(View.VISIBLE);
            } else {
                normalIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setLoadingState(ImageView loadingView, boolean isLoading) {
        if (isLoading) {
            // The animation starts only when the spinner is not already visible, so rebinding a
            // row in the same state on each notifyDataSetChanged does not restart the spin.
            if (loadingView.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.ring_loading);
                // Fill-after keeps the last animated frame when the animation ends instead of
                // jumping back to the start.
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                anim.setInterpolator(new LinearInterpolator());
                loadingView.startAnimation(anim);
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            // Clearing before hiding stops the animation along with the view, and also undoes any
            // earlier start.
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * 将要使用状态修改铃声
     */
    public void updateRingtoneFlags(Ringtone ringtone, boolean isAlarm, boolean isNotify, boolean isCall) {
        // Both branches set use state 1 and download; they differ in whether flags already on the
        // model survive. With a status record that is neither 3 nor 4, requested flags are only
        // added, so a ringtone already set as alarm and asked for call ends with both. Otherwise
        // all three are cleared first and it ends with call only.
        if (isRingtoneAvailable(ringtone)) {
            ringtone.setUseState(1);
            if (isAlarm) {
                ringtone.setAlarm(true);
            }
            if (isNotify) {
                ringtone.setNotification(true);
            }
            if (isCall) {
                ringtone.setCall(true);
            }
            downloadRingtone(ringtone);
        } else {
            ringtone.setUseState(1);
            ringtone.setAlarm(false);
            ringtone.setNotification(false);
            ringtone.setCall(false);
            if (isAlarm) {
                ringtone.setAlarm(true);
            }
            if (isNotify) {
                ringtone.setNotification(true);
            }
            if (isCall) {
                ringtone.setCall(true);
            }
            downloadRingtone(ringtone);
        }
    }
    /**
     * 是否有可使用的铃声
     */
    private boolean isRingtoneAvailable(Ringtone ringtone) {
        // True only when DownloadManager has a status for this id whose code is neither 3 nor 4;
        // having no record counts as unavailable.
        RingtoneStatus status = DownloadManager.getStatus(ringtone.getId());
        if (status != null && status.getStatus() != 3 && status.getStatus() != 4) {
            return true;
        }
        return false;
    }
    /**
     * 下载铃声
     */
    public void downloadRingtone(final Ringtone ringtone) {
        // Operation type 9 is set on the caller's thread, before the background lookup starts.
        ringtone.setOperationType(9);
        // Database and file checks run on the TaskExecutor thread; every UI effect from inside
        // goes through handler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int state = 0;
                // The first table is searched before the local one; state stays 0 when neither
                // holds the id, which sends it to the network branch below.
                Ringtone local = RingtoneDao.findRingtone(context, ringtone.getId());
                if (local != null) {
                    state = local.getDownloadState();
                } else {
                    local = RingtoneDao.findLocalRingtone(context, ringtone.getId());
                    if (local != null) {
                        state = local.getDownloadState();
                    }
                }
                // State 1 from a local record means a stored file path is used, but the file is
                // still checked for existence before use.
                if (state == 1) {
                    ringtone.setFilePath(local.getFilePath());
                    File file;
                    try {
                        // If building a File from the stored path throws, a new file is created
                        // under RINGTONE_DIR and its path replaces the stored one.
                        file = new File(ringtone.getFilePath());
                    } catch (Exception e) {
                        File dir = new File(CommonConstants.RINGTONE_DIR);
                        if (!dir.exists() || !dir.isDirectory()) {
                            dir.mkdir();
                        }
                        file = RingtoneFiles.createFile(dir, ringtone);
                        ringtone.setFilePath(file.getAbsolutePath());
                    }
                    // An existing file is saved to prefs and passed to DownloadStarter with no
                    // network check.
                    if (file.exists()) {
                        RingtonePrefs.saveRingtone(context, ringtone);
                        DownloadStarter.start(handler, context, ringtone);
                    } else if (!ToastUtils.isNetworkAvailable(context)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_network));
                            }
                        });
                    } else {
                        // With network, the ringtone is saved to prefs before queueing, so it is
                        // recorded while the download is still pending.
                        RingtonePrefs.saveRingtone(context, ringtone);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.download_put_into_list));
                            }
                        });
                        queueDownload(ringtone);
                    }
                } else if (!ToastUtils.isNetworkAvailable(context)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_network));
                        }
                    });
                } else {
                    // Same handling as the missing-file case above, taken when no local record
                    // reports state 1.
                    RingtonePrefs.saveRingtone(context, ringtone);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.download_put_into_list));
                        }
                    });
                    queueDownload(ringtone);
                }
            }
        });
    }
    public void queueDownload(final Ringtone ringtone) {
        // The checks run later on handler's thread and only show a toast; the request below is
        // enqueued at once, whatever they find.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first failing check is reported, in the order SD card, space, network.
                if (!DisplayUtils.hasSDCard()) {
                    ToastUtils.show(context, (CharSequence) context.getString(R.string.no_sdcard));
                } else if (!DisplayUtils.hasEnoughSpace(5)) {
                    ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_size));
                } else if (!ToastUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_network));
                }
            }
        });
        // The request carries both the model and its id.
        DownloadRequest request2 = new DownloadRequest();
        request2.setRingtone(ringtone);
        request2.setRingtoneId(ringtone.getId());
        DownloadManager.enqueue(request2);
    }
    public void downloadWithActivity(final Ringtone ringtone, final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!DisplayUtils.hasSDCard()) {
                    ToastUtils.show(context, (CharSequence) context.getString(R.string.no_sdcard));
                } else if (!DisplayUtils.hasEnoughSpace(5)) {
                    ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_size));
                } else if (!ToastUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, (CharSequence) context.getResources().getString(R.string.no_network));
                }
            }
        });
        // Use state 4 is set before enqueueing, and unlike queueDownload the request also carries
        // the activity.
        ringtone.setUseState(4);
        DownloadRequest request2 = new DownloadRequest();
        request2.setRingtone(ringtone);
        request2.setRingtoneId(ringtone.getId());
        request2.setActivity(activity);
        DownloadManager.enqueue(request2);
    }

}
