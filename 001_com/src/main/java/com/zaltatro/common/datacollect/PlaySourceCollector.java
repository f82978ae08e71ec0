/*
 * Stores and retrieves the current play-source box as a parcelable in VariableStore under key 89.
 * setSourceBox writes a copy of a preset box when pathCode is 0, otherwise a box built from the
 * arguments; getSourceBox falls back to a copy of a different preset when nothing is stored.
 */
package com.zaltatro.common.datacollect;

import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;

public class PlaySourceCollector {

	public static void setSourceBox(long pathCode, int sourceType,
			String pathName) {
		IMedia.SourceBox sb = null;
		if (pathCode == 0) {
			sb = IMedia.SourceBox.SOURCE_BOX_102404.copy();
		} else {
			String list_name = null;
			// The path name is kept as the list name only for sourceType 4; type 3 with any name
			// gives null.
			if ((sourceType == 4) && (pathName != null)) {
				list_name = pathName;
			}
			sb = IMedia.SourceBox.create(pathCode, sourceType, list_name);
		}

		VariableStore.getInstance().putParcelable(89, sb);

		DebugLog.log("burone-play", "pathCode = " + pathCode + ", type = "
				+ sourceType + ", path = " + pathName);
	}

	public static IMedia.SourceBox getSourceBox() {
		IMedia.SourceBox sb = (IMedia.SourceBox) 
				VariableStore.getInstance().getParcelable(89);

		if (sb == null) {
			sb = IMedia.SourceBox.SOURCE_BOX_102414.copy();
		}

		if (DebugLog.isDebug) {
			DebugLog.trace("burone-play", "CPValues.getSourceInfo() = " + sb);
		}

		return sb;
	}
}
