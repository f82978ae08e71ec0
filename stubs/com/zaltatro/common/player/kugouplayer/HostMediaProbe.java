// Stand-in for the native player core's media probe (its C++ demuxer can't be had here): where the core's libraries don't
// load, MediaProbe reads the file through the host's own metadata reader, Android's MediaMetadataRetriever, as the player
// goes on with MediaPlayer. It fills what the core's probe fills: the tags' bytes, duration, bit rate and MIME type.
package com.zaltatro.common.player.kugouplayer;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class HostMediaProbe {

    /** Probes the file at path into probe; answers the core's code: success, no such file, a failed read, or no audio (no duration). */
    static int probe(MediaProbe probe, String path) {
        if (!new File(path).isFile()) {
            return MediaProbe.MediaProbe_NO_SUCH_FILE;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return MediaProbe.MediaProbe_Not_Auido_Stream;
            }
            probe.mDuration = Long.parseLong(duration);
            probe._artist = bytes(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            probe._title = bytes(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            probe._album = bytes(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            probe.mBitrate = bitrate == null ? 0 : Integer.parseInt(bitrate);
            probe.mMimetype = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            return MediaProbe.MediaProbe_Success;
        } catch (RuntimeException e) {
            return MediaProbe.MediaProbe_File_Analysis_Fail;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left open.
            }
        }
    }

    private static byte[] bytes(String tag) {
        return tag == null ? null : tag.getBytes(StandardCharsets.UTF_8);
    }
}
