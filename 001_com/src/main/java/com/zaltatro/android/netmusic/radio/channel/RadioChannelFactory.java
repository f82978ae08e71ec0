/*
 * Builds the two built-in radio channels, chosen by number, and refreshes one of them in the
 * background. refreshChannelAsync creates a fresh factory for each call and saves the channel and
 * its first song through ChannelDao. It then posts a ChannelChangeEvent on the default EventBus.
 */
package com.zaltatro.android.netmusic.radio.channel;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.event.ChannelChangeEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.ChannelDao;

import de.greenrobot.event.EventBus;

public class RadioChannelFactory {
	private Channel runningChannel;
	private Channel guessChannel;
	
	public RadioChannelFactory() {
		this.runningChannel = null;
		this.guessChannel = null;
	}

	public static void refreshChannelAsync(final int channel) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Holding the class lock makes concurrent refreshes run one at a time, so their
				// saves and events do not interleave.
				synchronized (RadioChannelFactory.class) {
					Channel cnl = new RadioChannelFactory().getChannel(channel);
					ChannelDao.getInstance().saveChannel(cnl);
					if (cnl.getSongs() != null && cnl.getSongs().size() > 0) {
						ChannelDao.getInstance().saveChannelSong(cnl.getFmId(), cnl.getFmType(), cnl.getOffset(), (KGSong) cnl.getSongs().get(0));
					}
					EventBus.getDefault().post(new ChannelChangeEvent(cnl));
				}
			}
		});
	}

	/**
	 * 1 yields the running channel (type 0, fmId -100001) and 2 yields the guess channel (type -1,
	 * fmId -100002). Each is created once per factory instance and then reused. Any other number
	 * logs in debug builds and returns a new empty Channel.
	 */
	public Channel getChannel(int channel) {
		switch (channel) {
			case 1:
				if (runningChannel == null) {
					runningChannel = new Channel();
					runningChannel.setType(0);
					runningChannel.setFmId(-100001);
					runningChannel.setName("跑步电台");
					runningChannel.setTitle("跑步电台");
					runningChannel.setClassId(1);
				}
				return runningChannel;
			case 2:
				if (guessChannel == null) {
					guessChannel = new Channel();
					guessChannel.setType(-1);
					guessChannel.setFmId(-100002);
					guessChannel.setName("猜你喜欢");
					guessChannel.setTitle("猜你喜欢");
					guessChannel.setClassId(1);
				}
				return guessChannel;
			default:
				if(DebugLog.DEBUG){
					DebugLog.logError("Error State. Just Check Your Code.");
				}
			break;
		}
		return new Channel();
	}
}
