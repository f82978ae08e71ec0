/*
 * Binds color ringtone rows and handles every click in them through one shared listener.
 * bindViewHolder stores each row's position on the model and the model in widget tags, and the
 * listener reads them back and picks an action by view id: preview play or pause through
 * PlayerController, opening the order screen, reporting use to an OnUseListener, or opening a
 * topic fragment. Play state lives on the models, so playRingtone clears every row's state before
 * marking one, and the row icons follow through the inherited updateStatusIcons. The constructor
 * casts the context to Activity, and fragment and messageHandler must be set before rows are bound
 * or clicked.
 */
package com.zaltatro.ringtone.adapter;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.android.app.login.LoginManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.activity.OrderRbtRingtoneActivity;
import com.zaltatro.ringtone.app.RingtoneAppHelper;
import com.zaltatro.ringtone.fragment.KGTopicFragment;
import com.zaltatro.ringtone.model.ColorRingtone;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.protocol.PlayCountThread;
import com.zaltatro.ringtone.statistics.OperationEvent;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RbtOrderHelper;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;

/**
 * @desc: 彩铃adapter
 */
public class ColorRingtoneAdapter extends BaseRingtoneAdapter<ColorRingtone, ViewHolder> {
    private int selectedPosition;
    private Activity activity;
    private OnUseListener useListener;

    public ColorRingtoneAdapter(Context context) {
        super(context, R.layout.color_ring_adapter_item);
        // The context must be an Activity; it is used for toasts, dialogs, prefs and starting the
        // order screen.
        this.activity = (Activity) context;
        resetSelection();
    }

    private void resetSelection() {
        selectedPosition = -1;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUseListener(OnUseListener useListener) {
        this.useListener = useListener;
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        // Called only for data rows, since getView sends type 0 to the loading view; items.get
        // would throw for the trailing row's position.
        int layoutId = itemTypeProvider != null ? itemTypeProvider.getLayoutId(position, items.get(position)) : layoutResId;
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, ColorRingtone ringtone, int position) {
        // Stored on the model so the click listener can pass it to playRingtone and OnUseListener
        // without searching the list.
        ringtone.setPosition(position);
        holder.setText(R.id.ringtone_title, ringtone.getName());
        holder.setText(R.id.ringtone_time, "48秒");
        // The index is one-based: position 0 shows 1.
        holder.setText(R.id.rbt_number_index_text, String.valueOf(position + 1));
        // The literal string "null" counts as empty, so such memos also get the fallback text.
        if (!TextUtils.isEmpty(ringtone.getMemo()) && !TextUtils.equals(ringtone.getMemo(), "null")) {
            holder.setText(R.id.ringtone_memo, ringtone.getMemo());
        } else {
            holder.setText(R.id.ringtone_memo, "网友上传");
        }
        // Color status 1 shows either the using label, when this id is the one stored as in use,
        // or the use button; any other status shows only the subscribe button.
        if (ringtone.getColorStatus() == 1) {
            if (RingtonePrefs.getUsingRingtoneId(activity).equals(ringtone.getId())) {
                holder.setVisible(R.id.color_ring_using_text, true);
                holder.setVisible(R.id.color_ring_btn_use, false);
                holder.setVisible(R.id.color_ring_btn_sub, false);
            } else {
                holder.setVisible(R.id.color_ring_using_text, false);
                holder.setVisible(R.id.color_ring_btn_use, true);
                holder.setVisible(R.id.color_ring_btn_sub, false);
            }
        } else {
            holder.setVisible(R.id.color_ring_using_text, false);
            holder.setVisible(R.id.color_ring_btn_use, false);
            holder.setVisible(R.id.color_ring_btn_sub, true);
        }

        holder.setTag(R.id.img_rongtone, ringtone);
        // Every bound model must be an ImageRingtone for these casts. Glide is tied to fragment's
        // lifecycle and shows the default singer image when loading fails; without a topic a fixed
        // image is shown. Both branches keep the image clickable.
        if (((ImageRingtone) ringtone).getTopic() != null) {
            holder.setOnClickListener(R.id.img_rongtone, clickListener);
            com.bumptech.glide.Glide.with(fragment).load(((ImageRingtone) ringtone).getTopic().getImageUrl()).error(R.drawable.ring_default_singer).into((ImageView) holder.getView(R.id.img_rongtone));
        } else {
            ((ImageView) holder.getView(R.id.img_rongtone)).setImageResource(R.drawable.ring_other_singer);
            holder.setOnClickListener(R.id.img_rongtone, clickListener);
        }
        // The index text is passed as indexView, so idle rows show their number in place of the
        // normal icon.
        updateStatusIcons(ringtone, (ImageView) holder.getView(R.id.img_player_loading), (ImageView) holder.getView(R.id.img_player_playing),
                (ImageView) holder.getView(R.id.img_player_normal), null, (TextView) holder.getView(R.id.rbt_number_index_text));
        updateTagImage(ringtone, (ImageView) holder.getView(R.id.img_song_state_tag));
        // Each clickable view gets the same listener and the ringtone as its tag, which
        // handleClick casts back.
        holder.setOnClickListener(R.id.line_first_ll, clickListener);
        holder.setTag(R.id.line_first_ll, ringtone);
        holder.setOnClickListener(R.id.color_ring_btn_use, clickListener);
        holder.setTag(R.id.color_ring_btn_use, ringtone);
        holder.setOnClickListener(R.id.color_ring_btn_sub, clickListener);
        holder.setTag(R.id.color_ring_btn_sub, ringtone);
        holder.setTag(R.id.img_player_normal, ringtone);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Errors from data collection are swallowed so that the click is still handled.
                DataCollector.getForeCollector().onClick(v);
            }catch (Throwable ignore){ }
            handleClick(v);
        }

        void handleClick(View v) {
            // The tag set in bindViewHolder supplies the model, and its stored position becomes
            // index.
            ImageRingtone data = (ImageRingtone) v.getTag();
            int i = v.getId();
            ClickStats.record(v.getId());
            Integer index = ((ImageRingtone) data).getPosition();
            if (i == R.id.line_first_ll) {
                // A row click sends message 12546 before any playback decision.
                messageHandler.sendEmptyMessage(12546);
                // A ringtone the player is not on is started, unless isUnplayable blocks it after
                // showing its own notice.
                if (!PlayerController.isCurrent(data)) {
                    if (!isUnplayable(data)) {
                        // Offline, a preview plays only if a downloaded file exists for its url
                        // and its download info has state 1; otherwise the player stops, every row
                        // is reset, this one gets state 5, and a toast is shown.
                        if (!ToastUtils.isNetworkAvailable(activity)) {
                            KGFile file = DownloadFacade.getFileByKey(data.getUrl());
                            KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(data.getUrl());
                            // 无网络时只能播放本地已下载完成的文件
                            if (file == null || !FileUtils.isFileExists(file.getFilePath())
                                    || info == null || info.getState() != 1) {
                                PlayerController.stop();
                                resetPlayingStates();
                                data.setPlayState(5);
                                notifyDataSetChanged();
                                ToastUtils.show(activity, "未找到可用的网络连接", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        playRingtone(data, index);
                    }
                } else {
                    // For the current ringtone, states other than 2 and 1 replay it, while states
                    // 2 and 1 pause it and set state 6.
                    if (PlayerController.isCurrent(data) && data.getPlayState() != 2 && data.getPlayState() != 1) {
                        if (!isUnplayable(data)) {
                            playRingtone(data, index);
                        }
                    } else if (PlayerController.isCurrent(data)) {
                        if (data.getPlayState() == 2 || data.getPlayState() == 1) {
                            resetPlayingStates();
                            PlayerController.pause();
                            data.setPlayState(6);
                            notifyDataSetChanged();
                        }
                    }
                }
            } else if (i == R.id.color_ring_btn_sub) {
                // Stops a preview of this ringtone before leaving for the order screen, setting
                // state 6 so its icon changes back.
                if (PlayerController.isCurrent(data)) {
                    if (data.getPlayState() == 2 || data.getPlayState() == 1) {
                        PlayerController.stop();
                        data.setPlayState(6);
                        notifyDataSetChanged();
                    }
                }
                // RbtOrderHelper may deal with the order itself; only when it returns false is the
                // order activity opened, with from set to 1 and the model as an extra.
                if (!RbtOrderHelper.interceptOrder(activity, fragment ,data.getId())) {
                    Intent intent = new Intent(activity, OrderRbtRingtoneActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("ColorRingtoneBean", (java.io.Serializable) data);
                    activity.startActivity(intent);
                    notifyDataSetChanged();
                }
            } else if (i == R.id.color_ring_btn_use) {
                if (useListener != null) {
                    // Passes the position stored by bindViewHolder.
                    useListener.onUse(index);
                }
            } else if (i == R.id.img_rongtone) {
                // Without a topic, the memo is sent as the name with an empty banner url; with
                // one, the topic's name and banner url, falling back to the cover url when the
                // banner is empty or the string "null".
                String topicId = data.getMemo();
                String bannerUrl = "";
                if (data.getTopic() != null) {
                    topicId = data.getTopic().getName();
                    bannerUrl = data.getTopic().getBannerUrl();
                    if (TextUtils.isEmpty(bannerUrl) || bannerUrl.equals("null")) {
                        bannerUrl = data.getTopic().getCoverUrl();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", topicId);
                bundle.putString("bannerUrl", bannerUrl);
                // Nothing opens if no fragment was set.
                if (fragment != null) {
                    fragment.startFragment(KGTopicFragment.class, bundle);
                }
            }
        }
    };

    private void playRingtone(Ringtone data, Integer index) {
        // Only one row keeps a play state: all are cleared before this one is marked.
        resetPlayingStates();
        // An operation event is tracked for each of the three carrier types checked here; any
        // other carrier type tracks nothing.
        if (CarrierUtils.getCarrierType(activity).equals("unc")) {
            BackgroundServiceUtil.trackTask(new OperationEvent(activity, 2, 2));
            if (DebugLog.isDebug)
                DebugLog.d("dev_colorringtone", "试听炫铃");
        } else if (CarrierUtils.getCarrierType(activity).equals("cmm")) {
            BackgroundServiceUtil.trackTask(new OperationEvent(activity, 2, 1));
            if (DebugLog.isDebug)
                DebugLog.d("dev_colorringtone", "试听彩铃");
        }else if (CarrierUtils.getCarrierType(activity).equals("ctm")) {
            BackgroundServiceUtil.trackTask(new OperationEvent(activity, 2, 3));
            if (DebugLog.isDebug)
                DebugLog.d("dev_colorringtone", "试听彩铃");
        }
        // Playback starts on the TaskExecutor, while state 2 is set on this thread at once so the
        // spinner shows before the player responds.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlayerController.play(data);
            }
        });
        data.setPlayState(2);
        notifyDataSetChanged();
        // A play count report is started on its own thread for each preview.
        new PlayCountThread(data.getId(), data.getExtraInfo(), activity).start();
    }

    public void resetPlayingStates() {
        // Does not refresh; each caller notifies afterwards.
        for (Ringtone ringtone : getItems()) {
            ringtone.setPlayState(0);
        }
    }

    /**
     * 返回 true 表示不能试听（已给出提示），false 表示可以试听
     */
    private boolean isUnplayable(Ringtone data) {
        // Starts as blocked, and only a non-empty url other than "null" clears it. An unavailable
        // ringtone while logged out shows the offline dialog and stays blocked. A missing url sets
        // state 6 and shows a toast for unc or cmm only, so on ctm it is blocked with no message.
        boolean ret = true;
        boolean justcheck = true;
        if (!RingtoneAppHelper.isAvailable(data)) {
            justcheck = false;
        }
        if (!justcheck && !LoginManager.isOnline()) {
            DisplayUtils.showOfflineDialog(activity);
        } else {
            if (!TextUtils.isEmpty(data.getUrl()) && !data.getUrl().equals("null")) {
                ret = false;
            } else {
                // 没有试听地址，提示铃声已下架
                data.setPlayState(6);
                notifyDataSetChanged();
                if (CarrierUtils.getCarrierType(activity).equals("unc")) {
                    ToastUtils.show(activity, "该彩铃已下架", Toast.LENGTH_SHORT);
                } else if (CarrierUtils.getCarrierType(activity).equals("cmm")) {
                    ToastUtils.show(activity, "该彩铃已下架", Toast.LENGTH_SHORT);
                }
            }
        }
        return ret;
    }

    private void updateTagImage(Ringtone data, ImageView tag_img) {
        // Type 0 hides the tag and types 1 and 2 pick their drawables; other values leave the view
        // as it was.
        if (data.getTagType() == 0) {
            tag_img.setVisibility(View.GONE);
        } else if (data.getTagType() == 1) {
            tag_img.setVisibility(View.VISIBLE);
            tag_img.setImageResource(R.drawable.ring_adapter_item_hottest);
        } else if (data.getTagType() == 2) {
            tag_img.setVisibility(View.VISIBLE);
            tag_img.setImageResource(R.drawable.ring_adapter_item_latest);
        }
    }

    /**
     * Receives the row position stored on the model by bindViewHolder.
     */
    public interface OnUseListener {
        void onUse(int position);
    }
}
