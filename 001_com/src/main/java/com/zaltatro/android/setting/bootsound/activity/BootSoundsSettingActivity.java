package com.zaltatro.android.setting.bootsound.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.setting.bootsound.entity.BootSound;
import com.zaltatro.android.setting.bootsound.event.BootSoundSetEvent;
import com.zaltatro.android.setting.bootsound.protocol.BootSoundLoader;
import com.zaltatro.android.setting.bootsound.util.BootSoundFileFilter;
import com.zaltatro.android.setting.bootsound.util.BootSoundPlaybackManager;
import com.zaltatro.android.setting.bootsound.util.BootSoundRecordDelegate;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The boot sound page: the default sound, the sounds the server lists (downloaded on choice) and
 * the user's own recordings (held to record). A tap plays the sound and makes it the boot sound.
 */
public class BootSoundsSettingActivity extends KGSwipeBackActivity implements
        BootSoundRecordDelegate.RecordCallback {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<BootSound> sounds = new ArrayList<BootSound>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private BootSoundRecordDelegate recordDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_boot_sounds_setting_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(getString(R.string.kg_slide_menu_boot_sound));
        listView = (ListView) findViewById(R.id.boot_sounds_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(sounds.get(position));
            }
        });
        BootSoundPlaybackManager.getInstance().setListener(new BootSoundPlaybackManager.PathListener() {
            @Override
            public void onRecordFinished(String path) {
            }

            @Override
            public void onRecordDeleted(String path) {
            }
        });
        recordDelegate = new BootSoundRecordDelegate(this, findViewById(R.id.boot_sounds_root), this);
        loadSounds();
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    private void loadSounds() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<BootSound> loaded = new ArrayList<BootSound>();
                BootSound defaultSound = new BootSound();
                defaultSound.setType(BootSound.TYPE_REMOTE);
                defaultSound.setName(FileUtils.getFileName(CommonConstants.DEFAULT_BOOT_SOUND));
                defaultSound.setFilePath(CommonConstants.DEFAULT_BOOT_SOUND);
                loaded.add(defaultSound);
                loaded.addAll(new BootSoundLoader().loadBootSounds());
                loaded.addAll(loadRecordings());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSounds(loaded);
                    }
                });
            }
        });
    }

    /** The user's recordings in the record folder, newest first. */
    private List<BootSound> loadRecordings() {
        List<BootSound> recordings = new ArrayList<BootSound>();
        File[] files = new File(CommonConstants.BOOT_SOUND_RECORD_DIR).listFiles(new BootSoundFileFilter());
        if (files != null) {
            for (File file : files) {
                recordings.add(createRecording(file));
            }
        }
        Collections.sort(recordings);
        return recordings;
    }

    private BootSound createRecording(File file) {
        BootSound sound = new BootSound();
        sound.setType(BootSound.TYPE_LOCAL);
        sound.setName(file.getName().substring(0, file.getName().lastIndexOf('.')));
        sound.setFilePath(file.getAbsolutePath());
        sound.setFileSize(file.length());
        sound.setLastModifyTime(file.lastModified());
        return sound;
    }

    private void showSounds(List<BootSound> loaded) {
        sounds.clear();
        sounds.addAll(loaded);
        adapter.clear();
        String current = AudioSettingsPreferences.getInstance().getBootSoundPath();
        for (int i = 0; i < sounds.size(); i++) {
            adapter.add(sounds.get(i).getName());
            if (sounds.get(i).getFilePath() != null && sounds.get(i).getFilePath().equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Plays the sound and makes it the boot sound; a listed sound is downloaded first. */
    private void choose(final BootSound sound) {
        BootSoundPlaybackManager.getInstance().play(sound.getPlayPath());
        if (!sound.isPending() || sound.isDownloaded() || FileUtils.isFileExist(sound.getFilePath())) {
            setBootSound(sound);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(sound.getSource(), sound.getFilePath());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            sound.setDownloaded(true);
                            setBootSound(sound);
                        } else {
                            showToast(R.string.no_network);
                        }
                    }
                });
            }
        });
    }

    private void setBootSound(BootSound sound) {
        AudioSettingsPreferences.getInstance().setBootSoundPath(sound.getFilePath());
        EventBus.getDefault().post(new BootSoundSetEvent(sound.getName(), false));
    }

    private boolean download(String source, String filePath) {
        File target = new File(filePath);
        File temp = new File(filePath + ".tmp");
        target.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The delegate calls back from the recorder's thread; the list changes on the main thread. */
    @Override
    public void onRecordComplete(long msDuration, final String path) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The recorder writes a working file that the list leaves out; it is kept under
                // the time of the recording.
                File recorded = new File(path);
                String name = recorded.getName();
                File target = new File(CommonConstants.BOOT_SOUND_RECORD_DIR,
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                                + name.substring(name.lastIndexOf('.')));
                target.getParentFile().mkdirs();
                if (!recorded.renameTo(target)) {
                    return;
                }
                BootSound sound = createRecording(target);
                List<BootSound> updated = new ArrayList<BootSound>(sounds);
                updated.add(sound);
                setBootSound(sound);
                showSounds(updated);
            }
        });
    }

    @Override
    public void onRecordCleared() {
        BootSoundPlaybackManager.getInstance().stop();
    }

    @Override
    public void onCountdownTick(final int countdownTime) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(countdownTime == 0 ? R.string.kg_boot_sounds_record_time_short : R.string.kg_boot_sounds_record_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordDelegate.release();
        BootSoundPlaybackManager.getInstance().release();
        uiHandler.removeCallbacksAndMessages(null);
    }
}
