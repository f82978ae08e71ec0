package com.zaltatro.android.app.msgchat.image.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the chat image preview shows for one image message: its local file when that exists,
 * otherwise the thumbnail and preview addresses, and the original with its size when one was sent.
 * Handed to the preview screen as an intent extra.
 */
public class MsgImgPreviewEntity implements Parcelable {
    public boolean isLocal;
    public String localPath;
    public boolean hasOriginal;
    public String previewUrl;
    public String thumbUrl;
    public String originalUrl;
    public long originalSize;

    public MsgImgPreviewEntity(boolean isLocal, String localPath, boolean hasOriginal, String previewUrl) {
        this.isLocal = isLocal;
        this.localPath = localPath;
        this.hasOriginal = hasOriginal;
        this.previewUrl = previewUrl;
    }

    protected MsgImgPreviewEntity(Parcel in) {
        isLocal = in.readByte() != 0;
        localPath = in.readString();
        hasOriginal = in.readByte() != 0;
        previewUrl = in.readString();
        thumbUrl = in.readString();
        originalUrl = in.readString();
        originalSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeString(localPath);
        dest.writeByte((byte) (hasOriginal ? 1 : 0));
        dest.writeString(previewUrl);
        dest.writeString(thumbUrl);
        dest.writeString(originalUrl);
        dest.writeLong(originalSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgImgPreviewEntity> CREATOR = new Creator<MsgImgPreviewEntity>() {
        @Override
        public MsgImgPreviewEntity createFromParcel(Parcel in) {
            return new MsgImgPreviewEntity(in);
        }

        @Override
        public MsgImgPreviewEntity[] newArray(int size) {
            return new MsgImgPreviewEntity[size];
        }
    };
}
