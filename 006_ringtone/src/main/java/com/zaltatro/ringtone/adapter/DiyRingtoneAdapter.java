/*
 * Adapter for a list of user-made ringtones that lets each row be previewed, downloaded, set as
 * call, SMS or alarm tone, or deleted. bindViewHolder fills each row, stores the row's Ringtone as
 * the tag of every clickable view and writes the row index into the Ringtone itself, which is how
 * clickListener later finds both the item and its position. Row state comes from three sources:
 * the download status kept by DownloadManager, the play state stored on each Ringtone, and one
 * quick-menu slot held in quickMenuPos and isMenuShowing. Deleting a ringtone removes its stored
 * file and records, clears any tone settings that still point to it, and then broadcasts the
 * change.
 */
package com.zaltatro.ringtone.adapter;

import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.android.app.login.LoginManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.dialog.ConfirmDialog;
import com.zaltatro.ringtone.download.DownloadManager;
import com.zaltatro.ringtone.download.DownloadRequest;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.helper.DownloadThread;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.model.RingtoneStatus;
import com.zaltatro.ringtone.util.QuickMenuAnimator;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;

import java.util.Iterator;

/**
 * Rows come from ring_adapter_item_diy unless an item type provider picks a layout for each
 * position. Any click on a row part is routed through clickListener.
 */
public class DiyRingtoneAdapter extends BaseRingtoneAdapter<ImageRingtone, ViewHolder> {

    /**
     * Receives clicks on the RBT button, but only when keepRemote is true and the user is online.
     */
    RbtClickListener rbtListener;
    Activity activity;
    private int selectedIndex;
    /**
     * Says whether the quick menu at quickMenuPos is open. quickMenuPos can keep its old value
     * while this is false.
     */
    boolean isMenuShowing = false;
    /**
     * Row whose quick menu was opened or closed last; -1 until the first toggle.
     */
    int quickMenuPos = -1;
    /**
     * Passed to QuickMenuAnimator so it can find the row views to animate; set it with setListView
     * before any menu toggle.
     */
    private ListView listView;
    /**
     * When true, deleting a ringtone leaves its DownloadManager entry in place, and the RBT button
     * forwards clicks to rbtListener.
     */
    boolean keepRemote;

    public DiyRingtoneAdapter(Context context, boolean keepRemote) {
        super(context, R.layout.ring_adapter_item_diy);
        // The context must be an Activity, or this cast throws ClassCastException. Dialogs,
        // toasts, preferences and DAO calls all use it.
        activity = (Activity) context;
        this.keepRemote = keepRemote;
        resetSelection();
    }

    /**
     * Clears the selected index.
     */
    private void resetSelection() {
        selectedIndex = -1;
    }

    public void setListView(ListView lv) {
        this.listView = lv;
    }

    /**
     * Creates a view holder for this adapter, using the layout given by the item type provider if there is one.
     */
    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        // When a provider is set, each position can use its own layout id, chosen from the item at
        // that position.
        if (itemTypeProvider != null) {
            return ViewHolder.get(context, convertView, parent, itemTypeProvider.getLayoutId(position, items.get(position)),
                    position);
        } else {
            return ViewHolder.get(context, convertView, parent, layoutResId, position);
        }

    }

    /**
     * Binds the texts, click listeners and tags of a row and refreshes its state.
     */
    @Override
    protected void bindViewHolder(ViewHolder holder, ImageRingtone ringtone, int position) {
        // Stores the row index on the model so handleClick can read it back through getPosition()
        // from the view tag.
        ringtone.setPosition(position);
        holder.setText(R.id.ringtone_title, ringtone.getName());
        // Numbering starts at one, so position 0 shows "1".
        holder.setText(R.id.rbt_number_index_text, String.valueOf(position + 1));
        holder.setOnClickListener(R.id.line_first_ll, clickListener);
        holder.setTag(R.id.line_first_ll, ringtone);
        holder.setOnClickListener(R.id.rb_rbt_ll, clickListener);
        holder.setTag(R.id.rb_rbt_ll, ringtone);
        holder.setOnClickListener(R.id.rb_call_ll, clickListener);
        holder.setTag(R.id.rb_call_ll, ringtone);
        holder.setOnClickListener(R.id.rb_sms_ll, clickListener);
        holder.setTag(R.id.rb_sms_ll, ringtone);
        holder.setOnClickListener(R.id.rb_alarm_ll, clickListener);
        holder.setTag(R.id.rb_alarm_ll, ringtone);
        holder.setOnClickListener(R.id.rb_delete_ll, clickListener);
        holder.setTag(R.id.rb_delete_ll, ringtone);
        holder.setOnClickListener(R.id.btn_toggle_menu, clickListener);
        holder.setTag(R.id.btn_toggle_menu, ringtone);
        // The RBT button is hidden on every bind, whatever the ringtone's state.
        holder.setVisible(R.id.rb_rbt_ll, false);

        // Sets the download label and turns the call, SMS and alarm buttons on or off before the
        // play-state icons are drawn.
        updateDownloadState(ringtone, holder);

        updateStatusIcons(ringtone, (ImageView) holder.getView(R.id.img_player_loading),
                (ImageView) holder.getView(R.id.img_player_playing), (ImageView) holder.getView(R.id.img_player_normal),
                (LinearLayout) holder.getView(R.id.line_second_ll), holder.getView(R.id.rbt_number_index_text));
        // Only the single row at quickMenuPos shows its second line, and only while isMenuShowing
        // is true. Every other row is reset, which matters because list views reuse row views.
        if (quickMenuPos == position && isMenuShowing) {
            holder.setVisible(R.id.view_first_line_below, false);
            // While QuickMenuAnimator is animating this position, the second line's visibility and
            // the toggle icon are left alone so the binding does not cut the animation short.
            if (!QuickMenuAnimator.isAnimating(position)) {
                holder.setVisible(R.id.line_second_ll, true);
                holder.setImageResource(R.id.btn_toggle_menu, R.drawable.kg_ringtone_toggle_menu_press);
            }
        } else {
            holder.setVisible(R.id.view_first_line_below, true);
            if (!QuickMenuAnimator.isAnimating(position)) {
                holder.setVisible(R.id.line_second_ll, false);
                holder.setImageResource(R.id.btn_toggle_menu, R.drawable.toggle_menu_selector);
            }
        }
    }

    /**
     * Sets play state 0 on every item, then state 2 on the chosen one, so at most one row shows
     * that state after the refresh. The player call runs on TaskExecutor, off the calling thread,
     * while a DownloadThread is started for the same URL and id.
     */
    final void playRingtone(final Ringtone temp) {
        resetStates();
        messageHandler.sendEmptyMessage(12545);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlayerController.play(temp);
            }
        });
        temp.setPlayState(2);
        notifyDataSetChanged();
        new DownloadThread(temp.getUrl(), temp.getId(), activity).start();
    }

    /**
     * 当点击添加彩铃音时调用
     *
     * @param rbtListener
     */
    public void setRbtListener(RbtClickListener rbtListener) {
        this.rbtListener = rbtListener;
    }

    /**
     * 重置所有动画切换于预览状态
     */
    public void resetStates() {
        Ringtone ring;
        for (Iterator<? extends Ringtone> it = this.getItems().iterator(); it.hasNext(); ) {
            ring = it.next();
            ring.setPlayState(0);
        }
    }

    /**
     * 收缩所有ring...
     */
    public void collapseMenus() {
        Ringtone ring;
        for (Iterator<? extends Ringtone> it = this.getItems().iterator(); it.hasNext(); ) {
            ring = it.next();
            ring.setExpanded(false);
        }
    }

    /**
     * menu按钮点击
     *
     * @param pos
     */
    public void toggleQuickMenu(int pos, int lineHeight) {
        // Positions outside the item range are ignored, so a stale position after a delete does
        // nothing.
        if (pos >= 0 && pos < this.getItems().size()) {
            // prevPos is the row to close: the open row if a menu is showing, otherwise -1.
            int prevPos = isMenuShowing ? quickMenuPos : -1;
            // Example: with the menu open at 3, tapping 3 closes it and calls animate(-1, 3).
            // Tapping 5 instead keeps the menu shown and calls animate(5, 3). With nothing open,
            // tapping 2 calls animate(2, -1).
            if (quickMenuPos == pos) {
                isMenuShowing = !isMenuShowing;
            } else {
                isMenuShowing = true;
            }
            quickMenuPos = pos;
            if (DebugLog.isDebug) {
                DebugLog.log("hch-ringtone", "curShowingQuickMenuPos = " + prevPos + " mAudioSelectedPos=" + quickMenuPos
                        + " isMenuShowing=" + isMenuShowing);
            }
            // The first argument is the row to open, or -1 when the menu is closing.
            // notifyDataSetChanged then rebinds rows to match the new state.
            QuickMenuAnimator.animate(isMenuShowing ? quickMenuPos : -1, prevPos, listView, lineHeight);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新铃声的下载状态（正在下载、等待下载、下载失败）
     *
     * @param ringtone 必须
     * @param holder   必须
     */
    public void updateDownloadState(Ringtone ringtone, ViewHolder holder) {
        // A download flag of 1 or source type 11 counts as locally available. The label and
        // loading bar are hidden, the play path points at the local file, and all three set-as
        // buttons are turned on, without checking DownloadManager.
        if (ringtone.getDownloadFlag() == 1 || ringtone.getSourceType() == 11) {
            holder.setText(R.id.ringtone_download_State, "");
            holder.setVisible(R.id.load_state, false);
            if (ringtone != null && ringtone.getFilePath() != null) {
                ringtone.setPlayPath(ringtone.getFilePath());
            }
            setCallEnabled(true, holder);
            setSmsEnabled(true, holder);
            setAlarmEnabled(true, holder);
            return;
        }
        // From here on, the state of a remote ringtone comes from DownloadManager's status for its
        // URL.
        holder.setVisible(R.id.load_state, true);
        RingtoneStatus status = DownloadManager.getStatus(ringtone.getUrl());
        // 正在下载
        if (status != null && status.getStatus() == 1) {
            holder.setVisible(R.id.ringtone_download_State, true);
            holder.setText(R.id.ringtone_download_State, "正在下载");
            holder.setTextColor(R.id.ringtone_download_State, R.color.ring_item_downloading_color);
            setLoadingState((ImageView) holder.getView(R.id.downloan_bar), false);
            if (DebugLog.isDebug) {
                DebugLog.log("downloading", ringtone.getName() + "--DownloadServiceImpl.STATUS_DOWNLOAD");
            }
            setCallEnabled(false, holder);
            setSmsEnabled(false, holder);
            setAlarmEnabled(false, holder);
        } else if (status != null && status.getStatus() == 3) {
            holder.setVisible(R.id.load_state, false);
            if (ringtone != null && ringtone.getFilePath() != null) {
                ringtone.setPlayPath(ringtone.getFilePath());
            }
            setCallEnabled(true, holder);
            setSmsEnabled(true, holder);
            setAlarmEnabled(true, holder);
        } else if (status != null && status.getStatus() == 5) {
            if (DebugLog.isDebug) {
                DebugLog.log("downloading", ringtone.getName() + "--DownloadServiceImpl.STATUS_INIT");
            }
            holder.setVisible(R.id.ringtone_download_State, false);
            setLoadingState((ImageView) holder.getView(R.id.downloan_bar), true);
            setCallEnabled(false, holder);
            setSmsEnabled(false, holder);
            setAlarmEnabled(false, holder);
        } else if (status != null && (status.getStatus() == 2 || status.getStatus() == 0)) {
            holder.setVisible(R.id.ringtone_download_State, true);
            holder.setText(R.id.ringtone_download_State, "等待下载");
            holder.setTextColor(R.id.ringtone_download_State, R.color.ring_item_time_text);
            setLoadingState((ImageView) holder.getView(R.id.downloan_bar), false);
            setCallEnabled(false, holder);
            setSmsEnabled(false, holder);
            setAlarmEnabled(false, holder);
        } else {
            holder.setVisible(R.id.ringtone_download_State, true);
            holder.setText(R.id.ringtone_download_State, "下载失败");
            holder.setTextColor(R.id.ringtone_download_State, R.color.ring_item_download_failed_color);
            setLoadingState((ImageView) holder.getView(R.id.downloan_bar), false);
            setCallEnabled(false, holder);
            setSmsEnabled(false, holder);
            setAlarmEnabled(false, holder);
        }
    }

    /**
     * Buttons that are turned off are drawn at 0.3 alpha, so they look dimmed as well as ignoring
     * clicks. The SMS and alarm helpers below do the same.
     */
    private void setCallEnabled(boolean enabled, ViewHolder holder) {
        if (enabled) {
            holder.setEnabled(R.id.rb_call_ll, true);
            holder.setAlpha(R.id.rb_call_ll, 1.0f);
        } else {
            holder.setEnabled(R.id.rb_call_ll, false);
            holder.setAlpha(R.id.rb_call_ll, 0.3f);
        }
    }

    private void setSmsEnabled(boolean enabled, ViewHolder holder) {
        if (enabled) {
            holder.setEnabled(R.id.rb_sms_ll, true);
            holder.setAlpha(R.id.rb_sms_ll, 1.0f);
        } else {
            holder.setEnabled(R.id.rb_sms_ll, false);
            holder.setAlpha(R.id.rb_sms_ll, 0.3f);
        }
    }

    private void setAlarmEnabled(boolean enabled, ViewHolder holder) {
        if (enabled) {
            holder.setEnabled(R.id.rb_alarm_ll, true);
            holder.setAlpha(R.id.rb_alarm_ll, 1.0f);
        } else {
            holder.setEnabled(R.id.rb_alarm_ll, false);
            holder.setAlpha(R.id.rb_alarm_ll, 0.3f);
        }
    }

    /**
     * Callback for the RBT button. It is only reached through handleClick.
     */
    public interface RbtClickListener {
        public void onRbtClick(Ringtone ringtone);
    }

    /**
     * With a local file path, the file, its path record, its database row and its history entries
     * are all removed. Without one, only the record stored under its URL is removed. The list item
     * at position is removed in both cases.
     */
    private void deleteRingtone(int position, Ringtone ringtone, int fileFlag) {
        try {
            if (ringtone != null && ringtone.getFilePath() != null) {
                RingtoneDao.deleteFile(activity, ringtone.getFilePath(), fileFlag);
                RingtoneDao.removeByPath(activity, ringtone.getFilePath());
                RingtoneDao.delete(activity, ringtone);
                RingtoneDao.removeHistoryByPath(activity, ringtone.getFilePath());
            } else if (ringtone != null) {
                RingtoneDao.removeByUrl(activity, ringtone.getUrl());
            }
            // position is the index captured when the delete was clicked, so it must still match
            // the ringtone when the dialog is confirmed.
            removeItem(position);
            // The call, SMS and alarm settings are matched by name, while the RBT settings below
            // are matched by URL. An empty or null stored value never matches, so it is never
            // cleared by mistake.
            if (ringtone.getUrl() != null) {
                Ringtone alarmMdl = RingtonePrefs.getAlarmRingtone(activity);
                Ringtone callMdl = RingtonePrefs.getCallRingtone(activity);
                Ringtone smsMdl = RingtonePrefs.getSmsRingtone(activity);
                if (alarmMdl != null && alarmMdl.getName() != null && alarmMdl.getName().length() > 0
                        && alarmMdl.getName().equals(ringtone.getName())) {
                    RingtonePrefs.setAlarmRingtone(activity, null);
                }

                if (callMdl != null && callMdl.getName() != null && callMdl.getName().length() > 0
                        && callMdl.getName().equals(ringtone.getName())) {
                    RingtonePrefs.setCallRingtone(activity, null);
                }

                if (smsMdl != null && smsMdl.getName() != null && smsMdl.getName().length() > 0
                        && smsMdl.getName().equals(ringtone.getName())) {
                    RingtonePrefs.setSmsRingtone(activity, null);
                }

                Ringtone rbtAlarmMdl = RingtonePrefs.getRbtAlarmRingtone(activity);
                Ringtone rbtCallMdl = RingtonePrefs.getRbtCallRingtone(activity);
                Ringtone rbtSmsMdl = RingtonePrefs.getRbtSmsRingtone(activity);

                if (rbtAlarmMdl != null && rbtAlarmMdl.getUrl() != null && rbtAlarmMdl.getUrl().length() > 0
                        && rbtAlarmMdl.getUrl().equals(ringtone.getUrl())) {
                    RingtonePrefs.setRbtAlarmRingtone(activity, null);
                }

                if (rbtCallMdl != null && rbtCallMdl.getUrl() != null && rbtCallMdl.getUrl().length() > 0
                        && rbtCallMdl.getUrl().equals(ringtone.getUrl())) {
                    RingtonePrefs.setRbtCallRingtone(activity, null);
                }

                if (rbtSmsMdl != null && rbtSmsMdl.getUrl() != null && rbtSmsMdl.getUrl().length() > 0
                        && rbtSmsMdl.getUrl().equals(ringtone.getUrl())) {
                    RingtonePrefs.setRbtSmsRingtone(activity, null);
                }
            }
            // Unless keepRemote is set, the download entry is dropped too. Otherwise
            // updateDownloadState would still find a status for this URL.
            if (ringtone != null && !keepRemote) {
                DownloadManager.remove(ringtone.getUrl());
            }

            // 广播铃声管理变更
            Intent mIntent = new Intent("com.zaltatro.android.boss.ring.manage_notify");
            BroadcastUtils.send(mIntent);
            Intent mIntent1 = new Intent("com.zaltatro.android.boss.ring.manage_notifys");
            BroadcastUtils.send(mIntent1);

            ToastUtils.show(activity, activity.getResources().getString(R.string.delete_success), 0);
        } catch (Exception e) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.delete_fail), 0);
            e.printStackTrace();
        }
        // The handler message is sent after both success and failure.
        handler.sendEmptyMessage(531);
    }

    /**
     * Checks only the call, SMS and alarm settings, by name, in that order. The RBT settings are
     * not checked, so a ringtone used only as an RBT tone counts as not in use.
     */
    final boolean isRingtoneInUse(Ringtone ringtone) {
        boolean isInUse = false;
        if (ringtone != null) {
            Ringtone alarmMdl = RingtonePrefs.getAlarmRingtone(activity), callMdl = RingtonePrefs.getCallRingtone(activity), smsMdl = RingtonePrefs
                    .getSmsRingtone(activity);
            if (alarmMdl != null && alarmMdl.getName() != null && alarmMdl.getName().length() > 0
                    && alarmMdl.getName().equals(ringtone.getName())) {
                isInUse = true;
            } else if (callMdl != null && callMdl.getName() != null && callMdl.getName().length() > 0
                    && callMdl.getName().equals(ringtone.getName())) {
                isInUse = true;
            } else if (smsMdl != null && smsMdl.getName() != null && smsMdl.getName().length() > 0
                    && smsMdl.getName().equals(ringtone.getName())) {
                isInUse = true;
            }
        }
        return isInUse;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Click data collection is wrapped in a catch of Throwable, so a failure there
                // never stops the click from being handled.
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        private void handleClick(View v) {
            // The tag is the Ringtone set in bindViewHolder. A view without that tag would fail at
            // the getPosition() call below.
            final Ringtone mdl = (Ringtone) v.getTag();
            final int id = v.getId();
            ClickStats.record(id);
            final Integer pos = mdl.getPosition();
            // A row click first collapses every item's expanded flag, then expands only this one.
            if (id == R.id.line_first_ll) {
                messageHandler.sendEmptyMessage(12546);
                // 收起菜单
                collapseMenus();
                mdl.setExpanded(true);

                RingtoneStatus status = DownloadManager.getStatus(mdl.getUrl());
                // Case 1: remote ringtone with a status that is not finished (not 3). Any playback
                // is stopped. Then, in order: a running download only refreshes the rows; offline
                // shows a dialog; a mobile-data prompt shows a dialog; otherwise the download is
                // enqueued again and the quick menu is toggled.
                if (status != null && mdl.getDownloadFlag() != 1 && status.getStatus() != 3) {
                    resetStates();
                    PlayerController.stop();
                    if (status.getStatus() == 1) {
                        notifyDataSetChanged();
                        if (DebugLog.isDebug) {
                            DebugLog.log("hch-ringtone", "mdlProgress ！= null 正在下载");
                        }
                    } else if (!LoginManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(activity);
                    } else if (DisplayUtils.needsTrafficConfirm(activity)) {
                        SystemUtils.showMobileNetworkDialog(activity, "继续下载");
                    } else {
                        DownloadRequest tempRt = new DownloadRequest();
                        tempRt.setRingtone(mdl);
                        tempRt.setUrl(mdl.getUrl());
                        DownloadManager.enqueue(tempRt);
                        toggleQuickMenu(pos, R.id.line_second_ll);
                        if (DebugLog.isDebug) {
                            DebugLog.log("hch-ringtone", "mdlProgress ！= null 重新下载");
                        }
                    }
                } else if (status == null && mdl.getDownloadFlag() != 1) {
                    if (!LoginManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(activity);
                    } else if (DisplayUtils.needsTrafficConfirm(activity)) {
                        SystemUtils.showMobileNetworkDialog(activity, "继续下载");
                    } else {
                        DownloadRequest tempRt = new DownloadRequest();
                        tempRt.setRingtone(mdl);
                        tempRt.setUrl(mdl.getUrl());
                        DownloadManager.enqueue(tempRt);
                        if (DebugLog.isDebug) {
                            DebugLog.log("hch-ringtone", "mdlProgress == null 重新下载");
                        }
                    }
                } else if (!PlayerController.isCurrent(mdl)) {
                    playRingtone(mdl);
                    // 记录点击音乐的统计,只统计播放
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY).setSn(mdl.getName()));
                } else if (PlayerController.isCurrent(mdl) && mdl.getPlayState() != 2 && mdl.getPlayState() != 1) {
                    playRingtone(mdl);
                    // 记录点击音乐的统计,只统计播放
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY).setSn(mdl.getName()));
                } else if (PlayerController.isCurrent(mdl) && (mdl.getPlayState() == 2 || mdl.getPlayState() == 1)) {
                    resetStates();
                    PlayerController.stop();
                    mdl.setPlayState(6); // 改变状态为默认
                    notifyDataSetChanged();
                }
            } else if (id == R.id.btn_toggle_menu) {// menu按钮点击
                // The toggle button passes the row index saved at bind time. The second argument
                // is passed to toggleQuickMenu as its lineHeight.
                toggleQuickMenu(pos, R.id.line_second_ll);
            } else if (id == R.id.rb_rbt_ll) {
                // The offline check runs first, so an offline user sees the dialog even when
                // keepRemote is false or no listener is set.
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(activity);
                } else if (keepRemote && rbtListener != null) {
                    rbtListener.onRbtClick(mdl);
                }
            } else if (id == R.id.rb_call_ll) {
                messageHandler.sendEmptyMessage(12547);
                // Each set-as button passes exactly one true flag, in the order call, SMS, alarm,
                // and then sends its own trace event.
                updateRingtoneFlags(mdl, true, false, false);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_CALL).setSn(mdl.getName()));
            } else if (id == R.id.rb_sms_ll) {
                messageHandler.sendEmptyMessage(12547);
                updateRingtoneFlags(mdl, false, true, false);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_SMS).setSn(mdl.getName()));
            } else if (id == R.id.rb_alarm_ll) {
                messageHandler.sendEmptyMessage(12547);
                updateRingtoneFlags(mdl, false, false, true);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_ALARM).setSn(mdl.getName()));
            } else if (id == R.id.rb_delete_ll) {
                // If the ringtone about to be deleted is playing (state 1 or 2), playback is
                // stopped before the dialog opens, so deleting its file does not affect the
                // running player.
                if (PlayerController.isCurrent(mdl)) {// 删除的时候，如果删除的这首歌，正在播放，就停止播放
                    if (mdl.getPlayState() == 2 || mdl.getPlayState() == 1) {
                        resetStates();
                        PlayerController.stop();
                        mdl.setPlayState(6); // 改变状态为默认
                        notifyDataSetChanged();
                    }
                }
                final ConfirmDialog dialog = new ConfirmDialog(activity, 2);
                // The dialog says so when the ringtone is a current call, SMS or alarm tone.
                // Otherwise it names the ringtone.
                if (isRingtoneInUse(mdl)) {
                    dialog.setMessage("删除当前正在使用的铃声，会导致系统铃音无效");
                } else {
                    dialog.setMessage("删除铃声：" + mdl.getName());
                }
                dialog.setOnConfirmListener(new ConfirmDialog.DialogClickListener() {
                    public void onClick(View v) {
                        // Nothing is deleted until the user confirms. The position and model from
                        // this click are captured for use at that time.
                        deleteRingtone(pos, mdl, Ringtone.SAVE_AS_KGM);
                    }
                });
                dialog.show();

            }
        }
    };
}
