/*
 * Holds one author's id, publish flag, name and avatar. Gson fills it from JSON through the
 * SerializedName keys, and Android passes it between components as a Parcelable.
 */
package com.zaltatro.android.netmusic.bills.singer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthorDetail implements Parcelable {

    public AuthorDetail(){

    }

    public static AuthorDetail parseJson(String jsonData){
        try {
            Gson gson = new Gson();
            AuthorDetail authorDetail = gson.fromJson(jsonData,AuthorDetail.class);
            return authorDetail;
        } catch (Exception e) {
            // Any parse failure yields null instead of an exception, so callers must check the
            // result.
            return null;
        }
    }

    @SerializedName("author_id")
    public int authorId;
    @SerializedName("is_publish")
    public int isPublish;
    @SerializedName("author_name")
    public String authorName;
    @SerializedName("avatar")
    public String avatar;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the same order the Parcel constructor reads them; changing one side
     * alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.authorId);
        dest.writeInt(this.isPublish);
        dest.writeString(this.authorName);
        dest.writeString(this.avatar);
    }

    protected AuthorDetail(Parcel in) {
        this.authorId = in.readInt();
        this.isPublish = in.readInt();
        this.authorName = in.readString();
        this.avatar = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<AuthorDetail> CREATOR = new Parcelable.Creator<AuthorDetail>() {
        @Override
        public AuthorDetail createFromParcel(Parcel source) {
            return new AuthorDetail(source);
        }

        @Override
        public AuthorDetail[] newArray(int size) {
            return new AuthorDetail[size];
        }
    };
}
