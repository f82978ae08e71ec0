/*
 * Implements IFMMethods as a thin facade for other modules, forwarding each call to the FM
 * module's singleton managers, DAOs or newly created protocol objects. No state is kept here.
 * Calls that need a Context take the application context from KGCommonApplication, except
 * playRadioList and createPlayAdapter, which use the caller's context or activity. Lifecycle calls
 * (init, exit, stopService) pass straight through to FmAppManager.
 */
package com.zaltatro.fm.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.fm.IFMMethods;
import com.zaltatro.common.module.fm.adapter.FmPlayAdapter;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.fm.resource.FmResourceExtractor;
import com.zaltatro.fm.db.dao.RadioEntryDao;
import com.zaltatro.fm.location.LocationManager;
import com.zaltatro.fm.mycenter.CollectManager;
import com.zaltatro.fm.play.adapter.PlayStateHelper;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.preference.CachePathManager;
import com.zaltatro.fm.preference.ChannelPreference;
import com.zaltatro.fm.protocol.ProgramListLoader;
import com.zaltatro.fm.protocol.ProgramUrlProtocol;
import com.zaltatro.fm.statistics.LocationStatistics;
import com.zaltatro.fm.statistics.StatsReporter;

import java.util.ArrayList;

public class FMMethods implements IFMMethods {

	/**
	 * Passes all five arguments unchanged to the StatsReporter singleton built on the application
	 * context.
	 */
	public void reportStatistics(int stat_id, long duration, long conpontionID, int code, int stat) {

		StatsReporter.getInstance(KGCommonApplication.getContext()).report(stat_id, duration, conpontionID, code, stat);
	}

	public void reportLocation(String cityName, float accuracity, String source) {
		// A new LocationStatistics is built for every report.
		LocationStatistics loc = new LocationStatistics(KGCommonApplication.getContext());
		loc.report(cityName, accuracity, source);
	}

	@Override
	public void reportBufferTime(String url, float seconds, String stage) {
		StatsReporter.getInstance(KGCommonApplication.getContext()).reportBufferTime(url, seconds, stage);
	}

	public void setPollingTime(long time) {
		PollDataManager.getInstance().setPollingTime(time);
	}

	public void stopPolling() {
		PollDataManager.getInstance().stopPolling();
	}

	public String getPollState() {
		return PollDataManager.getInstance().getPollState();

	}

	public String getPollInfo() {
		return PollDataManager.getInstance().getPollInfo();
	}

	public String[] getCachedPaths() {
		return CachePathManager.getInstance().getCachedPaths();
	}

	public String getCachePath() {
		return CachePathManager.getInstance().getCachePath();
	}


	public void setAutoPlay(boolean bAutoPlay) {
		PlayDataManager.getInstance().setAutoPlay(bAutoPlay);
	}

	public RadioEntry getCurrentRadio() {

		return PlayDataManager.getInstance().getCurrentRadio(); 
	}

	public String getCurrentCity() {
		return LocationManager.getInstance().getCurrentCity();
	}

	public RadioEntry[] getPlayQueue() {
		return PlayDataManager.getInstance().getPlayQueue();
	}

	public int getPlayPosition() {
		return PlayDataManager.getInstance().getPlayPosition();
	}

	public long insertRadioEntry(RadioEntry entry) {
		return RadioEntryDao.getInstance().insert(entry);
	}

	/**
	 * The "2" variants go through CollectManager, keyed by program id for the query and by the
	 * whole entry for the update.
	 */
	@Override
	public boolean isCollect2(long programId) {
		return CollectManager.getInstance().isCollect(programId);
	}

	@Override
	public void setCollect2(RadioEntry entry, boolean bIsCollected, int nSource) {
		CollectManager.getInstance().setCollect(entry, bIsCollected, nSource);
	}

	@Override
	public void init() {
		FmAppManager.getInstance().init();
	}

	@Override
	public void exit() {
		FmAppManager.getInstance().exit();
	}

	@Override
	public void stopService() {
		FmAppManager.getInstance().stopService();
	}

	@Override
	public void setChannelIndex(int index) {
		ChannelPreference.getInstance().setChannelIndex(index);
	}

	@Override
	public boolean UnzipResource() {
		// Makes a new extractor on every call and returns whether its extraction succeeded.
		FmResourceExtractor s = new FmResourceExtractor(KGCommonApplication.getContext());
		return s.extract();
	}

	/**
	 * Any exception from the protocol is swallowed and null is returned, so callers must treat
	 * null as a failed lookup.
	 */
	@Override
	public String getProgramUrl(long programid) {
		String url = null;
		ProgramUrlProtocol dmanger = new ProgramUrlProtocol();
		try {
			url = dmanger.getProgramUrl(programid);
		} catch (Exception e) {
		}

		return url;
	}

	@Override
	public RadioEntry[] getRecentRadios() {
		// Selects recent-type entries, newest add_time first. An empty result returns null rather
		// than an empty array; with three matching rows the result is a three-element array in
		// that order.
		ArrayList<RadioEntry> recent = RadioEntryDao.getInstance().query("type = ?",
				new String[]{String.valueOf(RadioEntryDao.TYPE_RECENT)}, "add_time desc");
		return recent.isEmpty() ? null : recent.toArray(new RadioEntry[recent.size()]);
	}

	@Override
	public String getProgramListJson(long channelId) {
		// A new loader per call; the channel's program list comes back as a JSON string.
		return new ProgramListLoader().load(channelId);
	}

	@Override
	public void playRadioList(Context context, ArrayList<RadioEntry> playList, int index) {
		PlayDataManager.getInstance().play(context, playList, index);
	}

	@Override
	public FmPlayAdapter createPlayAdapter(Activity activity, ViewGroup layout) {
		// Each call builds a new PlayStateHelper bound to the given activity and layout.
		return new PlayStateHelper(activity, layout);
	}

}
