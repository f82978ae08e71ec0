/*
 * Describes a media item by the SourceBox it came from, a small record of a numeric id, an int
 * type and a string tag. A SourceBox can be built from values, read from or written to a JSON
 * object under the keys a, b and c, copied, and sent across a Parcel. An id of 0 marks a box as
 * empty. Both JSON methods then use a default box supplied by the caller in its place.
 */
package com.zaltatro.common.player.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IMedia {
    SourceBox getSourceBox();

    /**
     * 播放渠道
     */
    public class SourceBox implements Parcelable {

        /**
         * These preset instances are shared and set only the id, leaving type 0 and tag null.
         * Because the fields are public and writable, a change made through one of them is seen by
         * every user of that constant.
         */
        public final static SourceBox SOURCE_BOX_102401 = createWithId(102401);
        public final static SourceBox SOURCE_BOX_102411 = createWithId(102411);
        public final static SourceBox SOURCE_BOX_102402 = createWithId(102402);
        public final static SourceBox SOURCE_BOX_102403 = createWithId(102403);
        public final static SourceBox SOURCE_BOX_102413 = createWithId(102413);
        public final static SourceBox SOURCE_BOX_102423 = createWithId(102423);
        public final static SourceBox SOURCE_BOX_102404 = createWithId(102404);
        public final static SourceBox SOURCE_BOX_102414 = createWithId(102414);
        public static final Creator<SourceBox> CREATOR = new Creator<SourceBox>() {

            @Override
            public SourceBox createFromParcel(Parcel source) {
                return new SourceBox(source);
            }

            @Override
            public SourceBox[] newArray(int size) {
                return new SourceBox[size];
            }
        };
        public long id;
        public int type = 0;
        public String tag;

        public SourceBox() {
        }

        /**
         * Only id decides emptiness, so a box with id 0 still counts as empty even when its type
         * or tag is set.
         */
        public boolean isEmpty() {
            return id == 0;
        }

        public static SourceBox createWithId(long id) {
            SourceBox box = new SourceBox();
            box.id = id;
            return box;
        }

        public static SourceBox create(long id, int type, String tag) {
            SourceBox box = new SourceBox();
            box.id = id;
            box.type = type;
            box.tag = tag;
            return box;
        }

        /**
         * Always returns a new box. If obj is null, or key a gives id 0, all three fields are
         * replaced by those of defSourceBox, so a parsed type or tag is dropped too. With a null
         * default, copyFrom does nothing and the box keeps whatever was parsed.
         */
        public static SourceBox fromJson(JSONObject obj, SourceBox defSourceBox) {
            SourceBox sourceBox = new SourceBox();
            if (obj != null) {
                sourceBox.id = obj.optLong("a");
                sourceBox.type = obj.optInt("b");
                sourceBox.tag = obj.optString("c");
            }

            if (obj == null || sourceBox.isEmpty()) {
                sourceBox.copyFrom(defSourceBox);
            }

            return sourceBox;
        }

        /**
         * Writes the default's fields when sourceBox is null or empty, so defSourceBox must then
         * be non-null or a NullPointerException is thrown.
         */
        public static JSONObject toJson(SourceBox sourceBox, SourceBox defSourceBox) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (sourceBox == null || sourceBox.isEmpty()) {
                    jsonObject.put("a", defSourceBox.id);
                    jsonObject.put("b", defSourceBox.type);
                    jsonObject.put("c", defSourceBox.tag);
                } else {
                    jsonObject.put("a", sourceBox.id);
                    jsonObject.put("b", sourceBox.type);
                    jsonObject.put("c", sourceBox.tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * copy传入SourceBox的值
         * {@link #copy()} 当创建新对象并拷贝时使用更佳
         *
         * @param box 需要拷贝的SourceBox
         */
        public void copyFrom(SourceBox box) {
            if (box == null)
                return;
            this.id = box.id;
            this.type = box.type;
            this.tag = box.tag;
        }

        /**
         * Unlike copyFrom, this returns a separate instance, so later changes to either box do not
         * reach the other.
         */
        public SourceBox copy() {
            return SourceBox.create(this.id, this.type, this.tag);
        }

        /**
         * Reads in the same order that writeToParcel writes: long id, then int type, then string
         * tag. Changing one side needs the same change on the other.
         */
        private SourceBox(Parcel in) {
            this.id = in.readLong();
            this.type = in.readInt();
            this.tag = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeInt(this.type);
            dest.writeString(tag);
        }

        @Override
        public String toString() {
            return "[" + id + ", " + type + ", " +tag +"]";
        }
    }
}
