/*
 * Shows a history list of ringtone packs, where each pack holds a call, a notification and an
 * alarm ringtone, and handles every tap made on those rows. Row 0 is drawn as the set currently in
 * use, and every other row shows its saved date and a button that applies all three ringtones at
 * once. During binding, each clickable view is tagged with the Ringtone or PackRingtone it acts
 * on, and a single shared listener routes taps by view id to handlers that read that tag back.
 * Expansion, play state and delete marks are stored on the model objects, so handlers change the
 * models and then call notifyDataSetChanged to redraw.
 */
package com.zaltatro.ringtone.adapter;

import java.io.File;
import com.zaltatro.common.utils.TaskExecutor;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.protocol.ClickStats;
import com.zaltatro.ringtone.helper.DownloadThread;
import com.zaltatro.ringtone.util.RingtoneFiles;
import com.zaltatro.ringtone.util.ToastUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Row state is not kept in the views. Handlers change fields on the pack and ringtone models, and
 * because recycled rows are rebound from those models, every bind step must set both branches of
 * each visibility or checked state.
 */
public class PackRingtoneAdapter extends BaseRingtoneAdapter<PackRingtone, ViewHolder> {
    private Activity activity;
    //编辑模式:多选删除
    private boolean editMode = false;
    /**
     * Open or closed flag per category for the row remembered in the matching selected id; it is
     * flipped only when the same row's toggle is tapped again.
     */
    private boolean callSelected, smsSelected, alarmSelected;
    /**
     * Row position whose menu was last opened in each category, or -1 for none. Opening a menu on
     * a new row clears the other two ids, so at most one category holds a row at a time.
     */
    private int selectedCallId = -1, selectedSmsId = -1, selectedAlarmId = -1;

    /**
     * The context must be an Activity, because bindActivity casts it and the handlers use it for
     * toasts, tracing, ringtone setting and database deletes.
     */
    public PackRingtoneAdapter(Context context, List<PackRingtone> ringtones) {
        super(context, R.layout.ring_adapter_history_one_key_set, ringtones);

        bindActivity(context);
    }

    private void bindActivity(Context context) {
        // A context that is not an Activity throws ClassCastException here, during construction.
        this.activity = (Activity) context;
    }

    @Override
    protected ViewHolder createViewHolder(int viewType, View convertView, ViewGroup parent) {
        if (itemTypeProvider != null) {//实现了不同的布局,那就进行对应的布局填充
            // When a provider is set, the layout is chosen per view type, and viewType doubles as
            // the index used to fetch the item handed to the provider.
            return ViewHolder.get(context, convertView, parent, itemTypeProvider.getLayoutId(viewType, items.get(viewType)), viewType);
        } else {
            return ViewHolder.get(context, convertView, parent, layoutResId, viewType);
        }
    }

    /**
     * Steps run in this order so that bindDeleteCheckbox, which comes last, can override the
     * one-key button visibility that bindRingtoneInfo set for non-current rows.
     */
    @Override
    protected void bindViewHolder(ViewHolder holder, PackRingtone item, int viewType) {
        //点击监听
        bindClickListeners(holder, item);
        //绑定 铃声相关的信息：名称、颜色、显示状态等
        bindRingtoneInfo(holder, item, viewType);
        //绑定 播放相关的view
        bindPlayerViews(holder, item);
        //分割线
        bindDividers(holder, item, viewType);
        //删除的状态
        bindDeleteCheckbox(holder, item, viewType);
    }

    /**
     * Every clickable view in a line is tagged with that line's Ringtone, so a handler reached
     * from any of the line's buttons works on the right ringtone via view.getTag(). The one-key
     * button is tagged with the whole pack instead.
     */
    private void bindClickListeners(final ViewHolder holder, PackRingtone item) {
        final Ringtone callRingtone = item.getCallRingtone();
        final Ringtone smsRingtone = item.getSmsRingtone();
        final Ringtone alarmRingtone = item.getAlarmRingtone();

        //一键设置
        holder.setTag(R.id.btn_one_key_set, item);//view.setTag(obj);
        holder.setOnClickListener(R.id.btn_one_key_set, itemClickListener);
        //整项的点击
        holder.setOnClickListener(R.id.setting_ringtone_layout, itemClickListener);

        //来电
        holder.setOnClickListener(R.id.ringtone_call_line_first_ll, itemClickListener);
        // Each line has its own call, notification and alarm buttons, so any of the three
        // ringtones can be applied to any of the three roles.
        holder.setOnClickListener(R.id.ringtone_call_rb_call_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_call_rb_sms_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_call_rb_alarm_ll, itemClickListener);
        holder.setOnClickListener(R.id.btn_toggle_menu_call, itemClickListener);
        holder.setTag(R.id.btn_toggle_menu_call, callRingtone);
        holder.setTag(R.id.ringtone_call_line_first_ll, callRingtone);
        holder.setTag(R.id.ringtone_call_img_call_tag, callRingtone);
        holder.setTag(R.id.ringtone_call_title, callRingtone);
        holder.setTag(R.id.ringtone_call_rb_call_ll, callRingtone);
        holder.setTag(R.id.ringtone_call_rb_sms_ll, callRingtone);
        holder.setTag(R.id.ringtone_call_rb_alarm_ll, callRingtone);


        //消息
        holder.setOnClickListener(R.id.ringtone_sms_line_first_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_sms_rb_call_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_sms_rb_sms_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_sms_rb_alarm_ll, itemClickListener);
        holder.setOnClickListener(R.id.btn_toggle_menu_sms, itemClickListener);
        holder.setTag(R.id.btn_toggle_menu_sms, smsRingtone);
        holder.setTag(R.id.ringtone_sms_line_first_ll, smsRingtone);
        holder.setTag(R.id.ringtone_sms_img_sms_tag, smsRingtone);
        holder.setTag(R.id.ringtone_sms_title, smsRingtone);
        holder.setTag(R.id.ringtone_sms_rb_call_ll, smsRingtone);
        holder.setTag(R.id.ringtone_sms_rb_sms_ll, smsRingtone);
        holder.setTag(R.id.ringtone_sms_rb_alarm_ll, smsRingtone);

        //闹钟
        holder.setOnClickListener(R.id.ringtone_alarm_line_first_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_alarm_rb_call_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_alarm_rb_sms_ll, itemClickListener);
        holder.setOnClickListener(R.id.ringtone_alarm_rb_alarm_ll, itemClickListener);
        holder.setOnClickListener(R.id.btn_toggle_menu_alarm, itemClickListener);
        holder.setTag(R.id.btn_toggle_menu_alarm, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_line_first_ll, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_img_alarm_tag, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_title, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_rb_call_ll, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_rb_sms_ll, alarmRingtone);
        holder.setTag(R.id.ringtone_alarm_rb_alarm_ll, alarmRingtone);
    }


    private void bindRingtoneInfo(ViewHolder holder, PackRingtone item, int viewType) {
        final Ringtone callRingtone = item.getCallRingtone();
        final Ringtone smsRingtone = item.getSmsRingtone();
        final Ringtone alarmRingtone = item.getAlarmRingtone();

        // Writes the row into each ringtone so the toggle handlers can compare it with the
        // remembered selected ids.
        callRingtone.setPosition(viewType);
        smsRingtone.setPosition(viewType);
        alarmRingtone.setPosition(viewType);

        // A title is drawn in the primary text color only when its file path is non-null and the
        // file exists on disk; otherwise the secondary color marks it as unusable.
        if (callRingtone.getFilePath() != null && new File(callRingtone.getFilePath()).exists()) {
            holder.setTextColor(R.id.ringtone_call_title, SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        } else {
            holder.setTextColor(R.id.ringtone_call_title, SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }

        if (smsRingtone.getFilePath() != null && new File(smsRingtone.getFilePath()).exists()) {
            holder.setTextColor(R.id.ringtone_sms_title, SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        } else {
            holder.setTextColor(R.id.ringtone_sms_title, SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
        if (alarmRingtone.getFilePath() != null && new File(alarmRingtone.getFilePath()).exists()) {
            holder.setTextColor(R.id.ringtone_alarm_title, SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        } else {
            holder.setTextColor(R.id.ringtone_alarm_title, SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }

        //将当前正在使用的标记起来
        if (viewType == 0) {
            holder.setSelected(R.id.ringtone_call_img_call_tag, true);
            holder.setSelected(R.id.ringtone_sms_img_sms_tag, true);
            holder.setSelected(R.id.ringtone_alarm_img_alarm_tag, true);

        } else {
            holder.setSelected(R.id.ringtone_call_img_call_tag, false);
            holder.setSelected(R.id.ringtone_sms_img_sms_tag, false);
            holder.setSelected(R.id.ringtone_alarm_img_alarm_tag, false);
        }

        long timeSet = item.getTime();
        Date date = new Date(timeSet);
        // Formats the pack's saved time as a date only, for example 2024-03-05. It is shown only
        // on non-current rows.
        String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);

        if (viewType == 0) {
            //是当前正在用的铃音
            holder.setVisible(R.id.current_ringtone_layout, true);
            // Row 0 hides the settable layout, so its one-key button and date are never visible.
            holder.setVisible(R.id.setting_ringtone_layout, false);
        } else {
            //普通的可设置界面
            holder.setVisible(R.id.current_ringtone_layout, false);
            holder.setVisible(R.id.setting_ringtone_layout, true);
            //一键设置按钮，是否显示
            holder.setVisible(R.id.btn_one_key_set, true);
            holder.setText(R.id.pack_ringtone_title, strDate);
        }

        //铃声没有名称时显示为静音
        if (TextUtils.isEmpty(callRingtone.getName())) {
            // The placeholder name is written into the model itself, so later handlers such as
            // tracing and toasts read the placeholder rather than an empty name.
            callRingtone.setName("静音");
        }
        holder.setText(R.id.ringtone_call_title, callRingtone.getName());//来电的标题

        if (TextUtils.isEmpty(smsRingtone.getName())) {
            smsRingtone.setName("静音");
        }
        holder.setText(R.id.ringtone_sms_title, smsRingtone.getName());//短信的标题

        if (TextUtils.isEmpty(alarmRingtone.getName())) {
            alarmRingtone.setName("静音");
        }
        holder.setText(R.id.ringtone_alarm_title, alarmRingtone.getName());//闹钟的标题

    }

    /**
     * 绑定不同状态的view
     */
    private void bindPlayerViews(ViewHolder holder, PackRingtone item) {
        // For each of the three lines, passes its loading, playing and normal icons, its second
        // row and its tag view to updateStatusIcons together with that line's ringtone.
        updateStatusIcons(item.getCallRingtone(),
                (ImageView) holder.getView(R.id.ringtone_call_img_player_loading),
                (ImageView) holder.getView(R.id.img_call_player_playing),
                (ImageView) holder.getView(R.id.ringtone_call_img_player_normal),
                (LinearLayout) holder.getView(R.id.ringtone_call_line_second_ll),
                holder.getView(R.id.ringtone_call_img_call_tag));

        updateStatusIcons(item.getSmsRingtone(),
                (ImageView) holder.getView(R.id.ringtone_sms_img_player_loading),
                (ImageView) holder.getView(R.id.img_sms_player_playing),
                (ImageView) holder.getView(R.id.ringtone_sms_img_player_normal),
                (LinearLayout) holder.getView(R.id.ringtone_sms_line_second_ll),
                holder.getView(R.id.ringtone_sms_img_sms_tag));

        updateStatusIcons(item.getAlarmRingtone(),
                (ImageView) holder.getView(R.id.ringtone_alarm_img_player_loading),
                (ImageView) holder.getView(R.id.img_alarm_player_playing),
                (ImageView) holder.getView(R.id.ringtone_alarm_img_player_normal),
                (LinearLayout) holder.getView(R.id.ringtone_alarm_line_second_ll),
                holder.getView(R.id.ringtone_alarm_img_alarm_tag));
    }

    /**
     * 隐藏最后一条 和 显示分割线
     */
    private void bindDividers(ViewHolder holder, PackRingtone item, int viewType) {
        //整个套装铃音的最后一行的分割线，是否显示
        if (viewType == getCount() - 1) {
            // Only the last row of the whole list starts with its alarm divider visible, and the
            // alarm-expansion check below can still hide it.
            holder.setVisible(R.id.ringtone_alarm_divider, true);//最后一行显示分割线，其他不显示
        } else {
            holder.setVisible(R.id.ringtone_alarm_divider, false);
        }

        //来电铃音的第二行是否展示，展开后隐藏分割线
        if (item.getCallRingtone().isExpanded()) {
            holder.setVisible(R.id.ringtone_call_line_second_ll, true);
            // An expanded line shows its second row and hides its divider, so the two never appear
            // together.
            holder.setVisible(R.id.ringtone_call_divider, false);
        } else {
            holder.setVisible(R.id.ringtone_call_line_second_ll, false);
            holder.setVisible(R.id.ringtone_call_divider, true);
        }
        //消息铃音的第二行是否展示
        if (item.getSmsRingtone().isExpanded()) {
            holder.setVisible(R.id.ringtone_sms_line_second_ll, true);
            holder.setVisible(R.id.ringtone_sms_divider, false);
        } else {
            holder.setVisible(R.id.ringtone_sms_line_second_ll, false);
            holder.setVisible(R.id.ringtone_sms_divider, true);
        }
        //闹钟铃音的第二行是否展示
        if (item.getAlarmRingtone().isExpanded()) {
            holder.setVisible(R.id.ringtone_alarm_line_second_ll, true);
            // The alarm divider is changed here only on the last row; non-last rows keep it hidden
            // from the check above, whether or not they are expanded.
            if (viewType == getCount() - 1) {
                holder.setVisible(R.id.ringtone_alarm_divider, false);
            }
        } else {
            holder.setVisible(R.id.ringtone_alarm_line_second_ll, false);
            if (viewType == getCount() - 1) {
                holder.setVisible(R.id.ringtone_alarm_divider, true);
            }
        }
    }

    //---------------------------------tag显示处理 复选框 start-----------------------------------

    public void bindDeleteCheckbox(final ViewHolder holder, PackRingtone item, int viewType) {
        // Edit mode swaps the one-key button for the delete checkbox on every row, row 0 included.
        if (editMode) {//多选框删除模式
            //一键设置按钮取消显示
            holder.setVisible(R.id.btn_one_key_set, false);
            //选择删除铃音的复选框
            holder.setVisible(R.id.cbx_del_sel_histrory_ring, true);

            holder.setTag(R.id.cbx_del_sel_histrory_ring, item);

            // The layout is tagged with the pack only in edit mode, and that is the only mode in
            // which toggleItemChecked reads the tag.
            holder.setTag(R.id.setting_ringtone_layout, item);

            // The delete status "10" marks a pack for deletion; empty and any other value show the
            // box unchecked.
            if (!TextUtils.isEmpty(item.getDeleteStatus()) && item.getDeleteStatus().equals("10")) {
                holder.setChecked(R.id.cbx_del_sel_histrory_ring, true);
            } else {
                holder.setChecked(R.id.cbx_del_sel_histrory_ring, false);
            }

        } else {//非多选删除框时
            // Outside edit mode the one-key button is shown again, even on row 0, where its
            // enclosing layout is hidden.
            holder.setVisible(R.id.btn_one_key_set, true);
            holder.setVisible(R.id.cbx_del_sel_histrory_ring, false);
        }
    }
    /**
     * 将所有铃音的播放状态置为0
     */
    public void resetAllStatus() {
        // Clears the play state of every ringtone in every pack. It does not redraw, so callers
        // follow it with notifyDataSetChanged, as onItemClick's stop path and playRingtone both
        // do.
        for (PackRingtone packRingtone : getItems()) {
            packRingtone.getCallRingtone().setPlayState(0);
            packRingtone.getSmsRingtone().setPlayState(0);
            packRingtone.getAlarmRingtone().setPlayState(0);
        }
    }
    /**
     * Only stores the flag; the caller must refresh the list for the checkboxes to appear or
     * disappear.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Marks every pack "10" or "0", then always forces row 0 back to "0", so the current set is
     * never selected. For example, with three packs and true, rows 2 and 1 become "10" and row 0
     * becomes "0". It does not redraw.
     */
    public void selectAll(boolean isSelected) {
        List<PackRingtone> packRingtoneList = getItems();
        int size = packRingtoneList.size();
        for (int i = size - 1; i >= 0; i--) {
            if (isSelected) {
                packRingtoneList.get(i).setDeleteStatus("10");
            } else {
                packRingtoneList.get(i).setDeleteStatus("0");
            }
            if (i == 0) {//选择全部时 第一套铃音的全部铃音不去选择
                packRingtoneList.get(i).setDeleteStatus("0");
            }
        }
    }

    /**
     * Walks backwards so that remove(i) never shifts an index that is still to be visited. For
     * example, with size 3 and rows 1 and 2 marked, row 2 is removed, then row 1, and row 0 stays.
     * The database record is deleted before the list entry, and the list is not redrawn here.
     */
    public void deleteSelected() {
        List<PackRingtone> packRingtoneList = getItems();
        if (packRingtoneList == null || packRingtoneList.size() < 1) {
            return;
        }
        int size = packRingtoneList.size();
        for (int i = size - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(packRingtoneList.get(i).getDeleteStatus()) && packRingtoneList.get(i).getDeleteStatus().equals("10")) {
                //删除历史记录的铃音
                RingtoneDao.deleteHistory(activity, packRingtoneList.get(i).getId());
                packRingtoneList.remove(i);
            }
        }
    }

    //---------------------------------tag显示处理 复选框 end-----------------------------------


    private void clearAllChecked() {
        // Collapses all three lines of every pack, so after any toggle at most one line in the
        // whole list is expanded.
        for (PackRingtone packRingtone : getItems()) {
            packRingtone.getCallRingtone().setExpanded(false);
            packRingtone.getSmsRingtone().setExpanded(false);
            packRingtone.getAlarmRingtone().setExpanded(false);
        }
    }

    /**
     * Tapping the same row again flips callSelected and applies it, so it opens, then closes, then
     * opens. A different row, or the same row after another category's toggle cleared
     * selectedCallId to -1, always opens and becomes the remembered row.
     */
    private void toggleCallMenu(View view) {
        clearAllChecked();
        Ringtone ringtone = (Ringtone) view.getTag();
        // Example: the first tap on row 3 sees -1 != 3, so it expands and stores 3. A second tap
        // matches 3, flips callSelected to false, and the line stays collapsed after
        // clearAllChecked.
        if (ringtone.getPosition() == selectedCallId) {
            this.callSelected = !callSelected;
            ringtone.setExpanded(callSelected);
        } else {
            ringtone.setExpanded(true);
            callSelected = true;

            selectedCallId = ringtone.getPosition();
            selectedSmsId = -1;
            selectedAlarmId = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Same open and close logic as toggleCallMenu, keyed on selectedSmsId and smsSelected.
     */
    private void toggleSmsMenu(View view) {
        clearAllChecked();
        Ringtone ringtone = (Ringtone) view.getTag();
        if (ringtone.getPosition() == selectedSmsId) {
            this.smsSelected = !smsSelected;
            ringtone.setExpanded(smsSelected);
        } else {
            ringtone.setExpanded(true);
            smsSelected = true;

            selectedSmsId = ringtone.getPosition();
            selectedCallId = -1;
            selectedAlarmId = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Same open and close logic as toggleCallMenu, keyed on selectedAlarmId and alarmSelected.
     */
    private void toggleAlarmMenu(View view) {
        clearAllChecked();
        Ringtone ringtone = (Ringtone) view.getTag();
        if (ringtone.getPosition() == selectedAlarmId) {
            this.alarmSelected = !alarmSelected;
            ringtone.setExpanded(alarmSelected);
        } else {
            ringtone.setExpanded(true);
            alarmSelected = true;

            selectedAlarmId = ringtone.getPosition();
            selectedSmsId = -1;
            selectedCallId = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 点击当前播放按钮
     */
    private void onItemClick(View view) {
        // Posts message 12546 before any branch runs, so it is sent even when the file turns out
        // to be missing.
        messageHandler.sendEmptyMessage(12546);
        Ringtone ringtone = (Ringtone) view.getTag();
        //当前文件是否存在
        if (ringtone.getFilePath() != null && new File(ringtone.getFilePath()).exists()) {
            // With the file present, the three branches cover every case: a ringtone that is not
            // current starts playing; a current one in a state other than 1 or 2 plays again; a
            // current one in state 1 or 2 is stopped.
            if (!PlayerController.isCurrent(ringtone)) {
                playRingtone(ringtone);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY).setSn(ringtone.getName()));
            } else if (PlayerController.isCurrent(ringtone) && (ringtone.getPlayState() != 2 && ringtone.getPlayState() != 1)) {
                playRingtone(ringtone);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_PLAY).setSn(ringtone.getName()));
            } else if (PlayerController.isCurrent(ringtone) && (ringtone.getPlayState() == 2 || ringtone.getPlayState() == 1)) {
                //点击停止当前播放
                resetAllStatus();
                PlayerController.stop();
                ringtone.setPlayState(6);
                notifyDataSetChanged();
            }
        } else {
            // A missing file with the exact name 系统铃声 gets its own toast; every other missing or
            // null path gets the generic "file does not exist" toast.
            if (ringtone.getName() != null && ringtone.getName().equals("系统铃声")) {
                ToastUtils.show(activity, "无法获取系统铃声", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(activity, "该文件不存在，无法使用", Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * One listener instance serves every row; what it acts on comes only from the tapped view's id
     * and tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Any failure in the data collector is swallowed, so the click is still handled.
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable e) {

            }
            handleClick(view);
        }
        public void handleClick(View view) {
            int id = view.getId();

            // Every click id is recorded before dispatch, including ids that match no branch
            // below.
            ClickStats.record(id);

            if (id == R.id.ringtone_call_line_first_ll || id == R.id.ringtone_sms_line_first_ll ||
                    id == R.id.ringtone_alarm_line_first_ll) {
                onItemClick(view);
            } else if (id == R.id.ringtone_call_rb_call_ll || id == R.id.ringtone_sms_rb_call_ll ||
                    id == R.id.ringtone_alarm_rb_call_ll) {
                // For example, tapping ringtone_sms_rb_call_ll applies the notification line's
                // ringtone as the call ringtone.
                setAsCall(view);
                Ringtone ringtone = (Ringtone) view.getTag();
                // The trace event is sent even when setAsCall stopped early because the file was
                // missing or setting failed.
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_CALL).setSn(ringtone.getName()));
            } else if (id == R.id.ringtone_call_rb_sms_ll || id == R.id.ringtone_sms_rb_sms_ll ||
                    id == R.id.ringtone_alarm_rb_sms_ll) {
                setAsSms(view);
                Ringtone ringtone = (Ringtone) view.getTag();
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_SMS).setSn(ringtone.getName()));
            } else if (id == R.id.ringtone_call_rb_alarm_ll || id == R.id.ringtone_sms_rb_alarm_ll ||
                    id == R.id.ringtone_alarm_rb_alarm_ll) {
                setAsAlarm(view);
                Ringtone ringtone = (Ringtone) view.getTag();
                BackgroundServiceUtil.trackTask(new ClickTraceTask(activity, TraceEvents.RING_SET_ALARM).setSn(ringtone.getName()));
            } else if (id == R.id.btn_toggle_menu_call) {
                toggleCallMenu(view);
            } else if (id == R.id.btn_toggle_menu_sms) {
                toggleSmsMenu(view);
            } else if (id == R.id.btn_toggle_menu_alarm) {
                toggleAlarmMenu(view);
            } else if (id == R.id.btn_one_key_set) {
                setAllOneKey(view);
            } else if (id == R.id.setting_ringtone_layout) {//正常item的条目
                toggleItemChecked(view);
            }
        }
    };

    /**
     * 选择状态切换,切换复选框的显示状态
     */
    private void toggleItemChecked(final View view) {
        // Outside edit mode, taps on the row layout do nothing.
        if (editMode) {//显示了多选框
            PackRingtone ringtone = (PackRingtone) view.getTag();
            String cb_del_sel_rings_status = ringtone.getDeleteStatus();
            // An empty status is treated as "0", unselected.
            if (TextUtils.isEmpty(cb_del_sel_rings_status)) {
                cb_del_sel_rings_status = "0";//未选中
            }

            ViewGroup viewGroup = (ViewGroup) view;

            // Any status other than "10" counts as unselected, so the tap selects it.
            if (!TextUtils.equals(cb_del_sel_rings_status, "10")) {//选中
                ringtone.setDeleteStatus("10");
                ((SkinCustomCheckbox) viewGroup.findViewById(R.id.cbx_del_sel_histrory_ring)).setChecked(true);
            } else {//取消选中
                ringtone.setDeleteStatus("0");
                ((SkinCustomCheckbox) viewGroup.findViewById(R.id.cbx_del_sel_histrory_ring)).setChecked(false);
            }
            //刷新列表
            notifyDataSetChanged();
        }
    }

    /**
     * 一键设置全部铃音
     */
    private void setAllOneKey(View view) {
        // Sends 12546 once, then 12547 three times, one for each role; each single-role handler
        // below sends 12547 once.
        messageHandler.sendEmptyMessage(12546);
        for (int i = 0; i < 3; i++) {
            messageHandler.sendEmptyMessage(12547);
        }

        boolean callMenuRet = false, smsMenuRet = false, alarmMenuRet = false;
        PackRingtone ringtone = (PackRingtone) view.getTag();
        Ringtone smsRingtone = ringtone.getSmsRingtone();//短信
        // The role and applying flags are set on all three ringtones before the file checks, so
        // they stay set even when the method returns early.
        smsRingtone.setNotification(true);
        smsRingtone.setCall(false);
        smsRingtone.setAlarm(false);
        smsRingtone.setApplying(true);

        Ringtone callRingtone = ringtone.getCallRingtone();//来电
        callRingtone.setCall(true);
        callRingtone.setAlarm(false);
        callRingtone.setNotification(false);
        callRingtone.setApplying(true);

        Ringtone alarmRingtone = ringtone.getAlarmRingtone();//闹钟
        alarmRingtone.setAlarm(true);
        alarmRingtone.setCall(false);
        alarmRingtone.setNotification(false);
        alarmRingtone.setApplying(true);

        //文件在不在
        String smsPath = smsRingtone.getFilePath();
        String callPath = callRingtone.getFilePath();
        String alarmPath = alarmRingtone.getFilePath();

        //获取铃音的名称 如果是系统的 
        String smsName = smsRingtone.getName();
        String callName = callRingtone.getName();
        String alarmName = alarmRingtone.getName();

        // The method aborts only when all three files are missing or have null paths. If any one
        // exists, all three setters are still called, and each reports its own result.
        if ((smsPath == null || !new File(smsPath).exists())
                && (callPath == null || !new File(callPath).exists())
                && (alarmPath == null || !new File(alarmPath).exists())) {
            // The system-ringtone toast is shown only when all three names equal 系统铃声; any mix
            // falls through to the generic toast.
            if (callName != null && callName.equals("系统铃声")) {
                if (alarmName != null && alarmName.equals("系统铃声")) {
                    if (smsName != null && smsName.equals("系统铃声")) {
                        ToastUtils.show(activity, "无法获取系统铃声", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
            ToastUtils.show(activity, "该文件不存在，无法使用", Toast.LENGTH_SHORT);
            return;
        }

        // The three roles are set in order: call, then notification, then alarm. A failure in one
        // does not stop the others.
        callMenuRet = RingtoneFiles.setCallRingtone(activity, callRingtone);
        smsMenuRet = RingtoneFiles.setNotificationRingtone(activity, smsRingtone);
        alarmMenuRet = RingtoneFiles.setAlarmRingtone(activity, alarmRingtone);

        // Separators are added only between successful parts. For example, call true, notification
        // false and alarm true give 成功设置来电、闹钟. If all three fail, shouldTip stays false and no
        // toast appears.
        StringBuilder toastText = new StringBuilder("成功设置");
        boolean shouldTip = false;

        if (callMenuRet) {
            toastText.append("来电");
            shouldTip = true;
        }

        if (callMenuRet && smsMenuRet) {
            toastText.append("、");
        }

        if (smsMenuRet) {
            toastText.append("通知");
            shouldTip = true;
        }

        if ((callMenuRet || smsMenuRet) && alarmMenuRet) {
            toastText.append("、");
        }

        if (alarmMenuRet) {
            toastText.append("闹钟");
            shouldTip = true;
        }

        if (shouldTip) {
            ToastUtils.show(activity, toastText, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设为闹钟铃声
     */
    private void setAsAlarm(View view) {
        // The alarm role and applying flags are written to the model before the file check, so
        // they remain even when the set is refused.
        messageHandler.sendEmptyMessage(12547);
        Ringtone ringtone = (Ringtone) view.getTag();
        ringtone.setCall(false);
        ringtone.setNotification(false);
        ringtone.setAlarm(true);//是不是闹钟
        ringtone.setApplying(true);

        // A null path or a missing file stops the method before RingtoneFiles is called, with the
        // same toast choice as onItemClick.
        if (ringtone.getFilePath() == null || !new File(ringtone.getFilePath()).exists()) {
            if (ringtone.getName() != null && ringtone.getName().equals("系统铃声")) {
                ToastUtils.show(activity, "无法获取系统铃声", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(activity, "该文件不存在，无法使用", Toast.LENGTH_SHORT);
            }
            return;
        }
        // The toast reports the boolean returned by RingtoneFiles.setAlarmRingtone.
        if (RingtoneFiles.setAlarmRingtone(activity, ringtone)) {
            ToastUtils.show(activity, "成功设置闹钟铃声", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(activity, "设置闹钟失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设为消息铃声
     */
    private void setAsSms(View view) {
        // Same flow as setAsAlarm, for the notification role.
        messageHandler.sendEmptyMessage(12547);
        Ringtone ringtone = (Ringtone) view.getTag();

        ringtone.setCall(false);
        ringtone.setNotification(true);//是不是消息
        ringtone.setAlarm(false);
        ringtone.setApplying(true);

        if (ringtone.getFilePath() == null || !new File(ringtone.getFilePath()).exists()) {
            if (ringtone.getName() != null && ringtone.getName().equals("系统铃声")) {
                ToastUtils.show(activity, "无法获取系统铃声", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(activity, "该文件不存在，无法使用", Toast.LENGTH_SHORT);
            }
            return;
        }
        // The toast reports the boolean returned by RingtoneFiles.setNotificationRingtone.
        if (RingtoneFiles.setNotificationRingtone(activity, ringtone)) {
            ToastUtils.show(activity, "成功设置通知铃声", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(activity, "设置短信失败", Toast.LENGTH_SHORT);
        }

    }

    /**
     * 设为来电铃声
     */
    private void setAsCall(View view) {
        // Same flow as setAsAlarm, for the call role.
        messageHandler.sendEmptyMessage(12547);

        Ringtone ringtone = (Ringtone) view.getTag();

        ringtone.setCall(true);//是不是来电
        ringtone.setNotification(false);
        ringtone.setAlarm(false);
        ringtone.setApplying(true);

        if (ringtone.getFilePath() == null || !new File(ringtone.getFilePath()).exists()) {
            if (ringtone.getName() != null && ringtone.getName().equals("系统铃声")) {
                ToastUtils.show(activity, "无法获取系统铃声", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(activity, "该文件不存在，无法使用", Toast.LENGTH_SHORT);
            }
            return;
        }
        // The toast reports the boolean returned by RingtoneFiles.setCallRingtone.
        if (RingtoneFiles.setCallRingtone(activity, ringtone)) {
            ToastUtils.show(activity, "成功设置来电铃声", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(activity, "设置来电失败", Toast.LENGTH_SHORT);
        }

    }


    /**
     * 重置所有状态后在后台播放此铃音，并启动对应的线程
     */
    private void playRingtone(final Ringtone ringtone) {
        // Resets every play state first, so after this call only this ringtone shows state 2.
        resetAllStatus();
        messageHandler.sendEmptyMessage(12545);

        // PlayerController.play runs as a task on TaskExecutor instead of in this click handler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlayerController.play(ringtone);
            }
        });
        //更新播放状态
        ringtone.setPlayState(2);
        notifyDataSetChanged();

        // A new DownloadThread is started with the ringtone's url, its id and the activity on
        // every play, including replays of the current ringtone.
        new DownloadThread(ringtone.getUrl(), ringtone.getId(), activity).start();
    }

}
