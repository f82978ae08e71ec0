package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car sound effects: car brands, and the car whose effect is in use, which is kept in a file
 * so that the car page shows it again.
 */
public class ViperCarEntity {

    private static final String SELECTED_CAR_FILE = KGCommonApplication.getContext().getFilesDir().toString() + "/viper_car";
    private static final String CAR_DIR = CommonConstants.APP_ROOT_PATH + ".car/";

    /** Null when no car was chosen yet. */
    public static Car getSelectedCar() {
        String content = FileUtils.readText(SELECTED_CAR_FILE);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return Car.fromJson(new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveSelectedCar(Car car) {
        if (car != null) {
            FileUtils.writeText(SELECTED_CAR_FILE, car.toJson().toString());
        }
    }

    public static class Brand implements Parcelable {
        private int id;
        private String name;
        private String logoUrl;

        public static final Creator<Brand> CREATOR = new Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel in) {
                Brand brand = new Brand();
                brand.id = in.readInt();
                brand.name = in.readString();
                brand.logoUrl = in.readString();
                return brand;
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(logoUrl);
        }

        public static Brand fromJson(JSONObject json) {
            Brand brand = new Brand();
            brand.id = json.optInt("id");
            brand.name = json.optString("name");
            brand.logoUrl = json.optString("logo_url");
            return brand;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("logo_url", logoUrl);
            return json;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }

    /**
     * A car model and its effect file. The preset file is downloaded to the car folder, an update
     * lands beside it until it is complete, and the tuner saves the user's own file there too.
     */
    public static class Car {
        private int id;
        private String name;
        private Brand brand;
        private String downloadUrl;
        private String backupUrl;
        private long fileSize;
        private String fileHash;
        private String version;
        private long commentCount;

        static Car fromJson(JSONObject json) {
            Car car = new Car();
            car.id = json.optInt("id");
            car.name = json.optString("name");
            JSONObject brandJson = json.optJSONObject("brand");
            car.brand = brandJson != null ? Brand.fromJson(brandJson) : null;
            car.downloadUrl = json.optString("download_url");
            car.backupUrl = json.optString("backup_url");
            car.fileSize = json.optLong("file_size");
            car.fileHash = json.optString("file_hash");
            car.version = json.optString("version");
            car.commentCount = json.optLong("comment_count");
            return car;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("name", name);
                if (brand != null) {
                    json.put("brand", brand.toJson());
                }
                json.put("download_url", downloadUrl);
                json.put("backup_url", backupUrl);
                json.put("file_size", fileSize);
                json.put("file_hash", fileHash);
                json.put("version", version);
                json.put("comment_count", commentCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public String getRecFilePath() {
            return CAR_DIR + id + ".vpf";
        }

        public String getUpdateFilePath() {
            return CAR_DIR + id + ".vpf.update";
        }

        public String getCustomFilePath() {
            return CAR_DIR + id + "_custom.vpf";
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Brand getBrand() {
            return brand;
        }

        public void setBrand(Brand brand) {
            this.brand = brand;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getBackupUrl() {
            return backupUrl;
        }

        public void setBackupUrl(String backupUrl) {
            this.backupUrl = backupUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(long commentCount) {
            this.commentCount = commentCount;
        }
    }
}
