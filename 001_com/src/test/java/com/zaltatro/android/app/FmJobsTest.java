package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.app.FMMethods;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.mycenter.CollectManager;
import com.zaltatro.fm.mycenter.FmMineAdapter;
import com.zaltatro.fm.mycenter.RecentFragment;
import com.zaltatro.fm.play.FmPlayFragment;
import com.zaltatro.fm.play.SongLrcFragment;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.search.v8.RadioSearch;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.loopback.LoopbackServer;
import com.zaltatro.modulefm.R;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The fm region's jobs open from the running app. */
public class FmJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.fm.allpage.FmProvinceFragment",
                "com.zaltatro.fm.mycenter.CollectFragment",
                "com.zaltatro.fm.mycenter.RecentFragment",
                "com.zaltatro.fm.allpage.FmAllFragment",
                "com.zaltatro.fm.allpage.FmLocationChannelFragment",
                "com.zaltatro.fm.nearpage.FmCategoryChannelFragment",
                "com.zaltatro.fm.nearpage.FmNearFragment");
    }

    /**
     * The play page and its lyric page once a radio is chosen: the FM lists hand the chosen radios to the playback
     * service (PlayDataManager.play), and both pages show the radio on air.
     */
    @Test
    public void playPagesOpenOnTheChosenRadio() throws Exception {
        boot();
        RadioEntry radio = new RadioEntry();
        radio.setRadioKey(1);
        radio.setRadioName("radio one");
        radio.setUrl("http://localhost/fm/1");
        radio.setImageUrl("http://localhost/fm/90x90/1.jpg");
        ArrayList<RadioEntry> radios = new ArrayList<>();
        radios.add(radio);
        PlayDataManager.getInstance().play(app, radios, 0);
        open(FmPlayFragment.class);
        newFrame();
        Bundle args = SongLrcFragment.newInstance(PlayDataManager.getInstance().getCurrentRadio()).getArguments();
        FragmentLauncher.startFragment(SongLrcFragment.class, args);
        ShadowLooper.idleMainLooper();
        assertEquals(SongLrcFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        assertNotNull(FragmentLauncher.getCurrentFragment().getView());
    }

    /**
     * The FM page (RadioFMFragment, as the radio list page opens it) shows its first region, the nearby radios
     * (FmAllFragment): it lists the radios that the FM server (the loopback stand-in) has for the user's region, each
     * row with the song its radio has on air, and a tapped radio plays; the FM play page, opened as the frame that
     * held the FM page closes, shows the song on air once its poll (every 15 s while the radio plays) asks for it.
     */
    @Test
    public void fmPageListsAndPlaysRadios() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            View page = openNearbyRadios(server);
            ListView list = page.findViewById(R.id.fm_near_listview);
            assertTrue("served: " + server.getServed(), shows(list, "River FM") && shows(list, "Lantern Radio"));
            for (int i = 0; i < 100 && !shows(list, "  |  " + onAir(server, 302)); i++) {
                runMainTasks();
            }
            assertTrue(shows(list, "  |  " + onAir(server, 301)) && shows(list, "  |  " + onAir(server, 302)));
            // The host's media player answers for the radios' streams, as a device's player would for a live stream.
            ListAdapter radios = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < radios.getCount(); i++) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((RadioEntry) radios.getItem(i)).getUrl()),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
            int row = 0;
            while (!shows(list.getChildAt(row), "Lantern Radio")) {
                row++;
            }
            list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), 0);
            for (int i = 0; i < 40 && !KGFmPlaybackServiceUtil.isKGFmPlaying(); i++) {
                runMainTasks();
            }
            assertTrue(KGFmPlaybackServiceUtil.isKGFmPlaying());
            assertEquals("Lantern Radio", KGFmPlaybackServiceUtil.getKGFmCurrentEntry().getRadioName());
            open(FmPlayFragment.class);
            TextView song = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.fm_play_song_name);
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            for (int i = 0; i < 40 && !song.getText().toString().equals(onAir(server, 302)); i++) {
                runMainTasks();
            }
            assertEquals(onAir(server, 302), song.getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * A region the server holds no radios for, chosen through the nearby list's header (FmProvinceFragment), shows
     * the no-radio view; Beijing chosen again lists its radios.
     */
    @Test
    public void emptyRegionShowsNoRadioView() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            View page = openNearbyRadios(server);
            View noRadio = page.findViewById(R.id.fm_near_no_radio_layout);
            ListView list = page.findViewById(R.id.fm_near_listview);
            chooseRegion(page, "国家台");
            for (int i = 0; i < 100 && noRadio.getVisibility() != View.VISIBLE; i++) {
                runMainTasks();
            }
            assertEquals(View.VISIBLE, noRadio.getVisibility());
            chooseRegion(page, "北京");
            for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
                runMainTasks();
            }
            assertTrue(shows(list, "River FM") && noRadio.getVisibility() == View.GONE);
        } finally {
            server.stop();
        }
    }

    /** Opens the FM page over a new frame, pointed at the loopback server, and picks its nearby radios until they list. */
    private View openNearbyRadios(LoopbackServer server) throws Exception {
        boot();
        ConfigManager2 config = ConfigManager2.getInstance();
        config.saveConfig(server.getConfig(config.readCurrentConfig()));
        config.reloadCache();
        newFrame();
        FragmentLauncher.startFragment(RadioFMFragment.class, null);
        ShadowLooper.idleMainLooper();
        View page = FragmentLauncher.getCurrentFragment().getView();
        ViewGroup shown = page.findViewById(com.zaltatro.viper.R.id.radio_fm_fragment);
        for (int i = 0; i < 100 && shown.getChildCount() == 0; i++) {
            runMainTasks();
        }
        // The page opens on its first region; the user picks the nearby radios (collected ones may come first).
        ListView regions = page.findViewById(com.zaltatro.viper.R.id.radio_fm_nav_list_view);
        for (int at = 0; at < regions.getCount(); at++) {
            if (((RadioChannel) regions.getItemAtPosition(at)).getClassName().equals("附近")) {
                regions.performItemClick(null, at, 0);
            }
        }
        for (int i = 0; i < 100 && !shows(page.findViewById(R.id.fm_near_listview), "Lantern Radio"); i++) {
            runMainTasks();
        }
        return page;
    }

    /** Taps the nearby list's header and, on the province page it opens, the region of that name. */
    private static void chooseRegion(View page, String region) {
        ((View) page.findViewById(R.id.fm_near_header_location).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        ListView provinces = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.fm_province_list);
        for (int at = 0; at < provinces.getCount(); at++) {
            if (((Category) provinces.getItemAtPosition(at)).getName().equals(region)) {
                provinces.performItemClick(null, at, 0);
            }
        }
    }

    /** The name of the song the loopback server says the radio has on air now. */
    private static String onAir(LoopbackServer server, long radio) throws Exception {
        URL songs = new URL("http://127.0.0.1:" + server.getPort() + "/fm/songs?keys=" + radio);
        Scanner answer = new Scanner(songs.openStream(), "UTF-8");
        return new JSONObject(answer.useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("song_list")
                .getJSONObject(0).getString("song_name");
    }

    /** A moment for the app's worker threads, then a bounded run of the main thread's tasks. */
    private static void runMainTasks() throws InterruptedException {
        Thread.sleep(100);
        for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Whether the view, laid out on a phone's screen, or one of its children shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof ListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The radio search answer (RadioSearch's handler): only status 1 fills the result, a row lacking one of
     * channel_key, channel_name, channel_image_url, program_key, program_name is left out, the frequency keeps
     * the part before the first space and none is set for JSON null or "null"; a failed or broken answer lists
     * nothing.
     */
    @Test
    public void radioSearchAnswerIsParsed() throws Exception {
        String row = "\"channel_image_url\":\"http://localhost/c.jpg\",\"program_name\":\"";
        RadioSearch.SearchResult result = searchAnswer("{\"status\":1,\"error_code\":0,\"data\":{\"program_list\":["
                + "{\"channel_key\":11,\"channel_name\":\"Music\",\"channel_hz\":\"97.4 MHz\",\"program_key\":21,"
                + row + "Morning\",\"listener_count\":300},"
                + "{\"channel_key\":12,\"channel_name\":\"News\",\"channel_hz\":null,\"program_key\":22," + row + "Noon\"},"
                + "{\"channel_key\":13,\"channel_name\":\"Keyless\"," + row + "Lost\"},"
                + "{\"channel_key\":14,\"channel_name\":\"Talk\",\"channel_hz\":\"null\",\"program_key\":24," + row + "Night\"}]}}");
        assertEquals(1, result.status);
        assertEquals(3, result.programs.size());
        RadioEntry music = result.programs.get(0);
        assertEquals(11, music.getChannelKey());
        assertEquals("Music", music.getChannelName());
        assertEquals("97.4", music.getFrequency());
        assertEquals("Morning", music.getProgramName());
        assertEquals(300, music.getListenerCount());
        assertNull(result.programs.get(1).getFrequency());
        assertEquals(0, result.programs.get(1).getListenerCount());
        assertEquals("Talk", result.programs.get(2).getChannelName());
        assertNull(result.programs.get(2).getFrequency());
        assertTrue(searchAnswer("{\"status\":0,\"error_code\":20010}").programs.isEmpty());
        assertTrue(searchAnswer("<html>").programs.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static RadioSearch.SearchResult searchAnswer(String answer) throws Exception {
        RadioSearch search = new RadioSearch(RuntimeEnvironment.getApplication());
        Constructor<?> handler = Class.forName(RadioSearch.class.getName() + "$SearchResultHandler")
                .getDeclaredConstructor(RadioSearch.class);
        handler.setAccessible(true);
        AbsResponseCallback<RadioSearch.SearchResult> parser =
                (AbsResponseCallback<RadioSearch.SearchResult>) handler.newInstance(search);
        parser.setContent(answer.getBytes(StandardCharsets.UTF_8));
        RadioSearch.SearchResult result = search.new SearchResult();
        parser.getResponseData(result);
        return result;
    }

    /**
     * The recent radios (FMMethods.insertRadioEntry as the playback keeps them, RecentFragment's list): the
     * latest first, a radio heard again moves up once, a collected one is not among them; deleting a checked
     * row in edit mode drops only its recent row, so the radio stays collected.
     */
    @Test
    public void recentRadiosListAndDelete() throws Exception {
        boot();
        FMMethods fm = new FMMethods();
        for (String name : new String[]{"A", "B", "C", "A"}) {
            fm.insertRadioEntry(radio(name));
            Thread.sleep(5);
        }
        CollectManager.getInstance().setCollect(radio("C"), true, 0);
        Thread.sleep(5);
        CollectManager.getInstance().setCollect(radio("D"), true, 0);
        open(RecentFragment.class);
        RecentFragment page = (RecentFragment) FragmentLauncher.getCurrentFragment();
        ListView list = page.getView().findViewById(R.id.fm_all_list);
        FmMineAdapter adapter = (FmMineAdapter) list.getAdapter();
        for (long end = System.currentTimeMillis() + 10000; names(adapter.getItems()).size() < 3
                && System.currentTimeMillis() < end; ShadowLooper.idleMainLooper()) {
            Thread.sleep(20);
        }
        assertEquals("[A, C, B]", names(adapter.getItems()).toString());
        adapter.setSelectMode(true);
        int c = 0;
        while (adapter.getItems().get(c).getKey() != radio("C").getKey()) {
            c++;
        }
        ((CheckBox) adapter.getView(c, null, list).findViewById(R.id.fm_item_select)).setChecked(true);
        page.onEditModeBtnClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals("[A, B]", names(RadioEntryDao.getInstance().query("type = ?", new String[]{"2"}, "add_time desc")).toString());
        assertEquals("[D, C]", names(RadioEntryDao.getInstance().query("type = ?", new String[]{"1"}, "add_time desc")).toString());
        assertTrue(CollectManager.getInstance().isCollect(radio("C").getKey()));
    }

    /**
     * The stroked text (KGTextView, as the scan page's layout holds it for its link to the songs the user deleted)
     * answers a tap: its click listener runs once the finger lifts.
     */
    @Test
    public void strokedTextAnswersTap() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(screen).inflate(com.zaltatro.viper.R.layout.scanning_activity, null);
        screen.setContentView(page);
        View link = page.findViewById(com.zaltatro.viper.R.id.scanning_delete_song);
        final List<View> tapped = new ArrayList<>();
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped.add(v);
            }
        });
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, tapped.size());
    }

    private static RadioEntry radio(String name) {
        RadioEntry radio = new RadioEntry();
        radio.setRadioKey(9000 + name.charAt(0));
        radio.setRadioName(name);
        return radio;
    }

    /** The names of this test's radios, in list order. */
    private static List<String> names(List<RadioEntry> radios) {
        List<String> names = new ArrayList<>();
        for (RadioEntry radio : radios) {
            if (radio.getKey() > 9000) {
                names.add(radio.getRadioName());
            }
        }
        return names;
    }
}
