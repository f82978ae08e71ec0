package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.app.eq.comment.protocol.SoundAuthorizer;
import com.zaltatro.android.netmusic.discovery.video.VideoItem;

import java.io.File;

/**
 * One video that the release page publishes. The file store grants an upload into the video
 * bucket; the file goes up as a multipart upload (initiate, the parts the store does not hold
 * yet, complete), and then the video dynamic is posted with VideoPublisher.
 */
public class VideoPublishRequest {

    /** Bytes sent per part. */
    private static final int PART_SIZE = 1024 * 1024;

    private final VideoReleaseParams params;

    public VideoPublishRequest(VideoReleaseParams params) {
        this.params = params;
    }

    /** Runs every step on the calling thread; null when the video could not be uploaded. */
    public VideoPublisher.PublishResult publish() {
        VideoItem video = params.getVideo();
        if (video == null) {
            return null;
        }
        SoundAuthorizer.AuthorizeResult grant = SoundAuthorizer.authorize("vmobile");
        if (!grant.isSuccess()) {
            return null;
        }
        File file = new File(video.getUploadFilePath());
        VideoMultipartInitiate.InitiateResult init = new VideoMultipartInitiate().initiate(grant.uploadUrl, grant.token, file.getName());
        if (init.status != 1) {
            return null;
        }
        video.setUploadSession(init.uploadHost, init.uploadId, init.fileName, grant.token);
        // An upload taken up again goes on after the parts and bytes the store already holds.
        UploadPartQuery.PartQueryResult held = new UploadPartQuery().queryPartNumber(video);
        int partNumber = held.status == 1 ? held.partNumber : 0;
        long offset = held.status == 1 ? held.totalLength : 0;
        long total = file.length();
        while (offset < total) {
            int length = (int) Math.min(PART_SIZE, total - offset);
            partNumber++;
            if (new UploadPartSender().uploadPart(video, partNumber, (int) offset, length).status != 1) {
                return null;
            }
            offset += length;
        }
        if (new VideoMultipartComplete().completeMultipart(video, partNumber).status != 1) {
            return null;
        }
        return new VideoPublisher().publishVideo(params);
    }
}
