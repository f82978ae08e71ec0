package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.menu.RingtoneDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.ResourceIds.Res_StringRes2;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.musicfees.task.ringtone.LocalMusicPlayer;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.adapter.ColorRingtoneAdapter;
import com.zaltatro.ringtone.adapter.PackRingtoneAdapter;
import com.zaltatro.ringtone.adapter.RingtoneSubAdapter;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.fragment.ManageDetailFragment;
import com.zaltatro.ringtone.fragment.RingtoneHistoryFragment;
import com.zaltatro.ringtone.model.ColorRingtone;
import com.zaltatro.ringtone.model.ImageRingtone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The ringtone region's jobs open from the running app; its history and download rules hold. */
public class RingtoneJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.ringtone.fragment.RingtoneCategoryFragment",
                "com.zaltatro.ringtone.fragment.ColorRingListFragment",
                "com.zaltatro.ringtone.fragment.KGMonthExplanationFragment",
                "com.zaltatro.ringtone.fragment.KGSearchFragment",
                "com.zaltatro.ringtone.fragment.RingtoneHistoryFragment");
    }

    /** A current-ringtone row of the manage page (KGManageFragment) opens its detail with the row's type. */
    @Test
    public void manageDetailOpens() throws Exception {
        boot();
        newFrame();
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_call");
        FragmentLauncher.startFragment(ManageDetailFragment.class, bundle);
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
        assertEquals(ManageDetailFragment.class, shown.getClass());
        assertNotNull(shown.getView());
    }

    /**
     * The set history (PackRingtoneAdapter, RingtoneHistoryFragment): the set in use (row 0, newest) shows as current,
     * an older one its date, one-key set and "静音" for no name; select-all leaves out the set in use; delete drops the
     * selected sets from the list and the stored history.
     */
    @Test
    public void historySets() throws Exception {
        boot();
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2999-03-05").getTime();
        for (int i = 1; i <= 3; i++) {
            RingtoneDao.addHistory(app, new PackRingtone(tone("call"), tone("sms"), tone("alarm"), day + i));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackRingtoneAdapter adapter = new PackRingtoneAdapter(activity, RingtoneDao.queryHistory(app));
        List<PackRingtone> sets = adapter.getItems();
        PackRingtone inUse = sets.get(0);
        assertEquals(day + 3, inUse.getTime());
        sets.get(1).getCallRingtone().setName("");
        View[] rows = new View[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = adapter.getView(i, null, new FrameLayout(activity));
            assertEquals(i == 0, rows[i].findViewById(R.id.current_ringtone_layout).getVisibility() == View.VISIBLE);
            assertEquals(i == 1, rows[i].findViewById(R.id.setting_ringtone_layout).getVisibility() == View.VISIBLE);
            assertEquals(i == 0, rows[i].findViewById(R.id.ringtone_call_img_call_tag).isSelected());
        }
        assertEquals("2999-03-05", ((TextView) rows[1].findViewById(R.id.pack_ringtone_title)).getText().toString());
        assertEquals("静音", ((TextView) rows[1].findViewById(R.id.ringtone_call_title)).getText().toString());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.btn_one_key_set).getVisibility());
        adapter.setEditMode(true);
        adapter.selectAll(true);
        View edit = adapter.getView(1, rows[1], new FrameLayout(activity));
        assertEquals(View.GONE, edit.findViewById(R.id.btn_one_key_set).getVisibility());
        assertTrue(((Checkable) edit.findViewById(R.id.cbx_del_sel_histrory_ring)).isChecked());
        assertEquals("0", inUse.getDeleteStatus());
        adapter.selectAll(false);
        adapter.deleteSelected();
        assertTrue(sets.size() >= 3);
        adapter.selectAll(true);
        adapter.deleteSelected();
        assertEquals(Arrays.asList(inUse), sets);
        List<PackRingtone> stored = RingtoneDao.queryHistory(app);
        assertEquals(1, stored.size());
        assertEquals(inUse.getId(), stored.get(0).getId());
    }

    /**
     * A result row (RingtoneSubAdapter, the search and topic lists): its number, seconds and memo ("网友上传" when none);
     * the colour-ring button is offered only with a carrier SIM and a ring-back ringtone (type 1-3), else the hot tag.
     */
    @Test
    public void resultRowsShowRingtone() throws Exception {
        boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        RingtoneSubAdapter adapter = new RingtoneSubAdapter(activity);
        ImageRingtone rbt = new ImageRingtone();
        rbt.setName("rbt");
        rbt.setMemo("null");
        rbt.setDuration(30);
        rbt.setType(1);
        ImageRingtone hot = new ImageRingtone();
        hot.setMemo("memo");
        hot.setHotTag(1);
        adapter.setItems(Arrays.asList(rbt, hot));
        for (String operator : new String[] {"46000", ""}) {
            sim.setSimOperator(operator);
            for (int i = 0; i < 2; i++) {
                View row = adapter.getView(i, null, new FrameLayout(activity));
                View button = row.findViewById(R.id.rb_rbt_ll);
                assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.rbt_number_index_text)).getText().toString());
                assertEquals(i == 0 ? "网友上传" : "memo", ((TextView) row.findViewById(R.id.ringtone_memo)).getText().toString());
                assertEquals(i == 0 ? "30秒" : "0秒", ((TextView) row.findViewById(R.id.ringtone_time)).getText().toString());
                assertEquals(operator.isEmpty() ? View.GONE : View.VISIBLE, button.getVisibility());
                assertEquals(i == 0 && !operator.isEmpty(), button.isEnabled());
                assertEquals(i == 1 || !operator.isEmpty(), row.findViewById(R.id.img_song_state_tag).getVisibility() == View.VISIBLE);
            }
        }
    }

    /**
     * Set as ringtone: a complete ringtone tapped on the call-ringtone page and a song confirmed in the song
     * menu's ringtone dialog each go into the media store (the host's provider) and become the phone's ringtone; the
     * page's set shows on the history page, with the unset SMS tone silent; a song that can't be added gets the
     * dialog's failure tip.
     */
    @Test
    public void setAsCallRingtone() throws Exception {
        boot();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Ringtone tone = tone("Probe Tone");
        tone.setFilePath(song("Probe Tone.mp3", 61440).getPath());
        tone.setDownloadState(1);
        RingtoneDao.save(app, tone, true);
        newFrame();
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_call");
        FragmentLauncher.startFragment(ManageDetailFragment.class, bundle);
        ShadowLooper.idleMainLooper();
        ListView list = FragmentLauncher.getCurrentFragment().getView().findViewById(com.zaltatro.res.R.id.mListView);
        int row = -1;
        for (int wait = 0; row < 0 && wait < 500; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Adapter rows = rows(list);
            for (int i = 0; i < rows.getCount(); i++) {
                row = tone.getId().equals(((Ringtone) rows.getItem(i)).getId()) ? i : row;
            }
        }
        list.performItemClick(null, row - list.getHeaderViewsCount(), 0);
        assertEquals("Probe Tone.mp3 61440", stored(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));

        open(RingtoneHistoryFragment.class);
        ListView sets = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.besthot_listview);
        for (int wait = 0; sets.getAdapter() == null && wait < 500; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        PackRingtoneAdapter history = (PackRingtoneAdapter) rows(sets);
        int set = 0;
        while (!"Probe Tone".equals(history.getItems().get(set).getCallRingtone().getName())) {
            set++;
        }
        View current = history.getView(set, null, new FrameLayout(app));
        assertEquals("Probe Tone", ((TextView) current.findViewById(R.id.ringtone_call_title)).getText().toString());
        assertEquals("静音", ((TextView) current.findViewById(R.id.ringtone_sms_title)).getText().toString());

        // The song menu's set-as-ringtone for a flac file (LocalMusicPlayer, as the local list's menu item starts it) opens
        // the ringtone dialog: its slot rows show, a tapped slot and OK set the song there.
        String[] names = {"Quill Lantern Waltz.flac", "Gone Song.flac"};
        String[] slots = {app.getString(Res_StringRes2.menu_ring_notification), app.getString(Res_StringRes2.menu_ring_ringtone)};
        for (int i = 0; i < 2; i++) {
            KGFile file = new KGFile();
            file.setFileName(names[i]);
            file.setFilePath(i == 0 ? song(names[i], 38917).getPath() : new File(app.getCacheDir(), names[i]).getPath());
            LocalMusic music = new LocalMusic();
            music.setKGFile(file);
            DelegateFragment page = (DelegateFragment) FragmentLauncher.getCurrentFragment();
            page.enableRxLifeDelegate(); // as the local lists that offer the menu item enable it
            Dialog last = ShadowDialog.getLatestDialog();
            new LocalMusicPlayer(page, page.getContext().getMusicFeesDelegate()).play(music);
            Dialog menu = last;
            for (int wait = 0; menu == last && wait < 200; wait++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                menu = ShadowDialog.getLatestDialog();
            }
            assertEquals(RingtoneDialog.class, menu.getClass());
            assertTrue(menu.isShowing());
            ListView rows = menu.findViewById(com.zaltatro.viper.R.id.common_dialog_list);
            assertEquals(3, rows.getChildCount());
            tap(rows, slots[i]);
            tap(menu.getWindow().getDecorView(), "确定");
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("Quill Lantern Waltz.flac 38917", stored(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));
        assertEquals(app.getString(Res_StringRes2.set_ring_tip_failure), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the shown view with the text: a list's row as the list hands a tap on it, else the view that takes the click. */
    private static void tap(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (root instanceof ListView && shows(child, text)) {
                    ((ListView) root).performItemClick(child, ((ListView) root).getPositionForView(child), 0);
                    return;
                }
                tap(child, text);
            }
        } else if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View clicked = root;
            while (!clicked.hasOnClickListeners()) {
                clicked = (View) clicked.getParent();
            }
            clicked.performClick();
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** A colour ring row (ColorRingtoneAdapter, ColorRingListFragment): an owned one (order state 1) offers "use", others "subscribe". */
    @Test
    public void colorRowsOfferUseOrSubscribe() throws Exception {
        boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorRingtoneAdapter adapter = new ColorRingtoneAdapter(activity);
        ColorRingtone owned = new ColorRingtone();
        owned.setId("owned" + System.nanoTime());
        owned.setColorStatus(1);
        adapter.setItems(Arrays.asList(owned, new ColorRingtone()));
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, new FrameLayout(activity));
            assertEquals(i == 0, row.findViewById(R.id.color_ring_btn_use).getVisibility() == View.VISIBLE);
            assertEquals(i == 1, row.findViewById(R.id.color_ring_btn_sub).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row.findViewById(R.id.color_ring_using_text).getVisibility());
        }
    }

    private static Adapter rows(ListView list) {
        Adapter rows = list.getAdapter();
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }

    /** A song file of the size in bytes in the app's files. */
    private File song(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The media store entry's display name and the count of bytes it holds. */
    private String stored(Uri uri) throws Exception {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DISPLAY_NAME}, null, null, null);
                InputStream in = app.getContentResolver().openInputStream(uri)) {
            c.moveToFirst();
            return c.getString(0) + " " + in.readAllBytes().length;
        }
    }

    private static Ringtone tone(String name) {
        Ringtone ringtone = new Ringtone();
        ringtone.setId(name + System.nanoTime());
        ringtone.setName(name);
        return ringtone;
    }
}
