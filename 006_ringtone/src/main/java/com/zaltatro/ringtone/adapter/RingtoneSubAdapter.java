/*
 * Binds ImageRingtone rows into a ringtone list and handles every tap on them through one shared
 * click listener. Binding fills in the title and memo (with keyword highlighting), play count,
 * duration, index, singer image, ringback button state and playback icons. It also stores the row
 * index on the model and tags each clickable view with it. The listener reads that tag back and,
 * by view id, plays or pauses, toggles the quick menu, sets call/SMS/alarm flags, orders a
 * ringback tone, queues a download or opens a topic page. selectedPosition and menuShowing decide
 * which row shows its expanded second line, and each model's play state drives its icons.
 */
package com.zaltatro.ringtone.adapter;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.activity.OrderRbtRingtoneActivity;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.download.DownloadManager;
import com.zaltatro.ringtone.fragment.KGTopicFragment;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.model.RingtoneStatus;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.protocol.PlayCountThread;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.QuickMenuAnimator;
import com.zaltatro.ringtone.util.RbtOrderHelper;
import com.zaltatro.ringtone.util.RingtoneHelper;
import com.zaltatro.ringtone.util.TimeFormatter;
import com.zaltatro.ringtone.util.ToastUtils;

import java.io.File;

/**
 * 铃声列表适配器
 */
public class RingtoneSubAdapter extends BaseRingtoneAdapter<ImageRingtone, ViewHolder> {

    /**
     * Cast from the constructor's context, so building the adapter with a non-Activity context
     * throws ClassCastException.
     */
    private Activity activity;
    private OnRingtoneSelectedListener selectedListener;
    /**
     * Sent as the "ctid" extra when the order screen opens; nothing in this class changes it from
     * -1.
     */
    private int ctid = -1;
    private String keyword;
    /**
     * Paired with selectedPosition: the quick menu is open on row selectedPosition only while this
     * is true.
     */
    private boolean menuShowing = false;
    /**
     * Keeps the last toggled row even after its menu closes, so a second tap on that row closes
     * rather than reopens.
     */
    private int selectedPosition = -1;
    /**
     * Handed to QuickMenuAnimator.animate, so it must be set before toggleQuickMenu runs.
     */
    private ListView listView;
    private boolean showSinger = true;

    /**
     * The layout id goes to the base class and is used when no itemTypeProvider is set.
     */
    public RingtoneSubAdapter(Context context) {
        super(context, R.layout.ringtone_sub_adapter_item);
        this.activity = (Activity) context;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowSinger(boolean showSinger) {
        this.showSinger = showSinger;
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        if (itemTypeProvider != null) {
            int type = itemTypeProvider.getItemType(position, items.get(position));
            return ViewHolder.get(context, convertView, parent, type, position);
        } else {
            return ViewHolder.get(context, convertView, parent, layoutResId, position);
        }
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, ImageRingtone model, int position) {
        // The click listener only gets the model from the view tag, so it reads the row index from
        // here; rebinding a recycled row keeps this in step.
        model.setPosition(position);

        // 歌名
        if (TextUtils.isEmpty(keyword)) {
            holder.setText(R.id.ringtone_title, model.getName());
        } else {
            // The skin widget color is passed to highlightKeyword as the decimal string of its int
            // value.
            String color = String.valueOf(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            holder.setText(R.id.ringtone_title, ToastUtils.highlightKeyword(model.getName(), color, keyword));
        }

        // 播放次数
        holder.setText(R.id.ringtone_times, TimeFormatter.format(model.getPlayCount()));
        // 铃声时长
        holder.setText(R.id.ringtone_time, model.getDuration() + "秒");
        // 序号
        holder.setText(R.id.rbt_number_index_text, String.valueOf(position + 1));

        // 备注
        if (TextUtils.isEmpty(model.getMemo()) || TextUtils.equals(model.getMemo(), "null")) {
            holder.setText(R.id.ringtone_memo, "网友上传");
        } else {
            if (TextUtils.isEmpty(keyword)) {
                holder.setText(R.id.ringtone_memo, model.getMemo());
            } else {
                String color = String.valueOf(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
                holder.setText(R.id.ringtone_memo, ToastUtils.highlightKeyword(model.getMemo(), color, keyword));
            }
        }

        // 歌手头像
        if (showSinger) {
            holder.getView(R.id.singer_img_url_ll).setVisibility(View.VISIBLE);
            // Every clickable view is tagged with the model, because the shared listener reads
            // view.getTag() and casts it to ImageRingtone.
            holder.setTag(R.id.img_rongtone, model);
            if (model.getTopic() != null) {
                holder.setOnClickListener(R.id.img_rongtone, itemClickListener);
                // Loads the topic image through the base class's fragment, and shows the default
                // singer drawable if the load fails.
                Glide.with(fragment)
                        .load(model.getTopic().getImageUrl())
                        .error(R.drawable.ring_default_singer)
                        .into((ImageView) holder.getView(R.id.img_rongtone));
            } else {
                ((ImageView) holder.getView(R.id.img_rongtone)).setImageResource(R.drawable.ring_other_singer);
                holder.setOnClickListener(R.id.img_rongtone, itemClickListener);
            }
        } else {
            holder.getView(R.id.singer_img_url_ll).setVisibility(View.GONE);
        }

        // 点击事件
        holder.setOnClickListener(R.id.line_first_ll, itemClickListener);
        holder.setTag(R.id.line_first_ll, model);

        holder.setOnClickListener(R.id.rb_rbt_ll, itemClickListener);
        holder.setTag(R.id.rb_rbt_ll, model);

        holder.setOnClickListener(R.id.rb_call_ll, itemClickListener);
        holder.setTag(R.id.rb_call_ll, model);

        holder.setOnClickListener(R.id.rb_sms_ll, itemClickListener);
        holder.setTag(R.id.rb_sms_ll, model);

        holder.setOnClickListener(R.id.rb_alarm_ll, itemClickListener);
        holder.setTag(R.id.rb_alarm_ll, model);

        holder.setOnClickListener(R.id.rb_more_ll, itemClickListener);
        holder.setTag(R.id.rb_more_ll, model);

        holder.setOnClickListener(R.id.btn_toggle_menu, itemClickListener);
        holder.setTag(R.id.btn_toggle_menu, model);

        // 更新彩铃按钮状态
        updateRbtState(model, 
                (ImageView) holder.getView(R.id.img_song_state_tag),
                (TextView) holder.getView(R.id.rb_rbt_ll));

        // 更新播放状态
        updateStatusIcons(model,
                (ImageView) holder.getView(R.id.img_player_loading),
                (ImageView) holder.getView(R.id.img_player_playing),
                (ImageView) holder.getView(R.id.img_player_normal),
                (LinearLayout) holder.getView(R.id.line_second_ll),
                (TextView) holder.getView(R.id.rbt_number_index_text));

        // 检查快捷菜单是否显示
        if (selectedPosition == position && menuShowing) {
            holder.setVisible(R.id.view_first_line_below, false);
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
     * A single instance serves all rows; the view id picks the action and the view tag supplies
     * the model.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any error from data collection is swallowed so the click is always handled.
            try {
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable ignored) {
            }
            handleItemClick(view);
        }

        public void handleItemClick(View view) {
            ImageRingtone model = (ImageRingtone) view.getTag();
            int id = view.getId();
            ClickStats.record(id);
            // This is the index bindViewHolder stored on the model.
            Integer position = model.getPosition();

            if (id == R.id.line_first_ll) {
                // Sends message code 12546 on every row tap, before the play/pause decision.
                messageHandler.sendEmptyMessage(12546);

                // Not the current track: play it unless isOffShelf says no. Current track in state
                // 1 or 2: pause and mark it 6. Current track in any other state: play it again.
                if (!PlayerController.isCurrent(model)) {
                    if (!isOffShelf(model)) {
                        // 无网络时仅允许播放已完整下载的本地文件
                        boolean canPlay = true;
                        if (!ToastUtils.isNetworkAvailable(activity)) {
                            KGFile attr = DownloadFacade.getFileByKey(model.getHash());
                            KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(model.getHash());
                            if (attr == null || !FileUtils.isValidFile(attr.getFilePath()) || info == null
                                    || info.getDownloadState() != 1) {
                                canPlay = false;
                            }
                        }
                        if (canPlay) {
                            startDownloadAndPlay(model, position);
                            BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY)
                                    .setSn(model.getName()));
                        } else {
                            // The player stops and every row resets to 0 before this model is
                            // marked 5, so only it shows that state.
                            PlayerController.stop();
                            resetRingtoneStates();
                            model.setPlayState(5);
                            notifyDataSetChanged();
                            ToastUtils.show(activity, "未找到可用的网络连接", 0);
                        }
                    }
                } else {
                    // The isCurrent checks here repeat the outer branch, so only the play-state
                    // values decide between replaying and pausing.
                    if (PlayerController.isCurrent(model) && model.getPlayState() != 2
                            && model.getPlayState() != 1) {
                        if (!isOffShelf(model)) {
                            startDownloadAndPlay(model, position);
                            BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY)
                                    .setSn(model.getName()));
                        }
                    } else if (PlayerController.isCurrent(model)
                            && (model.getPlayState() == 2 || model.getPlayState() == 1)) {
                        // Resetting all rows first leaves this row as the only one marked paused
                        // (6).
                        resetRingtoneStates();
                        PlayerController.pause();
                        model.setPlayState(6);
                        notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.btn_toggle_menu) {
                toggleQuickMenu(position, R.id.line_second_ll);
            } else if (id == R.id.rb_rbt_ll) {
                // With no network this opens network settings. In selection mode (listener set), a
                // local file is handed to the listener, and a missing one is sent to download
                // instead. Without a listener, the order screen opens unless RbtOrderHelper
                // intercepts.
                if (!DisplayUtils.isNetworkAvailable()) {
                    DisplayUtils.openNetworkSettings(activity);
                } else if (selectedListener != null) {
                    if (isLocallyAvailable(model)) {
                        selectedListener.onRingtoneSelected(model);
                    } else {
                        messageHandler.sendEmptyMessage(12550);
                        downloadWithActivity(model, activity);
                        RingtoneHelper.refresh(activity);
                    }
                } else {
                    if (!RbtOrderHelper.interceptOrder(activity, fragment, model.getId())) {
                        Intent intent = new Intent(activity, OrderRbtRingtoneActivity.class);
                        // Passed as Serializable, so the order screen receives the model through
                        // the intent extras.
                        intent.putExtra("ColorRingtoneBean", (java.io.Serializable) model);
                        intent.putExtra("ctid", ctid);
                        activity.startActivity(intent);
                    }
                }
            } else if (id == R.id.rb_call_ll) {
                // The three booleans passed to updateRingtoneFlags select call, SMS or alarm
                // respectively.
                if (!isRingtoneBlockedForCall(model)) {
                    updateRingtoneFlags(model, true, false, false);
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_CALL)
                            .setSn(model.getName()));
                }
            } else if (id == R.id.rb_sms_ll) {
                if (!isRingtoneBlockedForSms(model)) {
                    updateRingtoneFlags(model, false, true, false);
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_SMS)
                            .setSn(model.getName()));
                }
            } else if (id == R.id.rb_alarm_ll) {
                // The alarm button uses the SMS check, whose logic is the same as the call check.
                if (!isRingtoneBlockedForSms(model)) {
                    updateRingtoneFlags(model, false, false, true);
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_ALARM)
                            .setSn(model.getName()));
                }
            } else if (id == R.id.rb_more_ll) {
                // The tap is tracked before any check, so it is recorded even when no download is
                // queued.
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RINGTONE_MORE));
                // Downloading needs either a local copy or a network. isRingtoneAvailable shows
                // its own toast when the ringtone already exists, so only a true result queues it.
                if (isLocallyAvailable(model) || DisplayUtils.isNetworkAvailable()) {
                    if (isRingtoneAvailable(model)) {
                        messageHandler.sendEmptyMessage(12550);
                        queueDownload(model);
                        ToastUtils.show(activity, "已成功加入【已下载】", 0);
                    }
                } else {
                    DisplayUtils.openNetworkSettings(activity);
                }
            } else if (id == R.id.img_rongtone) {
                // With no topic, the page opens with the memo as its name and an empty banner URL.
                // With a topic, it uses the topic name and falls back to the cover URL when the
                // banner is empty or "null".
                String memo = model.getMemo();
                String bannerUrl = "";
                if (model.getTopic() != null) {
                    memo = model.getTopic().getName();
                    bannerUrl = model.getTopic().getBannerUrl();
                    if (TextUtils.isEmpty(bannerUrl) || bannerUrl.equals("null")) {
                        bannerUrl = model.getTopic().getCoverUrl();
                    }
                }
                Bundle data = new Bundle();
                data.putString("name", memo);
                data.putString("bannerUrl", bannerUrl);
                // With no fragment, the tap does nothing.
                if (fragment != null) {
                    fragment.startFragment(KGTopicFragment.class, data);
                }
            }
        }
    };

    /**
     * Returns false and sends 12547 when a local file or a network is available. Otherwise it
     * opens network settings and returns true, so the caller sets no flag.
     */
    private boolean isRingtoneBlockedForSms(Ringtone m) {
        if (isLocallyAvailable(m) || DisplayUtils.isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(12547);
            return false;
        }
        DisplayUtils.openNetworkSettings(activity);
        return true;
    }

    private boolean isRingtoneBlockedForCall(Ringtone m) {
        if (isLocallyAvailable(m) || DisplayUtils.isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(12547);
            return false;
        }
        DisplayUtils.openNetworkSettings(activity);
        return true;
    }

    /**
     * The UI is marked playing (2) right away, while PlayerController.play runs on the
     * TaskExecutor thread. All other rows are reset first so only this one shows as playing. Each
     * call also starts a PlayCountThread for this ringtone.
     */
    private void startDownloadAndPlay(Ringtone model, Integer position) {
        resetRingtoneStates();
        messageHandler.sendEmptyMessage(12545);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlayerController.play(model);
            }
        });
        model.setPlayState(2);
        notifyDataSetChanged();
        new PlayCountThread(model.getId(), model.getType(), activity).start();
    }

    // 返回 true 表示不可播放（未联网或已下架）
    private boolean isOffShelf(Ringtone model) {
        boolean flag = false;
        if (isLocallyAvailable(model) || DisplayUtils.isNetworkAvailable()) {
            if (TextUtils.isEmpty(model.getHash()) || model.getHash().equals("null")) {
                flag = true;
                model.setPlayState(6);
                notifyDataSetChanged();
                if (CarrierUtils.getCarrierType(activity).equals("unc")) {
                    ToastUtils.show(activity, "该彩铃已下架", 0);
                } else if (CarrierUtils.getCarrierType(activity).equals("cmm")) {
                    ToastUtils.show(activity, "该彩铃已下架", 0);
                }
            }
        } else {
            DisplayUtils.openNetworkSettings(activity);
            flag = true;
        }
        return flag;
    }

    /**
     * Sets play state 0 on every item without refreshing the list; callers call
     * notifyDataSetChanged themselves.
     */
    public void resetRingtoneStates() {
        for (Ringtone ringtone : getItems()) {
            ringtone.setPlayState(0);
        }
    }

    /**
     * 更新彩铃按钮状态及标签
     */
    public void updateRbtState(Ringtone model, ImageView ivHotTag, TextView rbButton) {
        // The button starts disabled and hidden, and only the branches below make it visible or
        // enabled.
        rbButton.setEnabled(false);
        rbButton.setVisibility(View.GONE);

        // 无卡：彩铃按钮置灰，仅显示热歌标签
        if (CarrierUtils.getCarrierType(activity).equals("nonecard")) {
            rbButton.setAlpha(0.3f);
            ivHotTag.setVisibility(View.GONE);
            updateHotTag(model, ivHotTag);
            return;
        }

        rbButton.setVisibility(View.VISIBLE);

        // 有彩铃时显示标签
        if (model.getType() == 1 || model.getType() == 2 || model.getType() == 3 
                || ((null != selectedListener) && (CarrierUtils.getCarrierType(activity).equals("unc")))) {
            ivHotTag.setVisibility(View.VISIBLE);
            ivHotTag.setImageResource(R.drawable.ring_adapter_item_rbt);
            rbButton.setAlpha(1.0f);
            rbButton.setEnabled(true);
        } else {
            // 无彩铃
            rbButton.setAlpha(0.3f);
            ivHotTag.setVisibility(View.GONE);
            updateHotTag(model, ivHotTag);
        }
    }

    /**
     * A hotTag of 0 hides the icon, 1 shows "hottest" and 2 shows "latest". Any other value leaves
     * the visibility the caller set, which both callers set to GONE first.
     */
    private void updateHotTag(Ringtone model, ImageView ivHotTag) {
        if (model.getHotTag() == 0) {
            ivHotTag.setVisibility(View.GONE);
        } else if (model.getHotTag() == 1) {
            ivHotTag.setVisibility(View.VISIBLE);
            ivHotTag.setImageResource(R.drawable.ring_adapter_item_hottest);
        } else if (model.getHotTag() == 2) {
            ivHotTag.setVisibility(View.VISIBLE);
            ivHotTag.setImageResource(R.drawable.ring_adapter_item_latest);
        }
    }

    /**
     * An out-of-range position does nothing. With row 3 open, tapping 3 closes it and animates
     * (-1, 3); tapping 5 opens 5 and animates (5, 3), closing 3.
     */
    public void toggleQuickMenu(int pos, int menuViewId) {
        if (pos < 0 || pos >= getItems().size()) {
            return;
        }
        int curShowingQuickMenuPos = -1;
        if (menuShowing) {
            curShowingQuickMenuPos = selectedPosition;
        }
        if (selectedPosition == pos) {
            menuShowing = !menuShowing;
        } else {
            menuShowing = true;
        }
        selectedPosition = pos;
        if (DebugLog.enabled) {
            DebugLog.log("hch-ringtone",
                    "curShowingQuickMenuPos = " + curShowingQuickMenuPos + " mAudioSelectedPos=" + selectedPosition
                            + " isMenuShowing=" + menuShowing);
        }
        QuickMenuAnimator.animate(menuShowing ? selectedPosition : -1, curShowingQuickMenuPos, listView, menuViewId);
        notifyDataSetChanged();
    }

    // 本地是否已有该铃声文件
    private boolean isLocallyAvailable(Ringtone model) {
        boolean exists = false;
        File file = null;
        Ringtone m = RingtoneDao.findRingtone(activity, model.getId());
        int downloadState = (m != null) ? m.getDownloadState() : 0;

        if (m != null && m.getFilePath() != null) {
            file = new File(m.getFilePath());
            if (file.exists()) {
                exists = true;
            }
        }

        if (!exists) {
            // A record marked downloaded (1) has its path checked again; an exception there, such
            // as a null path, gives false.
            if (downloadState == 1) {
                try {
                    file = new File(m.getFilePath());
                    if (file.exists()) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            RingtoneStatus status = DownloadManager.getStatus(model.getId());
            if (status != null && status.getStatus() == 1) {
                exists = false;
            } else {
                exists = false;
            }
        }
        return exists;
    }

    // 返回 true 表示可以加入下载，已存在时提示并返回 false
    public boolean isRingtoneAvailable(Ringtone model) {
        boolean flag = false;
        Ringtone m = RingtoneDao.findRingtone(activity, model.getId());
        int downloadState = (m != null) ? m.getDownloadState() : 0;

        if (m != null && m.getFilePath() != null && new File(m.getFilePath()).exists()) {
            ToastUtils.show(activity, "铃声已经存在【已下载】", 0);
        } else {
            try {
                // With state 1 and a null path, new File throws, and the catch returns true so the
                // download is allowed.
                if (downloadState == 1 && new File(m.getFilePath()).exists()) {
                    messageHandler.sendEmptyMessage(12551);
                    ToastUtils.show(activity, "铃声已经存在【已下载】", 0);
                    return flag;
                }
            } catch (Exception e) {
                return true;
            }
            RingtoneStatus status = DownloadManager.getStatus(model.getId());
            if (status == null || (status.getStatus() != 1 && status.getStatus() != 3)) {
                flag = true;
            } else {
                ToastUtils.show(activity, "铃声已经存在【已下载】", 0);
            }
        }
        return flag;
    }

    /**
     * When a listener is set, the ringback button hands over the model instead of opening the
     * order screen, and on "unc" it is enabled for any type.
     */
    public interface OnRingtoneSelectedListener {
        void onRingtoneSelected(Ringtone ringtone);
    }
}
