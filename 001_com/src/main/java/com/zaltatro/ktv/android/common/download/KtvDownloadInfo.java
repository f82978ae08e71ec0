/*
 * Parcelable record for a KTV download: a download id, a flags int and the KGFileDownloadInfo it
 * refers to. Instances are rebuilt from a Parcel through CREATOR and the private Parcel
 * constructor, which must read the fields in the same order writeToParcel writes them.
 */
package com.zaltatro.ktv.android.common.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;

public class KtvDownloadInfo implements Parcelable {

    public long getDownloadId() {
        return downloadId;
    }

    public void setFileInfo(KGFileDownloadInfo info) {
        this.fileInfo = info;
    }

    private long downloadId;


    private int flags;

    private KGFileDownloadInfo fileInfo;

    public KtvDownloadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, file info, flags; the private constructor reads in exactly this
        // order, so any change must be made in both places or the fields shift.
        dest.writeLong(this.downloadId);
        dest.writeParcelable(this.fileInfo, flags);
        dest.writeInt(this.flags);
    }

    private KtvDownloadInfo(final Parcel in) {
        this.downloadId = in.readLong();
        // The nested parcelable is read with the class loader of KGDownloadingInfo, which must be
        // able to load whatever class writeParcelable recorded for fileInfo.
        this.fileInfo = in.readParcelable(KGDownloadingInfo.class.getClassLoader());
        this.flags = in.readInt();
    }

    /**
     * The raw Creator is what Android looks up by the name CREATOR when unparcelling; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<KtvDownloadInfo> CREATOR = new Creator() {
        @Override
        public KtvDownloadInfo createFromParcel(Parcel source) {
            return new KtvDownloadInfo(source);
        }

        @Override
        public KtvDownloadInfo[] newArray(int size) {
            return new KtvDownloadInfo[size];
        }
    };
}
