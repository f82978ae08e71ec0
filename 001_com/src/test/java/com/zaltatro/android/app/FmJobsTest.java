package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.play.FmPlayFragment;
import com.zaltatro.fm.play.SongLrcFragment;
import com.zaltatro.fm.play.manager.PlayDataManager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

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
}
