/*
 * Shows the live state of a song transfer from a PC: the connection type, the PC name, how many
 * songs were received and a list of files with their progress. A RefreshThread posts a query
 * message every second to SongListHandler. SongListHandler reads the song list from
 * BackgroundServiceUtil on the looper from getWorkLooper() and passes non-empty results to
 * uiHandler, which fills the adapter on the thread that built the activity. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy refreshes the header on info and success
 * broadcasts. It raises the disconnected dialog on a disconnect broadcast or when USB power is
 * lost during a USB connection.
 */
package com.zaltatro.android.mediatransfer.pctransfer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.mediatransfer.pctransfer.adapter.TransferSongAdapter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * PC传歌界面，显示当前传歌状态
 */
public class TransferSongActivity extends ModuleDelegateActivity {
    private TextView connectTypeText;
    private TextView pcNameText;
    private TextView successCountText;
    private ListView listView;
    /**
     * Loop flag for RefreshThread; onDestroy clears it so the polling loop ends after its current
     * sleep, about one second later at most.
     */
    private boolean running = true;
    private SongListHandler songListHandler;
    private Button disconnectButton;
    private TransferSongAdapter adapter;
    private MessageDialog disconnectDialog;
    /**
     * Limits the USB-unplugged prompt to one showing per activity, although battery broadcasts
     * keep arriving.
     */
    private boolean usbPromptShown = false;
    /**
     * Set when either disconnect path shows the dialog; a later USB-open broadcast then closes the
     * activity.
     */
    private boolean disconnected = false;
    private MessageDialog disconnectedDialog = null;
    private View loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_song_activity);
        enableTitleDelegate();
        initDelegates();
        this.disconnected = false;
        adapter = new TransferSongAdapter(this);
        disconnectDialog = new MessageDialog(this);
        disconnectDialog.setTitle("提示");
        disconnectDialog.setButtonMode(2);
        disconnectDialog.setPositiveText("断开连接");

        // Confirming marks the PC transfer as closing on a separate thread and closes this screen;
        // cancelling only dismisses the dialog.
        disconnectDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundServiceUtil.setPcTransferClosing(true);
                        finish();
                    }
                }).start();

                TransferSongActivity.this.finish();
            }

            @Override
            public void onOptionClick(DialogOption arg0) {
            }

            @Override
            public void onNegativeClick() {
            }
        });

        // Song-list queries run on the work looper, apart from uiHandler, which is the one that
        // touches views.
        songListHandler = new SongListHandler(getWorkLooper());
        getTitleDelegate().setTitle("传歌");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                TransferSongActivity.this.finish();
            }
        });

        disconnectButton = (Button) findViewById(R.id.transfer_song_disconnect_btn);
        disconnectButton.setOnClickListener(new View.OnClickListener() {

            // The message text depends on whether a PC transfer connection is currently up; both
            // cases share the same confirm action.
            @Override
            public void onClick(View v) {
                if (BackgroundServiceUtil.isPcTransferConnected()) {
                    disconnectDialog.setMessageRes(R.string.pctransfersong_break_message);
                } else {
                    disconnectDialog.setMessageRes(R.string.pctransfersong_wifi_break_message);
                }

                disconnectDialog.show();
            }
        });
        connectTypeText = (TextView) findViewById(R.id.transfer_song_connect_type_text);
        pcNameText = (TextView) findViewById(R.id.transfer_song_connect_pcname_text);
        successCountText = (TextView) findViewById(R.id.transfer_song_success_count);

        this.loadingBar = this.findViewById(R.id.loading_bar);

        TextView info = (TextView) findViewById(R.id.progress_info);
        // The hint color follows the skin: a light tint on deep skins and gray otherwise.
        info.setTextColor(SkinPrefs.isSkinDeep() ? Color.parseColor("#9AC1CA") : Color.parseColor("#888888"));

        disconnectedDialog = new MessageDialog(this);
        disconnectedDialog.setTitle("提示");
        disconnectedDialog.setMessage("已与电脑断开连接");
        disconnectedDialog.setPositiveText("我知道了");
        // Any way of closing this dialog, the button or a dismissal, also finishes the activity,
        // so a disconnect ends the screen.
        disconnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                TransferSongActivity.this.finish();
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // Fills the header once before any broadcast arrives, so it reflects the state at launch;
        // a state of 3 at this point already raises the disconnected dialog.
        refreshConnectionInfo();
        // Battery changes are used to detect the USB cable being pulled; the other four actions
        // are handled by transferReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.zaltatro.viper.mediatransfer.pc_info_update");
        filter.addAction("com.zaltatro.viper.mediatransfer.transfer_success");
        filter.addAction("com.zaltatro.viper.action.disconnected");
        filter.addAction("com.zaltatro.viper.mediatransfer.pctransfer_usb_open");
        BroadcastUtils.registerAll(transferReceiver, filter);
        // 轮询接收到的传送文件
        new TransferSongActivity.RefreshThread().start();

    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass teardown so the polling thread stops sending query
        // messages as early as possible.
        running = false;
        super.onDestroy();
        BroadcastUtils.unregisterAll(transferReceiver);
    }

    /**
     * 获取已传歌列表查询信息
     */
    public void getTransferSongList() {
        // Asks for one immediate query with the same message code the polling thread uses, so the
        // result reaches the list by the same path.
        songListHandler.sendEmptyMessage(1);
    }

    /**
     * Created without a looper argument in a field initializer, so it is bound to the thread that
     * constructs the activity and may update views. Code 1 carries a PcMusic array for the list;
     * code 2 rewrites the PC-name line.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    PcMusic[] list = (PcMusic[]) msg.obj;
                    // The loading bar is only ever hidden here and never shown again, so it
                    // disappears with the first non-empty list.
                    if (list != null && list.length > 0) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    // A null array clears the adapter data; an array is wrapped by Arrays.asList
                    // as a fixed-size list backed by it.
                    adapter.setData(list == null ? null : java.util.Arrays.asList(list));
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    String song = BackgroundServiceUtil.getPcTransferDeviceName();
                    if (TextUtils.isEmpty(song)) {
                        pcNameText.setText("接收歌曲");
                    } else {
                        pcNameText.setText("接收" + song + "的歌曲");
                    }
                    break;
            }

        }
    };

    private class RefreshThread extends Thread {
        @Override
        public void run() {
            // Sends a query every 1000 ms; an interrupt is only logged, and the loop continues
            // while running is true.
            while (running) {
                songListHandler.sendEmptyMessage(1);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private class SongListHandler extends Handler {

        SongListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null or empty results are dropped, so the list keeps its last content instead of
            // being blanked.
            if (msg.what == 1) {
                PcMusic[] list = BackgroundServiceUtil.getPcMusicList();
                if (list != null && list.length > 0) {
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.obj = list;
                    uiHandler.sendMessage(msg2);
                }
            }
        }
    }

    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The info and success actions are compared ignoring case, and the disconnect action
            // exactly.
            if ("com.zaltatro.viper.mediatransfer.pc_info_update".equalsIgnoreCase(action)) {
                refreshConnectionInfo();
            } else if ("com.zaltatro.viper.mediatransfer.transfer_success".equalsIgnoreCase(action)) {
                updateSuccessCount();
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // plugged is 0 on battery, so pulling the cable and switching to a charger other
                // than USB both count as leaving USB.
                int plugged = intent.getIntExtra("plugged", 0);
                // 拔掉了
                if (plugged != BatteryManager.BATTERY_PLUGGED_USB) {
                    // Only a USB connection reacts; for any other connection type power changes
                    // are ignored.
                    if ("USB".equals(BackgroundServiceUtil
                            .getPcTransferConnectionType())) {
                        // Skipped while the activity is finishing, so the dialog is not shown over
                        // a closing screen.
                        if (!usbPromptShown && !TransferSongActivity.this.isFinishing()) {
                            usbPromptShown = true;
                            disconnectedDialog.show();
                            disconnected = true;
                        }
                    }
                }

            } else if (action.equals("com.zaltatro.viper.action.disconnected")) {
                // The dialog may already be up from the USB path or from refreshConnectionInfo, in
                // which case showing it again is skipped.
                if (!disconnectedDialog.isShowing()) {
                    disconnectedDialog.show();
                }
                disconnected = true;
            } else if ("com.zaltatro.viper.mediatransfer.pctransfer_usb_open".equals(action)) {
                // USB reopening after a disconnect closes this screen rather than reusing it.
                if (disconnected) {
                    finish();
                }
            }

        }
    };
    /**
     * Largest positive transferred count seen by updateSuccessCount.
     */
    int maxSuccessCount = 0;

    private void updateSuccessCount() {
        // Zero shows the no-song text, and a negative value leaves the text unchanged.
        int count = BackgroundServiceUtil.getPcTransferTransferredCount();
        if (count == 0) {
            successCountText.setText(R.string.transfer_song_no_song_success);
        } else if (count > 0) {
            if (count > maxSuccessCount) {
                this.maxSuccessCount = count;
            }
            // The format string takes the count, so with 5 transfers the success text is filled
            // with 5.
            successCountText.setText(String.format(getResources().getString(
                    R.string.transfer_song_some_success), count));
        }
    }

    private void refreshConnectionInfo() {
        String song = BackgroundServiceUtil.getPcTransferDeviceName();
        if (TextUtils.isEmpty(song)) {
            pcNameText.setText("接收歌曲");
        } else {
            pcNameText.setText("接收" + song + "的歌曲");
        }
        int state = BackgroundServiceUtil.getPcTransferConnectionState();
        String connectType = BackgroundServiceUtil.getPcTransferConnectionType();
        // State 3 counts as not connected even when a connection type is still reported.
        if (TextUtils.isEmpty(connectType) || state == 3) {
            connectTypeText.setText("未连接");
        } else {
            // Shows the connection type followed by the success suffix; for example, type USB
            // gives "USB连接成功".
            connectTypeText.setText(BackgroundServiceUtil.getPcTransferConnectionType() + "连接成功");

        }
        // The disconnect button appears only for the exact wireless type; USB, matched ignoring
        // case, and any other or empty type hide it.
        if ("USB".equalsIgnoreCase(connectType)) {
            disconnectButton.setVisibility(View.GONE);
        } else if ("无线".equals(connectType)) {
            disconnectButton.setVisibility(View.VISIBLE);
        } else {
            disconnectButton.setVisibility(View.GONE);
        }
        updateSuccessCount();
        // The same state 3 also raises the disconnected dialog, which finishes the activity when
        // dismissed.
        if (state == 3 && !disconnectedDialog.isShowing()) {
            disconnectedDialog.show();
        }
    }
}
