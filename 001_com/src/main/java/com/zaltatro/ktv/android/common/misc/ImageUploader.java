/*
 * Uploads a Bitmap as JPEG bytes and reports failures to a listener. upload compresses the bitmap
 * and rejects a null bitmap or one of 2 MiB or more. Payloads up to 100 KiB go in one small-file
 * request. Larger ones go through uploadLargeFile, which stores the bytes, length and MD5 in
 * fields and sends the first chunk at offset 0. Each successful chunk response passes status.code
 * as the next byte offset to uploadChunk, which cuts that chunk with copyChunk and sends it.
 * Because listener, chunkSize and the file fields live on the instance, overlapping uploads on one
 * instance share them.
 */
package com.zaltatro.ktv.android.common.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.ktv.android.request.ChunkUploadRequest;
import com.zaltatro.ktv.android.request.SmallFileUploadRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.response.ResponseStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 图片上传类
 */
public class ImageUploader {
    public ImageUploader(Context context, String bizType) {
        this.context = context;
        this.bizType = bizType;
    }

    /**
     * 上传Bitmap
     */
    public void upload(Bitmap bitmap, UploadListener2 listener) {
        // Stored before the null check so the empty-bitmap error still reaches the caller.
        this.listener = listener;
        if (bitmap == null) {
            notifyError("上传Bitmap为空", ErrorType.client);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Size limits below apply to these compressed JPEG bytes, not to the bitmap's pixel
        // memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] binary = baos.toByteArray();
        int bmSize = binary.length;
        if (DebugLog.enabled) {
            DebugLog.debug("bmSize: " + bmSize);
        }
        // 1 << 21 is 2097152 bytes, so a payload of exactly 2 MiB is already rejected.
        if (bmSize >= (1 << 21)) { // 上传文件大小不能大于2M
            notifyError("上传Bitmap不能超过2M", ErrorType.client);
            return;
        }
        // The 100 KiB bound (102400 bytes) is inclusive: a payload of exactly 102400 bytes still
        // goes through the single-request path.
        if (bmSize <= 100 * 1024) { // 文件小于100k，小文件直接上传
            uploadSmallFile(binary);
        } else {
            uploadLargeFile(binary);
        }
    }

    private void notifyError(String errorMessage, ErrorType errorType) {
        if (listener != null) {
            listener.onErrorCode(errorMessage, errorType);
        }
    }

    /**
     * Used for server-side messages that carry no ErrorType, unlike notifyError.
     */
    private void notifyErrorMessage(String errorMessage) {
        if (listener != null) {
            listener.onError(errorMessage);
        }
    }

    /**
     * 上传小文件
     */
    private void uploadSmallFile(byte[] binary) {
        SmallFileUploadRequest request = new SmallFileUploadRequest(context);
        request.upload(bizType, "jpg", binary, new SmallFileUploadRequest.UploadCallback() {
            @Override
            public void onError(String errorMessage) {
                notifyErrorMessage(errorMessage);
            }

            @Override
            public void onErrorCode(String errorMessage, ErrorType errorType) {
                notifyError(errorMessage, errorType);
            }
        });
    }

    /**
     * 从fileData中截取某一块数据
     */
    private byte[] copyChunk(int offset, int length) {
        // A null result means the offset is at or past the end; uploadChunk receives it as is.
        if (offset >= this.fileLength) {
            return null;
        }
        // Clamps the final chunk: for fileLength 250000 and offset 204800, length 102400 becomes
        // 45200.
        if (offset + length > this.fileLength) {
            length = this.fileLength - offset;
        }
        byte[] buffer = new byte[length];
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(fileData, offset, buffer, 0, length);
        return buffer;
    }

    /**
     * 上传大文件
     */
    private void uploadLargeFile(byte[] binary) {
        // The 50 KiB size is written to the field, so it also carries over to later uploads on
        // this instance.
        if (!DeviceUtils.isWifiConnected(context)) {
            chunkSize = 50 * 1024;          // 非wifi环境, 分块大小设置为50k
        }

        this.fileData = binary;
        this.fileLength = binary.length;
        // The MD5 goes with every chunk request, alongside the total length.
        this.fileHash = Md5Helper.md5(binary);

        // 如果文件大小比chunkSize还小, 就直接用文件大小的值
        if (fileLength < chunkSize) {
            chunkSize = fileLength;
        }

        // 第一块
        byte[] chunkData = copyChunk(0, chunkSize); // 第一次取第一个chunk的数据
        ChunkUploadRequest request = new ChunkUploadRequest(context);
        request.upload(bizType, "jpg", fileHash, fileLength,
            chunkSize, 0, chunkData, new ChunkUploadRequest.UploadCallback() {
                @Override
                public void onSuccess(ResponseStatus status) {
                    // A non-empty message in a success response is treated as a failure and goes
                    // to onError.
                    if (!TextUtils.isEmpty(status.message)) {
                        notifyErrorMessage(status.message);
                        return;
                    }
                    // 继续下一块的上传
                    byte[] chunkData = copyChunk(status.code, chunkSize);
                    uploadChunk(status.code, chunkData);
                }

                @Override
                public void onErrorCode(String errorMessage, ErrorType errorType) {
                    notifyError(errorMessage, errorType);
                }
            });
    }

    /**
     * 上传文件块
     */
    private void uploadChunk(int offset, byte[] chunkData) {
        if (chunkData == null || chunkData.length <= 0) {
            notifyError("上传文件块为空，offset：" + offset, ErrorType.client);
            return;
        }
        ChunkUploadRequest request = new ChunkUploadRequest(context);
        request.upload(bizType, "jpg", fileHash, fileLength,
            chunkData.length, offset, chunkData, new ChunkUploadRequest.UploadCallback() {
                @Override
                public void onSuccess(ResponseStatus status) {
                    if (!TextUtils.isEmpty(status.message)) {
                        notifyErrorMessage(status.message);
                        return;
                    }
                    // 继续下一块的上传
                    byte[] chunkData = copyChunk(status.code, chunkSize);
                    uploadChunk(status.code, chunkData);
                }

                @Override
                public void onErrorCode(String errorMessage, ErrorType errorType) {
                    notifyError(errorMessage, errorType);
                }
            });
    }

    /**
     * 上传监听接口
     */
    public interface UploadListener2 {
        void onError(String errorMessage);

        /**
         * 上传错误
         */
        void onErrorCode(String errorMessage, ErrorType errorType);
    }

    private Context context = null;
    private String bizType = null;
    private UploadListener2 listener = null;
    /**
     * Defaults to 100 KiB; uploadLargeFile can lower it and never resets it.
     */
    private int chunkSize = 100 * 1024;    // 每个块的大小

    /** 文件原始二进制内容 */
    private byte[] fileData = null;
    /** 文件的md5值 */
    private String fileHash = null;
    /** 文件大小 */
    private int fileLength = 0;
}
