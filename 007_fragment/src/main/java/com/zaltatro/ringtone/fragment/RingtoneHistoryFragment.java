/*
 * Shows the ringtone history as a list of PackRingtone rows, each holding three ringtones, with an
 * edit mode for selecting all rows and deleting them, and keeps each ringtone's play-status marker
 * in step with PlayerController. onActivityCreated calls initViews and then initTitleBar.
 * initViews builds the adapter from RingtoneDao, registers a local broadcast receiver and a
 * playback callback, and sends background message 4097. handleMessageAfterStart waits for the
 * first start and forwards 4097 to the UI handler, which attaches the adapter and replaces the
 * loading bar with the list. Broadcasts later trigger a reload (message 1) or a play-status
 * refresh (message 530), and onDestroyView undoes both registrations.
 */
package com.zaltatro.ringtone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.res.R;
import com.zaltatro.ringtone.adapter.PackRingtoneAdapter;
import com.zaltatro.ringtone.dialog.ConfirmDialog;
import com.zaltatro.ringtone.widget.XXListView;

import java.util.List;

/**
 * The view fields stay null until initViews runs, which is why the title-bar listeners null-check
 * selectAllPanel and listView before using them.
 */
public class RingtoneHistoryFragment extends RingtoneBaseFragment {
    private RelativeLayout titleBar;
    private XXListView listView;
    private View loadingBar;
    /**
     * Created in initViews; every handler below except onSkinAllChanged and the final count check
     * in updatePlayStatus reads it without a null check, so it assumes initViews has already run.
     */
    PackRingtoneAdapter adapter;
    RelativeLayout selectAllPanel;
    RelativeLayout deletePanel;
    private KGTransButton deleteButton;
    private SkinCustomCheckbox selectAllCheckbox;
    private RelativeLayout selectAllClickPanel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views inside it are looked up later in initViews through
        // findView.
        return inflater.inflate(R.layout.ring_classify_pack_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are built only while the fragment is attached, but the title bar is set up either
        // way, so its click listeners may fire before the panels exist.
        if(this.isAdded()){
            initViews();
        }
        initTitleBar();
    }

    private void initTitleBar() {
        // The title delegate is enabled and initialized before any getTitleDelegate call that
        // follows; the right-hand text acts as the edit toggle.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("铃声记录");
        getTitleDelegate().showMenu(false);
        getTitleDelegate().showRightText(true);
        getTitleDelegate().setRightText("编辑");
        getTitleDelegate().setRightEnabled(true);
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {

            @Override
            public void onCustomTextClick(View view) {

                // Edit mode follows the select-all panel's visibility: when it is GONE, both
                // panels are shown and the adapter enters edit mode; otherwise both are hidden and
                // edit mode ends.
                if (selectAllPanel != null && selectAllPanel.getVisibility() == View.GONE) {
                    selectAllPanel.setVisibility(View.VISIBLE);
                    deletePanel.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                } else if (selectAllPanel != null) {
                    selectAllPanel.setVisibility(View.GONE);
                    deletePanel.setVisibility(View.GONE);
                    adapter.setEditMode(false);
                }
            }
        });

        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listView != null) {
                    // Clicking the title jumps back to the first row, but only when the list has
                    // at least one row.
                    if (listView.getCount() > 0) {
                        listView.setSelection(0);
                    }
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs on the UI handler; 530 refreshes play status only, 1 reloads the data and then
        // refreshes, and 4097 reveals the list.
        switch (msg.what) {
            case 530:
                updatePlayStatus();
                break;
            // Reloads the history from RingtoneDao, then reapplies the current play status
            // to the new data.
            case 1:
                adapter.setItems(RingtoneDao.queryHistory(getHostContext()));
                updatePlayStatus();
                break;
            case 4097:
                listView.setAdapter(adapter);
                // Editing is offered only with two or more rows: an adapter count of 1 disables
                // the edit text, and a count of 2 enables it.
                if (adapter.getCount() <= 1) {
                    getTitleDelegate().setRightEnabled(false);
                } else {
                    getTitleDelegate().setRightEnabled(true);
                }
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void handleMessageAfterStart(Message msg) {
        super.handleMessageAfterStart(msg);
        // The background 4097 from initViews arrives here; it is forwarded to the UI handler only
        // after waitForFragmentFirstStart returns, so the list appears after the first start.
        switch (msg.what) {
            case 4097:
                waitForFragmentFirstStart();
                sendEmptyUiMessage(4097);
                break;

        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        if (this.isAdded()) {
            // getArguments is expected to be non-null whenever the fragment is added, because no
            // null check is made before reading the flag.
            isFromRingtoneClassify = getArguments().getBoolean("isFromRingtoneClassify");
        }

        // The initial history query runs here, but the list stays hidden behind the loading bar
        // until message 4097 attaches this adapter.
        adapter = new PackRingtoneAdapter(getHostContext(), RingtoneDao.queryHistory(getHostContext()));
        adapter.setCallback(adapterCallback);
        titleBar = (RelativeLayout) findView(R.id.common_title_bar);
        titleBar.setVisibility(View.VISIBLE);

        selectAllPanel = (RelativeLayout) findView(R.id.sel_all_ringtone_layout);
        selectAllPanel.setVisibility(View.GONE);

        deletePanel = (RelativeLayout) findView(R.id.del_ring_history_layout);
        deleteButton = (KGTransButton) findView(R.id.txt_del_ring_history_item);
        deleteButton.setOnClickListener(deleteClickListener);
        deletePanel.setVisibility(View.GONE);

        selectAllCheckbox = (SkinCustomCheckbox) findView(R.id.sel_all_history_ring_cbx);
        // Looked up by the same id as selectAllPanel, so the select-all click listener sits on the
        // panel that edit mode shows and hides.
        selectAllClickPanel = (RelativeLayout) findView(R.id.sel_all_ringtone_layout);
        selectAllClickPanel.setOnClickListener(selectAllClickListener);

        loadingBar = findView(R.id.loading_bar);
        listView = (XXListView) findView(R.id.besthot_listview);
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.boss.ringtone_history_changed");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        // Registered through BroadcastUtils.registerLocal and removed in onDestroyView, so it
        // receives only while the view exists.
        BroadcastUtils.registerLocal(historyChangedReceiver, filter);

        //注册listener
        PlayerController.addPlaybackCallback(playbackListener);

        // This message comes back through handleMessageAfterStart before the UI shows the list.
        sendEmptyBackgroundMessage(4097);
    }

    private BroadcastReceiver historyChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first action reloads the data synchronously by calling handleMessage directly on
            // the receiver's thread; the second re-adds the playback callback and posts 530
            // through the UI handler.
            final String action = intent.getAction();
            if (action.equals("com.zaltatro.android.boss.ringtone_history_changed")) {
                Message msg = Message.obtain();
                msg.what = 1;
                handleMessage(msg);
            } else if (action.equals("com.zaltatro.viper.action.playback_service_initialized")) {
                PlayerController.addPlaybackCallback(playbackListener);
                Message msg = uiHandler.obtainMessage(530);
                sendUiMessage(msg);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops any playback, then removes the receiver and playback callback that initViews
        // added.
        PlayerController.stop();

        if (historyChangedReceiver != null) {
            BroadcastUtils.unregisterReceiver(historyChangedReceiver);
        }
        PlayerController.removePlaybackCallback(playbackListener);

        super.onDestroyView();
    }

    private void updatePlayStatus() {
        // Each pack's three ringtones are updated: the one whose file path matches the current
        // path gets the mapped status, and every other one is reset to 0.
        List<PackRingtone> data = adapter.getData();
        String pathPlayed = PlayerController.getCurrentRingtonePath();
        int playStatus = PlayerController.getPlayStatus();
        DebugLog.d("kgringPalyer", "KGRingtonePlaybackServiceUtil.getRingtonePlayStatus()" + playStatus);
        // The player status is remapped before use: 3 is stored as 1, 8 as 2, and any other value
        // is kept as it is.
        if (playStatus == 3) {
            playStatus = 1;
        } else if (playStatus == 8) {
            playStatus = 2;
        }
        for (PackRingtone packRingtone : data) {
            if (packRingtone != null) {
                // With no current path, no ringtone is touched, and the list is only redrawn when
                // it has rows.
                if (pathPlayed != null) {
                    if (pathPlayed.equals(packRingtone.getFirst().getFilePath())) {
                        // If the matching ringtone already holds 2 and the new status is also 2,
                        // the method returns at once, leaving later rows as they are and skipping
                        // notifyDataSetChanged.
                        if (packRingtone.getFirst().getPlayStatus() != 2 || playStatus != 2) {
                            packRingtone.getFirst().setPlayStatus(playStatus);
                        } else {
                            return;
                        }
                    } else {
                        packRingtone.getFirst().setPlayStatus(0);
                    }

                    if (pathPlayed.equals(packRingtone.getSecond().getFilePath())) {
                        if (packRingtone.getSecond().getPlayStatus() != 2 || playStatus != 2) {
                            packRingtone.getSecond().setPlayStatus(playStatus);
                        } else {
                            return;
                        }
                    } else {
                        packRingtone.getSecond().setPlayStatus(0);
                    }

                    if (pathPlayed.equals(packRingtone.getThird().getFilePath())) {
                        if (packRingtone.getThird().getPlayStatus() != 2 || playStatus != 2) {
                            packRingtone.getThird().setPlayStatus(playStatus);
                        } else {
                            return;
                        }
                    } else {
                        packRingtone.getThird().setPlayStatus(0);
                    }
                }
            }
        }

        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPlayingState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused first, so the refresh that follows resets the current ringtone's
        // marker to 0 unless the player is still preparing it.
        PlayerController.pause();
        refreshPlayingState();
    }

    /**
     * Finds the first ringtone across all packs whose path equals the current path, checking
     * first, second and third in that order; ringtone stays null when nothing matches.
     */
    public void refreshPlayingState() {
        if (PlayerController.getCurrentRingtonePath() != null) {
            String path = PlayerController.getCurrentRingtonePath();
            Ringtone ringtone = null;
            for (PackRingtone data : adapter.getData()) {
                if (path.equals(data.getFirst().getFilePath())) {
                    ringtone = data.getFirst();
                    break;
                } else if (path.equals(data.getSecond().getFilePath())) {
                    ringtone = data.getSecond();
                    break;
                } else if (path.equals(data.getThird().getFilePath())) {
                    ringtone = data.getThird();
                    break;
                }
            }
            // While the player is preparing, every marker is cleared and the found ringtone gets
            // 6; otherwise only the found ringtone is set to 0. For example, if the path matches
            // the second ringtone of a pack and the player is not preparing, that ringtone becomes
            // 0 and the list is redrawn.
            if (PlayerController.isPreparing(ringtone)) {
                adapter.clearPlayStatus();
                if (ringtone != null) {
                    ringtone.setPlayStatus(6);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (ringtone != null) {
                    ringtone.setPlayStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private final View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A Throwable from the click collector is swallowed so the toggle below still runs.
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable throwable) {
            }
            toggleEditPanel(v);
        }

        public void toggleEditPanel(View v) {

            // Applies the same visibility-driven toggle as the title bar's right text, but without
            // the null check.
            if (selectAllPanel.getVisibility() == View.GONE) {
                selectAllPanel.setVisibility(View.VISIBLE);
                deletePanel.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
            } else {
                selectAllPanel.setVisibility(View.GONE);
                deletePanel.setVisibility(View.GONE);
                adapter.setEditMode(false);
            }
        }
    };

    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable throwable) {
            }
            toggleSelectAll(v);
        }

        public void toggleSelectAll(View v) {
            // The checkbox state decides the direction: unchecked selects every row and checks the
            // box, and checked clears every selection and unchecks the box; the list is redrawn in
            // both cases.
            if (selectAllCheckbox != null && !selectAllCheckbox.isChecked()) {//选中
                adapter.selectAll(true);
                selectAllCheckbox.setChecked(true);
            } else {//取消
                adapter.selectAll(false);
                selectAllCheckbox.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable throwable) {
            }
            deleteSelected(v);
        }

        public void deleteSelected(View v) {
            // Counts packs whose type is the string "10"; with none, a toast is shown instead of
            // the confirm dialog.
            int count = 0;
            for (final PackRingtone pack : adapter.getData()) {
                if (pack.getType() != null && pack.getType().equals("10")) {
                    count++;
                }
            }
            if (count > 0) {
                ConfirmDialog dialog = new ConfirmDialog(getHostContext(), 2);
                dialog.setMessage("确认删除选中的铃声历史记录吗？");
                dialog.setDialogClickListener(new DialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // After deleting, edit mode ends and the edit text is disabled once the
                        // count drops to 1 or less, the same threshold used when the list first
                        // appears.
                        adapter.deleteSelected();
                        if (adapter.getCount() <= 1) {
                            getTitleDelegate().setRightEnabled(false);
                            selectAllPanel.setVisibility(View.GONE);
                            deletePanel.setVisibility(View.GONE);
                            adapter.setEditMode(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                dialog.show();
            } else {
                // Uses the inherited context field rather than getHostContext, which the dialog
                // above uses.
                ToastUtils.show(context, "请先选中要删除的铃声历史记录");
            }
        }
    };
}
