/*
 * Holds the in-memory form of a break-in device: Brand carries the brand-level fields, and Model
 * carries one device model plus a reference to its Brand. Both convert to and from org.json
 * objects, whose keys differ in part from the table's column names. Both implement Parcelable so
 * they can pass between Android components, while BreakInDeviceDao maps the same fields to table
 * columns. Identity rests on ids: Brands are equal by brandId, and Models by modelId together with
 * their Brand.
 */
package com.zaltatro.framework.database.breakin;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakInDeviceEntity {
    public static class Brand implements Parcelable {
        public Brand(){

        }

        /**
         * Reads the fields in the order writeToParcel writes them (brandId, logo, brandName,
         * modelCount); changing one order without the other scrambles the fields.
         */
        protected Brand(Parcel in) {
            brandId = in.readInt();
            logo = in.readString();
            brandName = in.readString();
            modelCount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(brandId);
            dest.writeString(logo);
            dest.writeString(brandName);
            dest.writeString(modelCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Brand> CREATOR = new Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel in) {
                return new Brand(in);
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };

        public int brandId;//大品牌id
        public String logo;//大品牌logo
        public String brandName;//大品牌名称
        public String modelCount;//大品牌下小品牌数量

        /**
         * Returns null for a null object. Missing keys give the org.json defaults, 0 for brand_id
         * and an empty string for the text fields. The name comes from the key "brand", not
         * "brand_name" as in the table.
         */
        public static Brand fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            Brand brand = new Brand();
            brand.brandId = json.optInt("brand_id");
            brand.brandName = json.optString("brand");
            brand.logo = json.optString("logo");
            brand.modelCount = json.optString("model_count");
            return brand;
        }

        /**
         * Writes the same four keys fromJson reads, so a Brand survives a toJson/fromJson round
         * trip. The exception is a null string: JSONObject.put drops the key, and fromJson then
         * reads it back as an empty string.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("brand_id", this.brandId);
                json.put("brand", this.brandName);
                json.put("logo", this.logo);
                json.put("model_count", this.modelCount);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return json;
        }

        public int getBrandId() {
            return brandId;
        }

        public String getLogo() {
            return logo;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getModelCount() {
            return modelCount;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setModelCount(String modelCount) {
            this.modelCount = modelCount;
        }

        /**
         * Equality and hashCode use brandId alone, so two Brands with the same id but different
         * names or logos are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Brand brand = (Brand) o;

            return brandId == brand.brandId;
        }

        @Override
        public int hashCode() {
            return brandId;
        }
    }

    /**
     * One device model as stored per user in break_in_device. modelVersion and isDelete travel
     * only through JSON and Parcel, because the Dao has no columns for them.
     */
    public static class Model implements Parcelable {

        public Brand brand;//设备所属大品牌

        public int modelId;//小品牌id
        public String modelName;//小品牌名称
        public int deviceUsing;//设备是否使用 1 正在使用 0 未使用
        public String modelIcon;//小品牌icon
        public long breakInTime;//总磨合时长
        public long stageRemainTime;//当前阶段剩余时长
        public int breakInProgress;//该设备磨合进度
        public int breakInStage;//磨合阶段
        /**
         * -1 means no stage was chosen by hand; the table column default and fromJson fall back to
         * the same value.
         */
        public int userSelectBreakInStage = -1;//手动选择的磨合阶段
        public long userSelectBreakInTime;//手动选择磨合的时长
        public long modelVersion;//小品牌版本号

        public int isDelete;

        /**
         * Reads in exactly the order writeToParcel writes. The Brand comes first and is rebuilt
         * through readParcelable with Brand's class loader.
         */
        protected Model(Parcel in) {
            brand = in.readParcelable(Brand.class.getClassLoader());
            modelId = in.readInt();
            modelName = in.readString();
            deviceUsing = in.readInt();
            modelIcon = in.readString();
            breakInTime = in.readLong();
            stageRemainTime = in.readLong();
            breakInProgress = in.readInt();
            breakInStage = in.readInt();
            userSelectBreakInStage = in.readInt();
            userSelectBreakInTime = in.readLong();
            modelVersion = in.readLong();
            isDelete = in.readInt();
        }

        public Model(Brand brand) {
            this.brand = brand;
        }

        /**
         * Builds a Model on the given Brand from a JSON object, or returns null if either argument
         * is null. The JSON keys are not the column names: "model" fills modelName and "is_using"
         * fills deviceUsing. A missing model_user_select_break_in_stage gives -1, while other
         * missing numbers give 0.
         */
        public static Model fromJson(Brand brandEntity, JSONObject json){
            if (brandEntity == null || json == null) {
                return null;
            }
            Model model = new Model(brandEntity);
            model.modelId = json.optInt("model_id");
            model.modelName = json.optString("model");
            model.deviceUsing = json.optInt("is_using");
            model.modelIcon = json.optString("model_icon");
            model.breakInTime = json.optLong("model_break_in_time");
            model.stageRemainTime = json.optLong("model_stage_remain_time");
            model.breakInProgress = json.optInt("model_break_in_progress");
            model.breakInStage = json.optInt("model_break_in_stage");
            model.userSelectBreakInStage = json.optInt("model_user_select_break_in_stage", -1);
            model.userSelectBreakInTime = json.optLong("model_user_select_break_in_time");
            model.modelVersion = json.optLong("model_version");

            model.isDelete = json.optInt("is_delete");
            return model;
        }

        /**
         * Starts from brand.toJson() and adds the model keys to that same object, so the result is
         * one flat object that Brand.fromJson and Model.fromJson can each read back. brand must be
         * non-null.
         */
        public JSONObject toJson(){
            JSONObject json = brand.toJson();
            try {
                json.put("model_id", this.modelId);
                json.put("model", this.modelName);
                json.put("is_using", this.deviceUsing);
                json.put("model_icon", this.modelIcon);
                json.put("model_break_in_time", this.breakInTime);
                json.put("model_stage_remain_time", this.stageRemainTime);
                json.put("model_break_in_progress", this.breakInProgress);
                json.put("model_break_in_stage", this.breakInStage);
                json.put("model_user_select_break_in_stage", this.userSelectBreakInStage);
                json.put("model_user_select_break_in_time", this.userSelectBreakInTime);
                json.put("model_version", this.modelVersion);

                json.put("is_delete", this.isDelete);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable accepts a null brand, and readParcelable on the other side then
            // returns null for it.
            dest.writeParcelable(brand, flags);
            dest.writeInt(modelId);
            dest.writeString(modelName);
            dest.writeInt(deviceUsing);
            dest.writeString(modelIcon);
            dest.writeLong(breakInTime);
            dest.writeLong(stageRemainTime);
            dest.writeInt(breakInProgress);
            dest.writeInt(breakInStage);
            dest.writeInt(userSelectBreakInStage);
            dest.writeLong(userSelectBreakInTime);
            dest.writeLong(modelVersion);
            dest.writeInt(isDelete);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Model> CREATOR = new Creator<Model>() {
            @Override
            public Model createFromParcel(Parcel in) {
                return new Model(in);
            }

            @Override
            public Model[] newArray(int size) {
                return new Model[size];
            }
        };

        public Brand getBrand() {
            return brand;
        }

        public int getModelId() {
            return modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public int getDeviceUsing() {return deviceUsing;}

        public String getModelIcon() {
            return modelIcon;
        }

        public long getBreakInTime() {
            return breakInTime;
        }

        public void setBreakInTime(long breakInTime) {
            this.breakInTime = breakInTime;
        }

        public long getStageRemainTime() {
            return stageRemainTime;
        }

        public void setStageRemainTime(long stageRemainTime) {
            this.stageRemainTime = stageRemainTime;
        }

        public int getBreakInProgress() {
            return breakInProgress;
        }

        public void setBreakInProgress(int breakInProgress) {
            this.breakInProgress = breakInProgress;
        }

        public int getBreakInStage() {
            return breakInStage;
        }

        public void setBreakInStage(int breakInStage) {
            this.breakInStage = breakInStage;
        }

        public int getUserSelectBreakInStage() {
            return userSelectBreakInStage;
        }

        public void setUserSelectBreakInStage(int userSelectBreakInStage) {
            this.userSelectBreakInStage = userSelectBreakInStage;
        }

        public long getUserSelectBreakInTime() {
            return userSelectBreakInTime;
        }

        public void setUserSelectBreakInTime(long userSelectBreakInTime) {
            this.userSelectBreakInTime = userSelectBreakInTime;
        }

        public long getModelVersion() {
            return modelVersion;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setDeviceUsing(int deviceUsing) {
            this.deviceUsing = deviceUsing;
        }

        /**
         * Two Models are equal when their modelIds and their Brands' brandIds match. brand must be
         * non-null on the receiver; a null brand on the other side only makes the result false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Model model = (Model) o;

            if (modelId != model.modelId) return false;
            return brand.equals(model.brand);
        }

        @Override
        public int hashCode() {
            // Combines the two ids with the usual multiplier of 31: brandId 2 and modelId 7 give
            // 31 * 2 + 7 = 69.
            int result = brand.hashCode();
            result = 31 * result + modelId;
            return result;
        }
    }
}
