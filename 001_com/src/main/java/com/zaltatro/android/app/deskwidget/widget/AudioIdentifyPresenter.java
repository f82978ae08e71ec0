/*
 * Runs one song-recognition session through MusicHunter and turns its callbacks into
 * RecognizeResultListener and IdentifyStateListener calls. start and stop set the RUNNING or
 * NOT_START state and the cancelled flag, and the callbacks check that flag before reporting
 * no-match or recording errors. When recognition finishes, the first matched song or the recorded
 * file is saved to MusicHunterDao on a ThreadUtil2 worker. All database writes are serialized on
 * the lock object, and saving also removes a page of old records along with their files.
 */
package com.zaltatro.android.app.deskwidget.widget;

import android.content.Context;

import com.zaltatro.android.audioidentify.util.RecognizeResultParser;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.common.PMonitorManager;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.database.MusicHunterDao;
import com.zaltatro.framework.musichunter.IMusicHunterEvent;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.NetSongResponse;
import com.zaltatro.framework.musichunter.RecognizeResult;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 听歌识曲 <br>
 */
public class AudioIdentifyPresenter {

    public static final String TAG = AudioIdentifyPresenter.class.getName();

    /**
     * An annotation type used only to hold the two int state constants that the state field
     * switches between.
     */
    public @interface IdentifyState {
        int NOT_START = 0;
        int RUNNING = 1;
    }

    private RecognizeResultListener resultListener;
    private IdentifyStateListener stateListener;
    /**
     * Set to NOT_START by stop and by every callback that ends a session; isRunning reads only
     * this field.
     */
    private int state = IdentifyState.NOT_START;

    private MusicHunter hunter;
    /**
     * Set when the first audio slice is sent; onFinish measures the reported duration from it.
     */
    private long firstSliceTime;
    /**
     * Set by stop and cleared by start. Failure callbacks stay silent to the result listener once
     * a session is stopped, but onFinish still reports its result.
     */
    private boolean cancelled;//检索是否已取消

    private Context context;

    /**
     * An empty array used only as a monitor, so record inserts and deletes from concurrent save
     * tasks do not interleave.
     */
    public byte[] lock = new byte[0];

    /**
     * Set when MusicHunter reports its start; used as the timestamp of every record saved for the
     * session.
     */
    private long recognizeStartTime = 0;

    public AudioIdentifyPresenter(Context context) {
        this.context = context;
        hunter = new MusicHunter(context, new RecognizeCallback());
        MusicHunter.setMusicHunterCacheDir(CommonConstants.MUSIC_HUNTER_CACHE_DIR);
    }

    public void setResultListener(RecognizeResultListener listener) {
        resultListener = listener;
    }

    public void setStateListener(IdentifyStateListener listener) {
        stateListener = listener;
    }

    public boolean isRunning() {
        return state == IdentifyState.RUNNING;
    }

    public void start() {
        // A running session is cancelled before the new one begins, so only one session is active.
        if (isRunning()) {
            hunter.cancel();
        }

        state = IdentifyState.RUNNING;
        cancelled = false;
        // Enters the monitoring scene here; only onFinish exits it, with false.
        PMonitorManager.enterOrExitScenePage("", true, true);
        hunter.start(0);
    }

    public void stop() {
        state = IdentifyState.NOT_START;
        cancelled = true;
        hunter.cancel(true);
    }

    /**
     * Used for the no-match path: resets state, reports no match unless stopped, ends the session,
     * and saves the recorded file, if any, as a record built with 0.
     */
    private void handleRecognizeFinished(String file, int hotwordIndex) {
        state = IdentifyState.NOT_START;

        //识别失败
        if (resultListener != null && !cancelled) {
            resultListener.onNoMatch();
        }

        if (stateListener != null) {
            stateListener.onIdentifyEnded();
        }

        if (file != null) {
            if (DebugLog.enabled) {
                DebugLog.printError("tester", "" + file);
            }
            ThreadUtil2.execute(new SaveSongTask(MusicHunterRecord.createRecord(recognizeStartTime, file, 0, hotwordIndex)));
        }
    }

    /**
     * 识别结果监听
     */
    private class RecognizeCallback implements IMusicHunterEvent {

        @Override
        public void onInitFailure(int errorCode) {
            // Initialization failure and the no-storage and network-error callbacks below each
            // reset state, cancel the hunter, report no match unless stopped, and always tell the
            // state listener the session ended.
            state = IdentifyState.NOT_START;
            hunter.cancel();
            if (resultListener != null && !cancelled) {
                resultListener.onNoMatch();
            }

            if (stateListener != null) {
                stateListener.onIdentifyEnded();
            }
        }

        @Override
        public void onMusicHunterStart() {
            recognizeStartTime = System.currentTimeMillis();
        }

        @Override
        public void onRecordError(int time) {
            state = IdentifyState.NOT_START;
            //录音错误
            if (resultListener != null && !cancelled) {
                resultListener.onRecordError();
            }

            if (stateListener != null) {
                stateListener.onIdentifyEnded();
            }
        }

        @Override
        public void onRecognizeOnline() {
            //使用在线识别
        }

        @Override
        public void onNoStorage() {
            state = IdentifyState.NOT_START;
            //无可用存储
            hunter.cancel();
            if (resultListener != null && !cancelled) {
                resultListener.onNoMatch();
            }

            if (stateListener != null) {
                stateListener.onIdentifyEnded();
            }
        }

        //识别取消回调
        @Override
        public void onCancel(String file, int hotwordIndex, boolean isManual) {
            // Cancel and stop only reset state; they notify neither listener.
            state = IdentifyState.NOT_START;
        }

        //识别停止回调
        @Override
        public void onStop(int time) {
            state = IdentifyState.NOT_START;
        }

        //获取识别信息返回出来
        @Override
        public void onFinish(RecognizeResult response, String file, int hotwordIndex, int bass) {
            state = IdentifyState.NOT_START;
            // Elapsed time since the first slice is turned into seconds with one decimal by
            // integer division: 2345 ms / 100 = 23, then 23 / 10.0 = 2.3.
            long usedTime = System.currentTimeMillis() - firstSliceTime;

            if (resultListener != null) {
                // The result goes out whether or not the session was stopped, and before the
                // no-match check below.
                resultListener.onResult(response, file, hotwordIndex, bass, (usedTime / 100) / 10.0, "");
            }

            if (stateListener != null) {
                stateListener.onIdentifyEnded();
            }

            NetSongResponse netSongResponse = response != null ? response.getResponse() : null;
            // No match means a missing response, a missing song list, or an empty one.
            boolean noMatch = netSongResponse == null || netSongResponse.getSongs() == null ||
                    netSongResponse.getSongs().size() == 0;
            ArrayList<KGSong> records = RecognizeResultParser.parseRecognizeResult(response);
            if (noMatch) {
                hunter.cancel();
                // handleRecognizeFinished gets bass as its hotword-index argument, and it notifies
                // both listeners again, so on no match the state listener hears onIdentifyEnded
                // twice.
                handleRecognizeFinished(file, bass);
            } else {
                if (records.size() >= 1) {
                    // Only the first parsed song is saved.
                    ArrayList<KGSong> list = new ArrayList<KGSong>(1);
                    list.add(records.get(0));
                    ThreadUtil2.execute(new SaveRecordsTask(list, file, bass, (usedTime / 100) / 10.0));
                } else {
                    // A response with songs that parses to no KGSong falls back to saving the
                    // recorded file alone, like the no-match path.
                    if (file != null) {
                        if (DebugLog.enabled) {
                            DebugLog.printError("tester", "" + file);
                        }
                        ThreadUtil2.execute(new SaveSongTask(MusicHunterRecord.createRecord(recognizeStartTime, file, 0, bass)));
                    }
                }
            }

            PMonitorManager.enterOrExitScenePage("", false, true);
        }

        @Override
        public void onFirstSliceSend() {
            firstSliceTime = System.currentTimeMillis();
        }

        @Override
        public void onNetError(RecognizeResult response) {
            // Errors flagged isFromFC are ignored and the session keeps running.
            if (response.isFromFC()) {
                return;
            }

            //网络错误(网络不通、网络超时)
            hunter.cancel();
            state = IdentifyState.NOT_START;
            if (resultListener != null && !cancelled) {
                resultListener.onNoMatch();
            }

            if (stateListener != null) {
                stateListener.onIdentifyEnded();
            }
        }

        @Override
        public void onVolumeChanged(double db) {
        }

        @Override
        public void onRecordVolumeSize(double volumeSize, boolean isAmplitude) {
        }
    }

    /**
     * Writes the matched songs as history records, then saves the recorded file as a separate
     * record built with 2.
     */
    class SaveRecordsTask implements Runnable {
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        String songName;
        int mode;
        double duration;

        public SaveRecordsTask(ArrayList<KGSong> list, String file, int mode, double duration) {
            songs.addAll(list);
            this.songName = file;
            this.mode = mode;
            this.duration = duration;
        }

        @Override
        public void run() {
            // Records are built off the lock; only the database work below is serialized.
            ArrayList<MusicHunterRecord> recordList = MusicHunterRecord.createRecords(songs, recognizeStartTime, duration);
            synchronized (lock) {
                for (MusicHunterRecord insertRecord : recordList) {
                    // An existing equal record is deleted and inserted again rather than kept, so
                    // a repeat match is stored as a new row.
                    if (MusicHunterDao.hasRecord(insertRecord)) {
                        // 数据已经存在，先删除再插入
                        if (DebugLog.enabled)
                            DebugLog.print(TAG, "containsRecorded");

                        MusicHunterDao.deleteRecordItem(insertRecord);
                    }
                    if (DebugLog.enabled)
                        DebugLog.print(TAG, "insertSingleRecord");

                    MusicHunterDao.insertRecord(insertRecord);
                }
            }

            if (songName == null) return;
            saveRecord(MusicHunterRecord.createRecord(recognizeStartTime, songName, 2, mode));

        }
    }

    class SaveSongTask implements Runnable {

        MusicHunterRecord record;

        public SaveSongTask(MusicHunterRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            saveRecord(record);
        }

    }

    /**
     * Skips the insert when any stored record has the same save path, compared case-insensitively,
     * and that early return also skips the cleanup below. Otherwise it sets the result-type count
     * to the stored count plus one and inserts the record.
     */
    private void saveRecord(MusicHunterRecord recordItem) {
        synchronized (lock) {
            ArrayList<MusicHunterRecord> record = MusicHunterDao.getHistoryRecords();
            if (record != null) {
                for (int i = record.size() - 1; i >= 0; i--) {
                    if (record.get(i).getSavePath() != null) {
                        if (record.get(i).getSavePath().toLowerCase().equals(recordItem.getSavePath().toLowerCase())) {
                            return;
                        }
                    }
                }
            }

            recordItem.setResultTypeCount(MusicHunterDao.getResultTypeCount(recordItem.getResultType()) + 1);
            MusicHunterDao.insertRecord(recordItem);
        }
        // 删除取出的记录及其对应的文件
        ArrayList<MusicHunterRecord> record = MusicHunterDao.getRecordsPage(50);
        if (record != null && record.size() > 0) {
            for (MusicHunterRecord r : record) {
                if (r.getSavePath() != null) {
                    try {
                        File file = new FileHelper2(r.getSavePath());
                        if (file.exists()) {
                            FileUtils.deleteFile(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MusicHunterDao.deleteRecords(record);
        }
    }

    public void release() {
    }

}
