// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): audio recording starts pass through here and go on to the Android call; nothing is watched or reported.
package com.tencent.qmethod.pandoraex.monitor;

import android.media.AudioRecord;

public class AudioMonitor {

    public static void startRecording(AudioRecord record) {
        record.startRecording();
    }
}
