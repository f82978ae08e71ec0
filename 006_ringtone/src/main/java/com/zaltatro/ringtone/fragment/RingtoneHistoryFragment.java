/*
 * Lists the ringtone history, where each row holds a call, an SMS and an alarm ringtone, with
 * play-state display and an edit mode for selecting and deleting rows. Loading starts in
 * initViews. The adapter is filled from RingtoneDao, and a background message 4097 waits for the
 * fragment's first start before handing 4097 to the UI handler, which attaches the adapter and
 * swaps the loading bar for the list. A local broadcast receiver reloads the history when it
 * changes and re-adds the playback callback when the playback service starts. refreshPlayStatus
 * and updatePlayingStatus copy the player's current hash and status onto the matching ringtone.
 * The title's custom text toggles edit mode, and the delete button removes the selected rows after
 * a confirmation.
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

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.adapter.PackRingtoneAdapter;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.dialog.ConfirmDialog;
import com.zaltatro.ringtone.widget.XXListView;

import java.util.List;

/**
 * 铃声记录列表
 */
public class RingtoneHistoryFragment extends RingtoneBaseFragment {

    private XXListView listView;
    private View loadingBar;

    /**
     * Created in initViews; the message handlers, listeners and onResume all dereference it, so
     * they rely on initViews having run.
     */
    PackRingtoneAdapter adapter;


    /**
     * Shown and hidden together with deleteLayout; its visibility serves as the edit-mode flag
     * that the title's custom-text click reads.
     */
    RelativeLayout selectAllLayout;
    RelativeLayout deleteLayout;

    private RelativeLayout titleBar;
    private SkinCustomCheckbox selectAllCheckbox;
    /**
     * Looked up by the same id as selectAllLayout, so the select-all click listener sits on the
     * bar that edit mode shows.
     */
    private RelativeLayout selectAllContainer;
    private KGTransButton deleteButton;
    /** Whether the category screen opened this list. */
    private boolean isFromRingtoneClassify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ring_classify_pack_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs only while the fragment is attached; setupTitleBar runs either way.
        if (isAdded()){
            initViews();
        }

        setupTitleBar();
    }

    private void setupTitleBar() {
        enableTitleDelegate();
        initDelegates();
       getTitleDelegate().setTitle("铃声记录");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setCustomText("编辑");
        // Enabled before any data loads; the 4097 UI step and the delete confirmation disable it
        // later when the list has one row or fewer.
        getTitleDelegate().setCustomTextEnabled(true);

        /** 处理铃声列表编辑操作的点击监听 */
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {

            @Override
            public void onCustomTextClick(View v) {
                // Edit mode is read from selectAllLayout's visibility. GONE switches both bars on
                // and puts the adapter into edit mode; any other visibility switches them off. A
                // null selectAllLayout, meaning initViews did not run, leaves everything
                // unchanged.
                if (selectAllLayout != null && selectAllLayout.getVisibility() == View.GONE) {
                    selectAllLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                } else {
                    if (selectAllLayout != null) {
                        selectAllLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        adapter.setEditMode(false);
                    }
                }
            }
        });

        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title scrolls the list back to its first row when the list has any
                // rows.
                if (listView != null && listView.getCount()>0) {
                    listView.setSelection(0);
                }
            }
        });
    }

    /** Each change of the ringtone player's state queues a 530 refresh of the rows. */
    private final PlayStateListener playbackCallback = createPlayStateCallback();

    /**
     * Registered as a local receiver in initViews and unregistered in onDestroyView.
     */
    private BroadcastReceiver historyChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A history change builds a what=1 message and calls handleMessage directly instead of
            // posting it, so the rows are reloaded from RingtoneDao at once.
            if (action.equals("com.zaltatro.android.boss.ringtone_history_changed")) {
                Message msg = Message.obtain();
                msg.what = 1;
                handleMessage(msg);
            } else if (action.equals("com.zaltatro.viper.action.playback_service_initialized")) {
                // When the playback service comes up, the callback is added again, and a 530
                // message sent through uiHandler refreshes the row play states.
                PlayerController.addPlaybackCallback(playbackCallback);
                Message msg = uiHandler.obtainMessage(530);
                sendUiMessage(msg);
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 530 only re-reads the play state; 1 first reloads the history from RingtoneDao and
            // then refreshes the play state.
            case 530:
                refreshPlayStatus();
                break;
            case 1:
                adapter.setItems(RingtoneDao.queryHistory(getHostContext()));
                refreshPlayStatus();
                break;
            // Reached only through handleBackgroundMessage, after the fragment's first start. The
            // edit action stays enabled only for more than one row. Example: with a single row
            // getCount() is 1, so the action is disabled.
            case 4097: // 预加载完毕
                listView.setAdapter(adapter);
                if (adapter.getCount() <= 1) {
                    getTitleDelegate().setCustomTextEnabled(false);
                } else {
                    getTitleDelegate().setCustomTextEnabled(true);
                }
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 4097:
                // Holds this background message until the fragment's first start, so the list is
                // attached no earlier than that.
                waitForFragmentFirstStart();
                sendEmptyUiMessage(4097);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        if (isAdded()){
            isFromRingtoneClassify = getArguments().getBoolean("isFromRingtoneClassify");
        }
        // The initial history is read here, but the adapter is attached to the list only later, in
        // the 4097 UI step.
        adapter = new PackRingtoneAdapter(getHostContext(), RingtoneDao.queryHistory(getHostContext()));
        adapter.setFragment(this);

        titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);
        titleBar.setVisibility(View.VISIBLE);

        selectAllLayout = (RelativeLayout) findViewById(R.id.sel_all_ringtone_layout);
        selectAllLayout.setVisibility(View.GONE);

        deleteLayout = (RelativeLayout) findViewById(R.id.del_ring_history_layout);
        deleteButton = (KGTransButton) findViewById(R.id.txt_del_ring_history_item);
        deleteButton.setOnClickListener(deleteClickListener);

        deleteLayout.setVisibility(View.GONE);

        selectAllCheckbox = (SkinCustomCheckbox) findViewById(R.id.sel_all_history_ring_cbx);

        selectAllContainer = (RelativeLayout) findViewById(R.id.sel_all_ringtone_layout);
        selectAllContainer.setOnClickListener(selectAllClickListener);

        loadingBar = findViewById(R.id.loading_bar);
        listView = (XXListView) findViewById(R.id.besthot_listview);
        // The list stays hidden behind the loading bar until the 4097 UI step swaps them.
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.boss.ringtone_history_changed");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        com.zaltatro.common.broadcast.BroadcastUtils.registerLocal(historyChangedReceiver, filter);
        // The callback is added here and again on each playback-service-initialized broadcast.
        PlayerController.addPlaybackCallback(playbackCallback);
        // Starts the load sequence: background 4097 first, then UI 4097.
        sendEmptyBackgroundMessage(4097);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen stops playback and detaches the receiver and callback that initViews
        // added.
        PlayerController.stop();
        if (historyChangedReceiver != null) {
            com.zaltatro.common.broadcast.BroadcastUtils.unregisterReceiver(historyChangedReceiver);
        }
        PlayerController.removePlaybackCallback(playbackCallback);
        super.onDestroyView();
    }


    /**
     * 刷新 播放状态，主要是history recrod中，当前操作的那条需要刷新状态
     */
    private void refreshPlayStatus() {
        List<PackRingtone> packLists = adapter.getItems();
        final String hashcode = PlayerController.getPlayingHash();
        int status = PlayerController.getPlayStatus();
        DebugLog.log("kgringPalyer", "KGRingtonePlaybackServiceUtil.getRingtonePlayStatus()" + status);

        // 将播放服务的状态转换为列表项的状态
        if (status == 3) {
            status = 1;
        } else if (status == 8) {
            status = 2;
        }

        for (PackRingtone item : packLists) {
            // Null items are skipped. With no playing hash every item is skipped, and only the
            // final redraw runs.
            if (item == null || hashcode == null) {
                continue;
            }
            // Of a row's three ringtones, each one whose hash matches gets the mapped status and
            // each other one is reset to 0. If a match is already in state 2 and the new status is
            // also 2, the method returns at once, leaving later ringtones and rows untouched and
            // skipping notifyDataSetChanged. Example: player status 8 maps to 2, and a matching
            // call ringtone already at 2 ends the method there.
            if (hashcode.equals(item.getCallRingtone().getHash())) {
                if (item.getCallRingtone().getPlayState() == 2
                        && status == 2) {
                    return;
                }
                item.getCallRingtone().setPlayState(status);
            } else {
                item.getCallRingtone().setPlayState(0);
            }

            if (hashcode.equals(item.getSmsRingtone().getHash())) {
                if (item.getSmsRingtone().getPlayState() == 2
                        && status == 2) {
                    return;
                }
                item.getSmsRingtone().setPlayState(status);
            } else {
                item.getSmsRingtone().setPlayState(0);
            }

            if (hashcode.equals(item.getAlarmRingtone().getHash())) {
                if (item.getAlarmRingtone().getPlayState() == 2
                        && status == 2) {
                    return;
                }
                item.getAlarmRingtone().setPlayState(status);
            } else {
                item.getAlarmRingtone().setPlayState(0);
            }
        }

        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 编辑按钮的监听
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {

        public void handleClick(final View v) {
            // Applies the same toggle as the title's custom-text listener, but without that
            // listener's null check on selectAllLayout.
            if (selectAllLayout.getVisibility() == View.GONE) {
                selectAllLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
            } else {
                selectAllLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * 全选操作的监听
     */
    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        public void handleClick(final View v) {
            // An unchecked box selects every row and checks the box; otherwise every row is
            // deselected and the box is unchecked. The list is redrawn in both cases.
            if (selectAllCheckbox != null && !selectAllCheckbox.isChecked()) {
                adapter.selectAll(true);
                selectAllCheckbox.setChecked(true);
            } else {
                adapter.selectAll(false);
                selectAllCheckbox.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * 删除铃声
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        public void handleClick(final View v) {
            // 统计已选中的记录
            int count = 0;
            // Rows whose deleteStatus equals "10" count as selected; a null status counts as not
            // selected.
            for (PackRingtone item : adapter.getItems()) {
                if (item.getDeleteStatus() != null && item.getDeleteStatus().equals("10")) {
                    count++;
                }
            }

            // With nothing selected, a toast asks for a selection and no dialog opens.
            if (count > 0) {
                ConfirmDialog dialog = new ConfirmDialog(getHostContext(), 2);
                dialog.setMessage("确认删除选中的铃声历史记录吗？");
                dialog.setClickListener(new DialogClickListener() {

                    public void onPositiveClick() {
                        // After the deletion, one row or fewer disables the edit action and leaves
                        // edit mode, matching the rule in the 4097 UI step.
                        adapter.deleteSelected();
                        if (adapter.getCount() <= 1) {
                            getTitleDelegate().setCustomTextEnabled(false);
                            selectAllLayout.setVisibility(View.GONE);
                            deleteLayout.setVisibility(View.GONE);
                            adapter.setEditMode(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    public void onOptionClick(DialogOption option) {

                    }

                    public void onNegativeClick() {
                    }

                });
                dialog.show();
            } else {
                ToastUtils.show(getHostContext(), "请先选中要删除的铃声历史记录");
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };



    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws the rows after a skin change; the adapter is null if initViews never ran.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        updatePlayingStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses playback, and updatePlayingStatus then brings the row states
        // in line with the player.
        PlayerController.pause();

        updatePlayingStatus();
    }

    /**
     *  维护播放状态
     */
    public void updatePlayingStatus() {
        // Does nothing while no hash is playing. Otherwise it takes the first ringtone whose hash
        // matches, checking call, SMS and alarm in that order within each row. currentPlaying
        // stays null when nothing matches.
        if (PlayerController.getPlayingHash() != null) {
            String playingKey = PlayerController.getPlayingHash();
            Ringtone currentPlaying = null;
            List<PackRingtone> adapterItems = adapter.getItems();
            for (PackRingtone packItem : adapterItems) {
                Ringtone bestRingtone = packItem.getCallRingtone();
                if (playingKey.equals(bestRingtone.getHash())) {
                    currentPlaying = bestRingtone;
                    break;
                }
                bestRingtone = packItem.getSmsRingtone();
                if (playingKey.equals(bestRingtone.getHash())) {
                    currentPlaying = bestRingtone;
                    break;
                }
                bestRingtone = packItem.getAlarmRingtone();
                if (playingKey.equals(bestRingtone.getHash())) {
                    currentPlaying = bestRingtone;
                    break;
                }

            }

            // When isPaused reports true, resetAllStatus always runs and any match is given play
            // state 6; otherwise a match is set to 0. In both branches the adapter is redrawn only
            // when a match was found.
            if (PlayerController.isPaused(currentPlaying)) {
                adapter.resetAllStatus();
                if (currentPlaying != null) {
                    currentPlaying.setPlayState(6);
                    adapter.notifyDataSetChanged();
                }

            } else {
                if (currentPlaying != null) {
                    currentPlaying.setPlayState(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
