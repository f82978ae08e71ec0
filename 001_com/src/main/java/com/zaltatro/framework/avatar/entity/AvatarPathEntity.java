package com.zaltatro.framework.avatar.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * One author's avatar as the avatar service answers it: the author, the default image url and the
 * local image paths with their hashes. Broadcast to other modules as a Parcelable; the player reads
 * it as an AuthorBaseInfo.
 */
public class AvatarPathEntity extends AuthorBaseInfo {

    private String defaultUrl;
    private String localPath;
    private boolean hashMode;
    /** The rank the service gives the author's images; 0 when it gives none. */
    private int priority;
    /** The size (px) the default url was sized to; 0 when it carries no size. */
    private int size;
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageHashes = new ArrayList<>();

    public AvatarPathEntity() {
    }

    protected AvatarPathEntity(Parcel in) {
        super(in);
        defaultUrl = in.readString();
        localPath = in.readString();
        hashMode = in.readInt() != 0;
        priority = in.readInt();
        size = in.readInt();
        imagePaths = in.createStringArrayList();
        imageHashes = in.createStringArrayList();
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setHashMode(boolean hashMode) {
        this.hashMode = hashMode;
    }

    /** Whether the images are the file-hash (720p) kind, which can come through the download engine. */
    public boolean isHashMode() {
        return hashMode;
    }

    /** The author's picture at its size: the default url. */
    public String getUrl() {
        return defaultUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public List<String> getImageHashes() {
        return imageHashes;
    }

    public void setImageHashes(List<String> imageHashes) {
        this.imageHashes = imageHashes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(defaultUrl);
        dest.writeString(localPath);
        dest.writeInt(hashMode ? 1 : 0);
        dest.writeInt(priority);
        dest.writeInt(size);
        dest.writeStringList(imagePaths);
        dest.writeStringList(imageHashes);
    }

    public static final Creator<AvatarPathEntity> CREATOR = new Creator<AvatarPathEntity>() {
        @Override
        public AvatarPathEntity createFromParcel(Parcel in) {
            return new AvatarPathEntity(in);
        }

        @Override
        public AvatarPathEntity[] newArray(int size) {
            return new AvatarPathEntity[size];
        }
    };
}
