package com.zaltatro.android.app.player.runmode.common;

public class RunTimeFormatter {
	/**
	 * Turns seconds into minutes and seconds: 125 gives 02’05”. Minutes are not capped, so 6000
	 * seconds gives 100’00”.
	 */
	public static String formatTime(int time) {
		int min = time / 60;
		int sec = time % 60;
		// the format refers to the 2nd and 5th argument
		return String.format("%2$02d’%5$02d”", new Object[]{null, min, null, null, sec});
	}
}
