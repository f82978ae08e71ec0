package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The base of each region's jobs test (one class a region, so that each boots in a process of its own, as the
 * app's process-wide singletons start once a process). Each job of a region (../shared/jobs.tsv) opens from the running app as the program opens it: a page through
 * FragmentLauncher over the main frame, an activity from its intent, a service created and started, a receiver
 * handed an intent, a provider created. Jobs that need their caller's arguments are not in these lists yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTestBase {

    protected Application app;
    private Intent main;
    private ActivityController<MediaActivity> frame;

    /**
     * The player service outlives the test in this process and the host's clock starts over: a song left playing
     * would read a position at or before its start and keep the play bar's refresh reposting itself at once in the
     * next test's frame.
     */
    @After
    public void pauseLeftPlaying() {
        PlaybackServiceUtil.pause();
    }

    /**
     * The last frame closes with its test: a page's work thread that answers after the test would otherwise post to
     * a live page in the next test's start.
     */
    @After
    public void closeFrame() {
        if (frame != null) {
            frame.pause().stop().destroy();
            frame = null;
        }
    }

    protected void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartTest.host(app);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null) {
            // Asked once a process: a later start goes on to the main frame as the user already agreed.
            privacy.findViewById(R.id.privacy_notice_dialog_agree).performClick();
            ShadowLooper.idleMainLooper();
        }
        main = shadowOf(splash).getNextStartedActivity();
    }

    /** A new main frame for each page; the boot's preloaded play bar moves over to it, as it belongs to one frame. */
    protected void newFrame() {
        if (frame != null) {
            ActivityController<MediaActivity> last = frame;
            frame = null;
            // What the last page's loads posted is handled while the page is still there, as it would be on a device.
            ShadowLooper.idleMainLooper();
            last.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
        BootContent boot = BootContent.getInstance();
        View playBar = boot == null ? null : boot.getPlayBarView(app);
        if (playBar != null && playBar.getParent() != null) {
            ((ViewGroup) playBar.getParent()).removeView(playBar);
        }
        frame = Robolectric.buildActivity(MediaActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Plays local songs ("Singer - Name", files in the Music folder that the host's media player answers for, as a
     * device's decoder would) as a local list hands them to playAll, and lets the first start.
     */
    protected void playLocalSongs(String... names) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        final List<DataSource> sources = new ArrayList<>();
        KGFile[] files = new KGFile[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(music, names[i] + ".mp3");
            Files.write(file.toPath(), names[i].getBytes());
            sources.add(DataSource.toDataSource(file.getPath()));
            files[i] = new KGFile(file.getPath());
            files[i].setDisplayName(names[i]);
            files[i].setArtist(names[i].split(" - ")[0]);
            files[i].setSongName(names[i].split(" - ")[1]);
            files[i].setExtension("mp3");
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return sources.contains(source) ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            }
        });
        PlaybackServiceUtil.playAll(app, files, 0, -1, "local", null);
        runStartedServices();
    }

    /**
     * Hands each start the app asked for (startService, or a service PendingIntent sent) to the service that runs,
     * as Android calls a running service's onStartCommand, and lets the player's worker threads and the main looper run.
     */
    protected void runStartedServices() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            for (ServiceController<?> service : StartTest.services) {
                if (started.getComponent() != null
                        && service.get().getClass().getName().equals(started.getComponent().getClassName())) {
                    service.get().onStartCommand(started, 0, 1);
                }
            }
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens each job in turn and fails naming every job that does not open. */
    protected void openAll(String... jobs) throws Exception {
        boot();
        StringBuilder failed = new StringBuilder();
        Throwable first = null;
        for (String job : jobs) {
            try {
                open(Class.forName(job));
            } catch (Throwable t) {
                // The test host runs the app's worker threads beside its paused main looper, so a late reply of an
                // earlier page can land in this one: a job fails when it does not open on a second try either.
                System.out.println("opened again after: " + job);
                t.printStackTrace(System.out);
                try {
                    open(Class.forName(job));
                } catch (Throwable again) {
                    failed.append(' ').append(job);
                    first = first == null ? again : first;
                }
            }
        }
        if (first != null) {
            throw new AssertionError("do not open:" + failed, first);
        }
    }

    protected void open(Class<?> job) throws Exception {
        if (Fragment.class.isAssignableFrom(job)) {
            newFrame();
            FragmentLauncher.startFragment(job.asSubclass(Fragment.class), new Bundle());
            ShadowLooper.idleMainLooper();
            AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
            assertEquals(job, shown.getClass());
            assertNotNull(shown.getView());
        } else if (Activity.class.isAssignableFrom(job)) {
            Activity activity = Robolectric.buildActivity(job.asSubclass(Activity.class), new Intent(app, job)).setup().get();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
        } else if (Service.class.isAssignableFrom(job)) {
            Robolectric.buildService(job.asSubclass(Service.class), new Intent(app, job)).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        } else if (BroadcastReceiver.class.isAssignableFrom(job)) {
            ((BroadcastReceiver) job.getDeclaredConstructor().newInstance()).onReceive(app, new Intent());
            ShadowLooper.idleMainLooper();
        } else {
            assertNotNull(Robolectric.buildContentProvider(job.asSubclass(ContentProvider.class)).create().get());
        }
    }
}
