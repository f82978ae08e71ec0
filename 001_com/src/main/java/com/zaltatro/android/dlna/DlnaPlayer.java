package com.zaltatro.android.dlna;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.dlna.device.DlnaMediaRenderer;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.dlna.DLNAPlayer;
import com.zaltatro.common.module.dlna.IDLNAMediaRenderer;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpArgument;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays on a media renderer through its AVTransport and RenderingControl actions. The renderer
 * keeps the time: while playing, updateProgress polls it every second, and a renderer that stops
 * by itself while playing has reached the end of the song. A failed action is reported as error
 * 1001 (device lost).
 */
public class DlnaPlayer implements DLNAPlayer {

    private static final String TAG = "DlnaPlayer";
    /** The listener's code for a renderer that no longer answers. */
    private static final int ERROR_DEVICE_LOST = 1001;

    private final DlnaMediaRenderer renderer;
    private Context context;
    private PlayStateListener listener;
    private volatile boolean loaded;
    private volatile boolean playing;
    private volatile int position;
    private volatile int duration;
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> polling;

    public DlnaPlayer(DlnaMediaRenderer renderer, Context context) {
        this.renderer = renderer;
        this.context = context;
    }

    @Override
    public void init(Context context, int mediaType) {
        this.context = context;
    }

    @Override
    public boolean loadDataSource(String path, boolean autoPlay, long seekPos) {
        loaded = false;
        position = 0;
        duration = 0;
        if (!transport("SetAVTransportURI", new UpnpArgument("CurrentURI", toRendererUri(path)),
                new UpnpArgument("CurrentURIMetaData", ""))) {
            return false;
        }
        loaded = true;
        notifyPrepared();
        if (autoPlay) {
            start();
        }
        if (seekPos > 0) {
            seekTo((int) seekPos);
        }
        return true;
    }

    /**
     * A renderer cannot open this device's files: the current song's local file goes through the
     * app's file server by its file id and extension (sid=42.mp3). Anything else (a URL) goes as
     * it is.
     */
    private static String toRendererUri(String path) {
        if (path == null || !path.startsWith("/")) {
            return path;
        }
        KGMusicWrapper current = KGPlayerManager.getInstance().getCurrentWrapper();
        KGFile file = current == null ? null : current.getKGFile();
        String server = DlnaPlayerManager.getInstance(null).getFileServerUrl();
        if (file == null || !path.equals(file.getFilePath()) || TextUtils.isEmpty(server)) {
            return path;
        }
        return server + "?sid=" + file.getFileId() + StringUtils.getExtension(path);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /** The renderer buffers on its own: a loaded song counts as fully buffered here. */
    @Override
    public int getBufferedPercent() {
        return loaded ? 100 : 0;
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (loaded && transport("Play", new UpnpArgument("Speed", "1"))) {
            playing = true;
            startPolling();
            try {
                if (listener != null) {
                    listener.onPlay();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void pause() {
        if (loaded && transport("Pause")) {
            playing = false;
            try {
                if (listener != null) {
                    listener.onPause2();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void stop() {
        if (loaded && transport("Stop")) {
            playing = false;
            try {
                if (listener != null) {
                    listener.onStop2();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void seekTo(int ms) {
        if (loaded && transport("Seek", new UpnpArgument("Unit", "REL_TIME"),
                new UpnpArgument("Target", formatTime(ms)))) {
            position = ms;
            try {
                if (listener != null) {
                    listener.onSeek(ms);
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    /** Stops the renderer, the polling and lets go of the listener. */
    @Override
    public void destroy() {
        if (loaded) {
            transport("Stop");
        }
        loaded = false;
        playing = false;
        listener = null;
        poller.shutdownNow();
    }

    private synchronized void startPolling() {
        if ((polling == null || polling.isDone()) && !poller.isShutdown()) {
            polling = poller.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (!playing) {
                        throw new CancellationException();
                    }
                    updateProgress();
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    /** The app plays its own queue and sends one song at a time, so the renderer's mode stays. */
    @Override
    public void setPlayMode(int mode) {
    }

    @Override
    public void setPlayControl(PlayControl control) {
    }

    @Override
    public void addPlayControl(PlayControl control) {
    }

    @Override
    public void removePlayControl(PlayControl control) {
    }

    @Override
    public IDLNAMediaRenderer getMediaRenderer() {
        return renderer;
    }

    /** RenderingControl has no balance; the renderer plays both channels as it will. */
    @Override
    public void setVolumeBalance(int percent) {
    }

    @Override
    public void setDLNAVolume(int percent) {
        rendering("SetVolume", new UpnpArgument("Channel", "Master"),
                new UpnpArgument("DesiredVolume", String.valueOf(Math.max(0, Math.min(100, percent)))));
    }

    @Override
    public int getVolume() {
        try {
            List<UpnpArgument> out = renderer.invokeRendering("GetVolume", new UpnpArgument("InstanceID", "0"),
                    new UpnpArgument("Channel", "Master"));
            UpnpArgument volume = UpnpArgument.findByName(out, "CurrentVolume");
            return volume == null || volume.value == null ? -1 : Integer.parseInt(volume.value.toString());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int updateProgress() {
        if (!loaded) {
            return position;
        }
        try {
            List<UpnpArgument> info = renderer.invokeTransport("GetPositionInfo", new UpnpArgument("InstanceID", "0"));
            UpnpArgument rel = UpnpArgument.findByName(info, "RelTime");
            UpnpArgument total = UpnpArgument.findByName(info, "TrackDuration");
            if (rel != null && rel.value != null) {
                position = parseTime(rel.value.toString());
            }
            if (total != null && total.value != null) {
                duration = parseTime(total.value.toString());
            }
            if (playing) {
                List<UpnpArgument> state = renderer.invokeTransport("GetTransportInfo",
                        new UpnpArgument("InstanceID", "0"));
                UpnpArgument current = UpnpArgument.findByName(state, "CurrentTransportState");
                if (current != null && "STOPPED".equals(String.valueOf(current.value))) {
                    playing = false;
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            }
        } catch (Exception e) {
            // The polling ends with playing; the loss is reported once.
            playing = false;
            reportLost(e);
        }
        return position;
    }

    private boolean transport(String action, UpnpArgument... arguments) {
        try {
            renderer.invokeTransport(action, withInstance(arguments));
            return true;
        } catch (Exception e) {
            reportLost(e);
            return false;
        }
    }

    private boolean rendering(String action, UpnpArgument... arguments) {
        try {
            renderer.invokeRendering(action, withInstance(arguments));
            return true;
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, action + " failed: " + e);
            }
            return false;
        }
    }

    private static UpnpArgument[] withInstance(UpnpArgument... arguments) {
        UpnpArgument[] all = new UpnpArgument[arguments.length + 1];
        all[0] = new UpnpArgument("InstanceID", "0");
        System.arraycopy(arguments, 0, all, 1, arguments.length);
        return all;
    }

    private void notifyPrepared() {
        try {
            if (listener != null) {
                listener.onPrepared();
            }
        } catch (RemoteException ignored) {
        }
    }

    private void reportLost(Exception e) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "renderer action failed: " + e);
        }
        try {
            if (listener != null) {
                listener.onError(ERROR_DEVICE_LOST, 0);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** "H:MM:SS" (fractions ignored) in milliseconds; 0 for "NOT_IMPLEMENTED" or other text. */
    static int parseTime(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            int seconds = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60
                    + (int) Double.parseDouble(parts[2].trim());
            return seconds * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String formatTime(int ms) {
        int seconds = Math.max(0, ms / 1000);
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
