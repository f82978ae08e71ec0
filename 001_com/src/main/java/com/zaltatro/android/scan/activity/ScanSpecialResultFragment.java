/*
 * Lists the song files passed in the "special_filelist" extra, lets the user select them, look
 * them up by file hash with the cloud song-match service, and add the selected ones to the local
 * library. Row taps and the header checkbox both change the adapter's selection, and each path
 * sets the checkbox again afterwards. Recognition hashes the files on a TaskExecutor thread,
 * stores any songs in recognizedSongs and posts code 1 or 2 to ResultHandler, which renames
 * matched rows on the main thread. Adding posts message 0 to WorkHandler, whose addSelectedSongs
 * registers the files in the background and broadcasts the new count. Whenever rows are selected,
 * both back paths ask for confirmation first.
 */
package com.zaltatro.android.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.scan.adapter.SpecialFileAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.mymusic.cloud.protocol.SongMatchProtocol;
import com.zaltatro.framework.mymusic.cloud.protocol.SongMatchResult;
import com.zaltatro.hw.biz.update.FileHashUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScanSpecialResultFragment extends DelegateActivity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private SpecialFileAdapter adapter;
    private View checkboxLayout, bottomLayout, btnAddTo, btnRecognizeSong;
    private CheckBox checkBox;
    /**
     * Bound to the looper from getWorkLooper(), so addSelectedSongs runs on that looper's thread
     * and not inside the click handler.
     */
    private WorkHandler workHandler;
    private ResultHandler resultHandler;
    private int fromType = 0;
    /**
     * Written by the recognition task just before it posts code 1, and read by ResultHandler;
     * entry i belongs to the i-th selected position.
     */
    private List<SongMatchResult.MatchedSong> recognizedSongs;
    private MessageDialog confirmDialog;
    /**
     * Kept so it can be cancelled before a new one is made, on the back key, and in onDestroy.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_special_result_activity);
        initView();

        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("特殊歌曲文件");
        getTitleDelegate().setSearchVisible(false);
        // While any row is selected, back opens the add confirmation instead of closing; with
        // nothing selected it just finishes.
        getTitleDelegate().setBackListener(
                new com.zaltatro.android.common.delegate.TitleBarDelegate.BackListener() {
                    @Override
                    public void onBackClick(View v) {
                        if (adapter.getSelectedPositions().size() > 0) {
                            confirmDialog.show();
                        } else {
                            finish();
                        }
                    }
                });

        fromType = getIntent().getIntExtra("from_type", 0);
        // ResultHandler takes no looper, so it binds to the thread running onCreate; its
        // handleMessage can therefore touch views.
        workHandler = new WorkHandler(getWorkLooper());
        resultHandler = new ResultHandler(this);

    }

    public void initView() {
        btnAddTo = findViewById(R.id.btn_add_to);
        btnRecognizeSong = findViewById(R.id.btn_recognize_song);
        btnAddTo.setOnClickListener(this);
        btnRecognizeSong.setOnClickListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        ArrayList<SpecialFileInfo> listArray = getIntent()
                .getParcelableArrayListExtra("special_filelist");
        adapter = new SpecialFileAdapter(this, listArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.bar_checkbox);
        checkboxLayout = findViewById(R.id.bar_checkbox_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        checkBox.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);

        // Positive runs the add-to button's handler and then finishes; negative finishes without
        // adding. Either way the screen closes.
        confirmDialog = new MessageDialog(context);
        confirmDialog.setMessage("是否添加已选择歌曲到本地音乐？");
        confirmDialog.setTitleVisible(false);
        confirmDialog
                .setClickListener(new DialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        confirmDialog.dismiss();
                        // performClick goes through onClick, so the tracking event and the
                        // empty-selection check apply just as for a real tap.
                        btnAddTo.performClick();
                        finish();
                    }

                    @Override
                    public void onOptionClick(DialogOption opt) {

                    }

                    @Override
                    public void onNegativeClick() {
                        confirmDialog.dismiss();
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                    EasyTraceIds.CLICK_SPECIAL_ADD_TO));
            if (adapter.getSelectedPositions().size() == 0) {
                finish();
            } else {
                // Clearing any pending message 0 before posting a new one with a 200 ms delay
                // means quick repeated taps lead to a single add.
                workHandler.removeMessages(0);
                workHandler.sendEmptyMessageDelayed(0, 200);
            }

        } else if (id == R.id.btn_recognize_song) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                    EasyTraceIds.CLICK_SPECIAL_RECOGNIZE));
            recognizeSong();

        } else if (id == R.id.bar_checkbox_layout) {
            // A tap on the surrounding layout does not change the checkbox by itself, so it is
            // toggled by hand; a tap on the checkbox has already toggled it.
            checkBox.toggle();
            syncCheckAll();

        } else if (id == R.id.bar_checkbox) {
            syncCheckAll();

        }
    }

    /**
     * Needs network and at least one selection; otherwise it returns, showing a toast only when
     * nothing is selected. The progress dialog shown here is closed by ResultHandler for both
     * result codes.
     */
    private void recognizeSong() {
        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
            return;
        }
        if (adapter.getSelectedPositions().size() == 0) {
            showToast("请选择要识别的歌曲");
            return;
        }

        showProgressDialog();
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Hashes are added in selection order because ResultHandler pairs returned song i
                // with selected position i.
                List<String> listStr = new ArrayList<String>();
                for (int i = 0; i < adapter.getSelectedPositions().size(); i++) {
                    String md5 = FileHashUtil
                            .getFileHash(new FileHelper2(
                                    ((SpecialFileInfo) adapter.getItems()
                                            .get(adapter.getSelectedPositions().get(i)))
                                            .getPath()));
                    listStr.add(md5);
                }

                SongMatchProtocol cloudTool = new SongMatchProtocol(
                        KGCommonApplication.getContext());
                SongMatchResult result = cloudTool.request(listStr,
                        0);

                // Only a non-null, successful result with a non-empty song list counts; a null
                // result or an empty list is reported as code 2.
                if (result != null && result.isSuccess()
                        && result.songs != null && !result.songs.isEmpty()) {
                    recognizedSongs = result.songs;
                    resultHandler
                            .sendEmptyMessage(1);
                } else {
                    resultHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * The weak reference lets pending messages outlive a closed screen without holding it;
     * messages are dropped once the activity is gone or finishing.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<ScanSpecialResultFragment> fragmentRef;

        public ResultHandler(ScanSpecialResultFragment fragment) {
            this.fragmentRef = new WeakReference<ScanSpecialResultFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ScanSpecialResultFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isFinishing())
                return;
            // Code 1 means songs came back and rows may be renamed; code 2 means the request
            // failed or matched nothing.
            switch (msg.what) {
                case 1:
                    if (fragment.recognizedSongs == null)
                        return;
                    // listAfterRecognize collects the selected items that were not recognized.
                    // Recognized items are renamed in place, and the list shown keeps every item.
                    ArrayList<SpecialFileInfo> listAfterRecognize = new ArrayList<SpecialFileInfo>();
                    for (int i = 0; i < fragment.recognizedSongs.size(); i++) {
                        SpecialFileInfo oldItem;
                        try {
                            // Song i is paired with the i-th selected position. If an index has no
                            // match, the exception is caught and that item is left as it was.
                            oldItem = (SpecialFileInfo) fragment.adapter
                                    .getItems().get(fragment.adapter.getSelectedPositions().get(i));
                            // A song counts as unrecognized if it is null, its hash is empty or
                            // the literal "nil", or its name is empty; otherwise the row takes the
                            // returned name.
                            if (fragment.recognizedSongs.get(i) == null
                                    || TextUtils.isEmpty(fragment.recognizedSongs
                                    .get(i).getHash())
                                    || fragment.recognizedSongs.get(i).getHash().equals("nil")
                                    || TextUtils.isEmpty(fragment.recognizedSongs
                                    .get(i).getSongName())) {// 未识别上的
                                listAfterRecognize.add(oldItem);
                            } else {

                                oldItem.setName(fragment
                                        .recognizedSongs.get(i).getSongName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                    // Compared with the number of returned songs: with 3 returned and 3
                    // unrecognized the full-failure toast shows; with 1 of 3 the partial toast
                    // shows. Rows skipped by an exception count in neither.
                    if (listAfterRecognize.size() > 0) {
                        if (listAfterRecognize.size() == fragment.recognizedSongs
                                .size())
                            fragment.showFailToast("歌曲未能识别");
                        else {
                            fragment.showFailToast("部分歌曲未能识别");
                        }
                    }

                    // 更新数据源
                    fragment.adapter.setData(new ArrayList<SpecialFileInfo>(fragment.adapter.getItems()));
                    fragment.adapter.notifyDataSetChanged();
                    // 更新checkbox
                    if (fragment.adapter.getSelectedCount() == fragment.adapter
                            .getCount()) {
                        fragment.checkBox.setChecked(true);
                    } else {
                        fragment.checkBox.setChecked(false);
                    }
                    // The dialog is closed only after the rows and checkbox are updated, for both
                    // codes.
                    if (fragment.isProgressDialogShowing()) {
                        fragment.dismissProgressDialog();
                    }
                    break;
                case 2:
                    if (fragment.isProgressDialogShowing()) {
                        fragment.dismissProgressDialog();
                    }
                    fragment.showToast("匹配异常");
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first cancels any visible toast; menu is consumed so no default menu action runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (toast != null) {
                    toast.cancel();
                }
                // The confirm dialog is shown and the key is consumed; otherwise the key is
                // passed on to the default handling below.
                if (adapter.getSelectedPositions().size() > 0) {
                    confirmDialog.show();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Toggles one row. The header checkbox is checked only when every row is selected: with 5
        // rows and 4 selected it stays unchecked.
        if (adapter.isSelected(position)) {// 已选择状态，则取消选择
            adapter.unselect(position);
        } else {// 添加到已选择列表
            adapter.select(position);
        }
        // 更新checkbox
        if (adapter.getSelectedCount() == adapter.getCount()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * 同步全选
     */
    private void syncCheckAll() {
        // By the time this runs the checkbox already holds its new state, from the widget itself
        // or from the manual toggle in onClick.
        if (checkBox.isChecked()) {
            adapter.selectAll();
        } else {
            adapter.unselectAll();
        }
    }

    /**
     * 添加已扫描歌曲到音乐库
     */
    private void addSelectedSongs() {
        // Called from WorkHandler for message 0. An empty selection shows a toast and returns
        // without closing the screen.
        if (adapter.getSelectedCount() <= 0) {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(this, getString(
                    R.string.scan_special_resule_activity_select_first),
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Each selected file's path and current name, which may have been renamed by recognition,
        // goes to addScannedFile; then two broadcasts report scan completion and the selected
        // count and positions.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < adapter.getSelectedCount(); i++) {
                    CommonServiceUtil2.addScannedFile(adapter
                                    .getItems()
                                    .get(adapter.getSelectedPosition(i))
                                    .getPath(),
                            adapter.getItems()
                                    .get(adapter.getSelectedPosition(i))
                                    .getName()
                    );
                }

                // 发送扫描完成的广播
                BroadcastUtils
                        .send(new Intent("com.zaltatro.viper.scan_over"));

                // 发送更新扫描特殊文件数量的广播
                Intent intent = new Intent(
                        "com.zaltatro.viper.action.update_scaned_special_file_num");
                intent.putExtra("special_file_num", adapter.getSelectedCount());
                intent.putExtra("special_file_list", adapter.getSelectedPositions());
                BroadcastUtils.send(intent);
            }
        });

        // Runs right after the task is queued, so the screen closes without waiting for the files
        // to be registered or the broadcasts to go out.
        finish();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
    }

    @Override
    public void onDestroy() {
        // Cancels any toast still showing so it does not stay on screen after this activity is
        // gone.
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles only message 0, which the add-to button posts after its 200 ms delay; other codes
     * are ignored.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    addSelectedSongs();
                    break;
                default:
                    break;
            }
        }
    }
}
