/*
 * Carries one location result across process boundaries as a Parcelable: coordinates,
 * administrative and street-level address strings, an error code and message, and a location type.
 * writeToParcel flattens the fields and CREATOR rebuilds them in one fixed order, so the two must
 * always be changed together. Within this class the private fields are assigned only in
 * createFromParcel, so an instance made with new stays at zero and null until it is read from a
 * parcel.
 */
package com.zaltatro.framework.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KGMaplocation implements Parcelable {
   private double latitude;
   private double longitude;
   private int errorCode;
   private String errorInfo;
   private String locationDetail;
   private int locationType;
   private String province;
   private String city;
   private String district;
   private String address;
   private String cityCode;
   private String road;
   private String adCode;
   private String poiName;
   private String street;
   private String streetNum;

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(this.latitude);
      dest.writeDouble(this.longitude);
      dest.writeInt(this.errorCode);
      dest.writeInt(this.locationType);
      dest.writeString(this.province);
      dest.writeString(this.city);
      dest.writeString(this.district);
      dest.writeString(this.address);
      dest.writeString(this.road);
      dest.writeString(this.cityCode);
      dest.writeString(this.adCode);
      dest.writeString(this.poiName);
      dest.writeString(this.street);
      dest.writeString(this.streetNum);
      dest.writeString(this.errorInfo);
      dest.writeString(this.locationDetail);
   }

   public static final Creator<KGMaplocation> CREATOR = new Creator<KGMaplocation>() {
      @Override
      public KGMaplocation createFromParcel(Parcel source) {
         // Reads must mirror writeToParcel one for one. Swapping two readString calls would
         // quietly put one address string into another field, and a misplaced readInt would shift
         // every value read after it.
         KGMaplocation location = new KGMaplocation();
         location.latitude = source.readDouble();
         location.longitude = source.readDouble();
         location.errorCode = source.readInt();
         location.locationType = source.readInt();
         location.province = source.readString();
         location.city = source.readString();
         location.district = source.readString();
         location.address = source.readString();
         location.road = source.readString();
         location.cityCode = source.readString();
         location.adCode = source.readString();
         location.poiName = source.readString();
         location.street = source.readString();
         location.streetNum = source.readString();
         location.errorInfo = source.readString();
         location.locationDetail = source.readString();


         return location;
      }

      @Override
      public KGMaplocation[] newArray(int size) {
         return new KGMaplocation[size];
      }
   };

   public int getLocationType(){
      return locationType;
   }

   public double getLatitude(){
      return latitude;
   }

   public double getLongitude(){
      return longitude;
   }

   /** 0 for a successful fix. */
   public int getErrorCode(){
      return errorCode;
   }

   /**
    * Most entries end in '#', but latitude and longitude have no separator and the final
    * locationType has none either, so a fix at 1.5, 2.0 starts
    * "latitude=1.5longitude=2.0province=...".
    */
   public String toString(){
     return (new StringBuffer())
             .append("latitude="+latitude)
             .append("longitude="+longitude)
             .append("province="+province+"#")
             .append("city="+city+"#")
             .append("district="+district+"#")
             .append("cityCode="+cityCode+"#")
             .append("adCode="+adCode+"#")
             .append("address="+address+"#")
             .append("road="+road+"#")
             .append("poiName="+poiName+"#")
             .append("street="+street+"#")
             .append("streetNum="+streetNum+"#")
             .append("errorCode="+errorCode+"#")
             .append("errorInfo="+errorInfo+"#")
             .append("locationDetail="+locationDetail+"#")
             .append("locationType="+locationType).toString();
   }

   @Override
   public int describeContents() {
      return 0;
   }
}
