package com.zaltatro.ktv.android.common.delegate;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.crash.zip.ZipUtil;
import com.zaltatro.dto.sing.main.ClientLogUploadResult;
import com.zaltatro.ktv.android.common.misc.KtvLog;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.log.LogUploadRequest;

import java.io.File;
import java.util.List;

/**
 * Uploads the karaoke operation logs when the app-init reply asks for them (clientlogupload 1).
 * The logs are zipped by KtvLog, and each zip is sent in parts, one after another; a zip is
 * deleted once its last part went through. A failed part ends that zip's upload.
 */
public class ClientLogUploader {

    private static final String TAG = "ClientLogUploader";

    private static final int PART_SIZE = 64 * 1024;

    private static volatile ClientLogUploader instance;

    public static ClientLogUploader getInstance() {
        if (instance == null) {
            synchronized (ClientLogUploader.class) {
                if (instance == null) {
                    instance = new ClientLogUploader();
                }
            }
        }
        return instance;
    }

    public void upload(final Context context, final long userId, int clientLogUpload) {
        if (context == null || clientLogUpload != 1) {
            return;
        }
        KtvLog.uploadLogs(new ZipUtil.ZipCallback() {
            @Override
            public void onSuccess(List<File> prepareFiles, String zipFilePath) {
                File zip = new File(zipFilePath);
                uploadPart(context.getApplicationContext(), userId, zip, 0);
            }

            @Override
            public void onFailure(List<File> prepareFiles, String zipFilePath, Exception exception) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "zip failed: " + zipFilePath);
                }
            }
        });
    }

    private void uploadPart(final Context context, final long userId, final File zip, final long position) {
        final long fileSize = zip.length();
        if (position >= fileSize) {
            zip.delete();
            return;
        }
        byte[] part = FileUtils.readRange(zip.getAbsolutePath(), (int) position, PART_SIZE);
        if (part == null || part.length == 0) {
            return;
        }
        final long next = position + part.length;
        new LogUploadRequest(context).upload(userId, zip.getName(), position, fileSize,
                DisplayUtils.getNetworkTypeValue(context), Base64.encodeToString(part, Base64.NO_WRAP),
                new LogUploadRequest.LogUploadListener() {
                    @Override
                    public void onSuccess(ClientLogUploadResult data) {
                        uploadPart(context, userId, zip, next);
                    }

                    @Override
                    public void onError(int errCode, String errMsg, ErrorType errorType) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, "upload failed: " + zip.getName() + " " + errCode);
                        }
                    }
                });
    }
}
