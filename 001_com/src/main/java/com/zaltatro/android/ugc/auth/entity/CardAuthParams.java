/*
 * Holds one user's ID-card verification data: three photo URLs, each paired with an int state,
 * plus the real name, card number and idStatus. CardPicStateProtocol fills it from the server's
 * reply, and UploadCardInfoProtocol reads the name and card number from it to build its request.
 * It is a Parcelable, so it can be passed between Android components, and writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types.
 */
package com.zaltatro.android.ugc.auth.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CardAuthParams implements Parcelable {

    private String frontImageUrl;// 身份证正面照
    /**
     * Filled from pic1_status by CardPicStateProtocol. The class has setters but no getters for
     * the three image URLs and their states, so those values leave the object only through
     * toString and the Parcel.
     */
    private int frontImageState;
    private String backImageUrl;// 身份证反面照
    private int backImageState;
    private String handleImageUrl;// 手持身份证
    private int handleImageState;
    private String trueName;
    private String cardNum;
    /**
     * Filled from id_status in the server reply. It stays 0 when the no-argument constructor is
     * used and nothing sets it.
     */
    private int idStatus;

    public CardAuthParams() {

    }

    public void setFrontImageUrl(String frontImageUrl) {
        this.frontImageUrl = frontImageUrl;
    }

    public void setFrontImageState(int frontImageState) {
        this.frontImageState = frontImageState;
    }

    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

    public void setBackImageState(int backImageState) {
        this.backImageState = backImageState;
    }

    public void setHandleImageUrl(String handleImageUrl) {
        this.handleImageUrl = handleImageUrl;
    }

    public void setHandleImageState(int handleImageState) {
        this.handleImageState = handleImageState;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int nameNumState) {
        this.idStatus = nameNumState;
    }

    @Override
    public String toString() {
        return "CardAuthParams{" +
                "urlFore='" + frontImageUrl + '\'' +
                ", urlForeState=" + frontImageState +
                ", urlBack='" + backImageUrl + '\'' +
                ", urlBackState=" + backImageState +
                ", urlHandle='" + handleImageUrl + '\'' +
                ", urlHandleState=" + handleImageState +
                ", name='" + trueName + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", nameNumState=" + idStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written as string, int, string, int, string, int, string, string, int. The
        // Parcel constructor reads them back in exactly this order, so a new field must go at the
        // same position in both.
        dest.writeString(this.frontImageUrl);
        dest.writeInt(this.frontImageState);
        dest.writeString(this.backImageUrl);
        dest.writeInt(this.backImageState);
        dest.writeString(this.handleImageUrl);
        dest.writeInt(this.handleImageState);
        dest.writeString(this.trueName);
        dest.writeString(this.cardNum);
        dest.writeInt(this.idStatus);
    }

    /**
     * Used by CREATOR. The Parcel stores no field names, so each read takes the next value that
     * writeToParcel wrote.
     */
    protected CardAuthParams(Parcel in) {
        this.frontImageUrl = in.readString();
        this.frontImageState = in.readInt();
        this.backImageUrl = in.readString();
        this.backImageState = in.readInt();
        this.handleImageUrl = in.readString();
        this.handleImageState = in.readInt();
        this.trueName = in.readString();
        this.cardNum = in.readString();
        this.idStatus = in.readInt();
    }

    public static final Creator<CardAuthParams> CREATOR = new Creator<CardAuthParams>() {
        @Override
        public CardAuthParams createFromParcel(Parcel source) {
            return new CardAuthParams(source);
        }

        @Override
        public CardAuthParams[] newArray(int size) {
            return new CardAuthParams[size];
        }
    };
}
