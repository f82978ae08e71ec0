/*
 * Parcelable carrier for a notification's type, title, content, URL and extra text. Only
 * notifyType has accessors, so the other fields are set and read only inside this package or
 * through parceling.
 */
package com.zaltatro.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KGNotificationInfo implements Parcelable
{
    /**
     * Package-private fields so CREATOR can fill them directly without setters.
     */
    int notifyType;
    String title;
    String content;
    String url;
    String extra;

    public int getNotifyType()
    {
        return notifyType;
    }

    public void setNotifyType(int notifyType)
    {
        this.notifyType = notifyType;
    }

    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeInt(notifyType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(extra);
    }

    public static final Creator<KGNotificationInfo> CREATOR = new Creator<KGNotificationInfo>()
    {
        public KGNotificationInfo createFromParcel(Parcel in) 
        {
            return readInfo(in);
        }

        public KGNotificationInfo[] newArray(int size) 
        {
            return newInfoArray(size);
        }

        private KGNotificationInfo readInfo(Parcel source) 
        {
            // Reads in the same order writeToParcel writes: the int type first, then the four
            // strings.
            KGNotificationInfo info = new KGNotificationInfo();
            info.notifyType = source.readInt();
            info.title = source.readString();
            info.content = source.readString();
            info.url = source.readString();
            info.extra = source.readString();
            return info;
        }

        private KGNotificationInfo[] newInfoArray(int size) 
        {
            return new KGNotificationInfo[size];
        }
    };

    public int describeContents() 
    {
        return 0;
    }

}
