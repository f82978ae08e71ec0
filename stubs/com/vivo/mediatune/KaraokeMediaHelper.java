// Stand-in for the Vivo karaoke audio SDK (com.vivo.mediatune), which no registry serves: only the members this app calls. This host has no Vivo karaoke audio path.
package com.vivo.mediatune;

import android.content.Context;

public class KaraokeMediaHelper {
	public KaraokeMediaHelper(Context context) {
	}

	/**
	 * Whether the device routes the microphone back to the headset (ear return); only Vivo's
	 * karaoke hardware does, and this host has none.
	 */
	public boolean isDeviceSupportKaraoke() {
		return false;
	}
}
