package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device brands and models of the sound effect community. A model is the subject of a comment
 * list, and the recently chosen ones are kept by EqManager as flat JSON of brand and model.
 */
public class ViperDevice {

    public static class Brand implements Parcelable {
        private int id;
        private String name;
        private String logoUrl;
        private String modelCount;

        public Brand() {
        }

        protected Brand(Parcel in) {
            id = in.readInt();
            name = in.readString();
            logoUrl = in.readString();
            modelCount = in.readString();
        }

        public static Brand fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            Brand brand = new Brand();
            brand.id = json.optInt("brand_id");
            brand.name = json.optString("brand");
            brand.logoUrl = json.optString("logo");
            brand.modelCount = json.optString("model_count");
            return brand;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("brand_id", id);
                json.put("brand", name);
                json.put("logo", logoUrl);
                json.put("model_count", modelCount);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(logoUrl);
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

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getModelCount() {
            return modelCount;
        }
    }

    /**
     * A device model. Its id names its comment list; the state tells whether an effect file may be
     * attached to a comment on it.
     */
    public static class Model implements Parcelable {
        private Brand brand;
        private String id;
        private int modelId;
        private String name;
        private long commentCount;
        private boolean state;

        public Model(Brand brand) {
            this.brand = brand;
        }

        protected Model(Parcel in) {
            brand = in.readParcelable(Brand.class.getClassLoader());
            id = in.readString();
            modelId = in.readInt();
            name = in.readString();
            commentCount = in.readLong();
            state = in.readInt() == 1;
        }

        /** Null if either argument is null; the model keeps the given brand. */
        public static Model fromJson(Brand brand, JSONObject json) {
            if (brand == null || json == null) {
                return null;
            }
            Model model = new Model(brand);
            model.id = json.optString("id");
            model.modelId = json.optInt("model_id");
            model.name = json.optString("model");
            model.commentCount = json.optLong("comment_count");
            model.state = json.optInt("state") == 1;
            return model;
        }

        /** Brand and model fields in one flat object, as fromJson reads them back. */
        public JSONObject toJson() throws JSONException {
            JSONObject json = brand.toJson();
            json.put("id", id);
            json.put("model_id", modelId);
            json.put("model", name);
            json.put("comment_count", commentCount);
            json.put("state", state ? 1 : 0);
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(brand, flags);
            dest.writeString(id);
            dest.writeInt(modelId);
            dest.writeString(name);
            dest.writeLong(commentCount);
            dest.writeInt(state ? 1 : 0);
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

        public String getId() {
            return id;
        }

        public int getModelId() {
            return modelId;
        }

        public String getName() {
            return name;
        }

        public long getCommentCount() {
            return commentCount;
        }

        public boolean getState() {
            return state;
        }

        /** Two models are the same device when their ids match. */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Model model = (Model) o;
            return id != null ? id.equals(model.id) : model.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }
}
