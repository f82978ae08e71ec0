/*
 * Models one skin theme for the theme grid and store: its ids, title, privilege, version, download
 * and preview data, and the on-disk layout derived from them. The theme type decides how paths are
 * built. Online items take backupDirPath from setLocalBasePath or setOnlineBasePath, and local
 * items take it from setThemeTitle under SkinPaths.CUSTOM_DIR. Because those setters read
 * themeType and themeId when they run, the type and id must be set before the base path or title.
 * Items sort by update time, newest first, and clone shallowly.
 */
package com.zaltatro.android.skin.entity;

import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.entity.SkinVersion;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ThemeItem implements Serializable, Cloneable, Comparable {
    private int id;// 在线编号
    private int themeId;// 主题编号
    private int privilege;// 用户权限
    private String themeTitle;// 主题名
    private String themePackage;// 该主题包名称
    private String backupDownUrl;// 备用下载链接
    private String fileSize;// 字符串形式的文件的大小
    private String thumb;// 封面缩略图
    private String themeFilePath;// 主题文件路径
    private String originalName;
    private String backupDirPath;// 皮肤包根目录路径
    private ArrayList<String> previews = new ArrayList<>();// 封面图
    private SkinVersion skinVersion;//主题版本号
    /**
     * Set by ThemeJsonParser only when privilege is 3 and the JSON has an "extra" object.
     */
    private AlbumExtra albumExtra;
    /**
     * Both this and downloadState start at ThemeState.USE.
     */
    private ThemeState state = ThemeState.USE;
    /**
     * Starts at 4, which matches none of the ThemeType constants, so every is...Type check is
     * false until setThemeType runs.
     */
    private @ThemeType
    int themeType = 4;
    private String themeJson;// 后台返回的JSON
    private ThemeState downloadState = ThemeState.USE;
    private int downloadCount;//下载次数
    /**
     * loadCurrentTheme fills this with the app version code that saveCurrentTheme recorded.
     */
    private int skinAppCode;
    private String newTime;//新品时间
    /**
     * Sort key for compareByUpdateTime.
     */
    private long updateTime;

    /**
     * previewed, recommended and current are cleared together by resetFlags.
     */
    private boolean previewed;
    private boolean recommended;
    private boolean current;

    private int progress;
    /** Raw position of this theme in its store category's array. */
    private int categoryIndex;

    /**
     * True when the version's major exceeds 1 or its minor is at least 10. So 2.0 and 1.10 count,
     * 1.9 does not, and an item with no version is false.
     */
    public boolean isHot() {
        if (skinVersion == null) {
            return false;
        }
        return skinVersion.getMajor() > 1 || skinVersion.getMinor() >= 10;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isPreviewed() {
        return previewed;
    }

    public void setPreviewed(boolean previewed) {
        this.previewed = previewed;
    }

    /** The theme stands first in its category's list, as the theme store sent it. */
    public boolean isFirstInCategory() {
        return categoryIndex == 0;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Clears only the three view flags; progress, state and download state keep their values.
     */
    public void resetFlags() {
        previewed = false;
        recommended = false;
        current = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }



    /**
     * For online items only, sets backupDirPath to basePath + themeId + "/", e.g. ROOT_DIR + "12/"
     * for theme 12. A themeId of 0 or less throws only when DebugLog.isDebug(); otherwise the path
     * is built with that id.
     */
    public void setLocalBasePath(String basePath) {
        if (themeId <= 0) {
            if (DebugLog.isDebug()) {
                throw new IllegalArgumentException("Theme id must > 0!");
            }
        }
        if (isOnlineType()) {
            backupDirPath = basePath + String.valueOf(themeId) + "/";
        }
    }

    /**
     * Adds a version level, e.g. basePath + "12/" + major.minor + "/". For an online item
     * skinVersion must already be set, or getSkinVersion().getMajorMinor() throws
     * NullPointerException.
     */
    public void setOnlineBasePath(String basePath) {
        if (isOnlineType()) {
            backupDirPath = basePath + String.valueOf(themeId) + "/" + getSkinVersion().getMajorMinor() + "/";
        }
    }

    public void setSkinVersion(String versionStr) {
        skinVersion = new SkinVersion(versionStr);
    }

    public SkinVersion getSkinVersion() {
        return skinVersion;
    }

    /**
     * For local items the title doubles as the directory name, so backupDirPath becomes CUSTOM_DIR
     * + title + "/". This happens only if the type is already local when the title is set.
     */
    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
        if (isLocalType()) {
            backupDirPath = SkinPaths.CUSTOM_DIR + themeTitle + "/";
        }
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setThemePackage(String themePackage) {
        this.themePackage = themePackage;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Stores display text from DisplayUtils.formatFileSize, widening the int byte count to long.
     */
    public void setFormattedFileSize(int size) {
        this.fileSize = DisplayUtils.formatFileSize((long) size);
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public int getPrivilege() {
        return privilege;
    }

    public String getThemePackage() {
        return themePackage;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getThumb() {
        return thumb;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public @ThemeType
    int getThemeType() {
        return themeType;
    }

    public void setThemeType(@ThemeType int themeType) {
        this.themeType = themeType;
    }

    /** The skin's kind, its theme type: 0 default, 1 local, 2 online, 3 preset. */
    public int getSkinType() {
        return themeType;
    }

    /** The grid's "add a skin" entry: an item whose type was never set (4, no ThemeType). */
    public boolean isAddEntry() {
        return themeType == 4;
    }

    /** The skin's own name, kept beside the shown title. */
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public boolean isLocalType() {
        return themeType == ThemeType.TYPE_LOCAL;
    }

    public boolean isDefaultType() {
        return themeType == ThemeType.TYPE_DEFUALT;
    }

    public boolean isOnlineType() {
        return themeType == ThemeType.TYPE_ONLINE;
    }

    public boolean isPresetType() {
        return themeType == ThemeType.TYPE_PRESET;
    }

    public ArrayList<String> getPreviews() {
        return previews;
    }

    public void setPreviews(ArrayList<String> previews) {
        this.previews = previews;
    }

    /**
     * Recreates the list if setPreviews was given null; on a clone this appends to the list shared
     * with the original.
     */
    public void addPreview(String preview) {
        if (previews == null) {
            previews = new ArrayList<>();
        }
        previews.add(preview);
    }

    public String getBackupDownUrl() {
        return backupDownUrl;
    }

    public void setBackupDownUrl(String backupDownUrl) {
        this.backupDownUrl = backupDownUrl;
    }

    public String getBackupDirPath() {
        return backupDirPath;
    }

    /**
     * A hidden .package folder inside backupDirPath, e.g. ROOT_DIR + "12/.package/" for theme 12
     * after setLocalBasePath(ROOT_DIR).
     */
    public String getPackageDirPath() {
        return backupDirPath + ".package/";
    }

    /**
     * Online, preset and unset (4) types ignore the stored themeFilePath and derive <package dir>
     * + themeId + ".ks". For example, theme 12 gives ROOT_DIR + "12/.package/12.ks". Only local
     * and default types return what setThemeFilePath stored.
     */
    public String getThemeFilePath() {
        if (isLocalType() || isDefaultType()) {
            return themeFilePath;
        } else {
            return getPackageDirPath() + themeId + ".ks";
        }
    }

    public void setThemeFilePath(String themeFilePath) {
        this.themeFilePath = themeFilePath;
    }

    /**
     * Where a pre-downloaded theme file was saved: the online layout (setOnlineBasePath) under
     * SkinPaths.PRE_DOWNLOAD_DIR, PRE_DOWNLOAD_DIR + themeId + "/" + version + "/.package/" +
     * themeId + ".ks" (without the version level when the item has none).
     */
    public String getOldSavePath() {
        String dir = SkinPaths.PRE_DOWNLOAD_DIR + themeId + "/";
        if (skinVersion != null) {
            dir += skinVersion.getMajorMinor() + "/";
        }
        return dir + ".package/" + themeId + ".ks";
    }

    /**
     * This and the next three image paths sit directly in backupDirPath, beside the .package
     * folder.
     */
    public String getMainBgOriginPath() {
        return backupDirPath + "main_bg_origin.jpg";
    }

    public String getMainBgPath() {
        return backupDirPath + "main_bg.jpg";
    }

    public String getMenuBgPath() {
        return backupDirPath + "menu_bg.jpg";
    }

    public String getThumbBgPath() {
        return backupDirPath + "thumb_bg.jpg";
    }

    public String getThemeJson() {
        return themeJson;
    }

    public void setThemeJson(String themeJson) {
        this.themeJson = themeJson;
    }

    /**
     * Same ".info" name that ThemeJsonParser.readThemeInfo reads under ROOT_DIR + folder.
     */
    public String getInfoFilePath() {
        return getBackupDirPath() + ".info";
    }

    public ThemeState getState() {
        return state;
    }

    public void setState(ThemeState mThemeItemState) {
        this.state = mThemeItemState;
    }

    public ThemeState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(ThemeState downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getSkinAppCode() {
        return skinAppCode;
    }

    public void setSkinAppCode(int skinAppCode) {
        this.skinAppCode = skinAppCode;
    }

    public String getNewTime() {
        return newTime;
    }

    public void setNewTime(String newTime) {
        this.newTime = newTime;
    }

    /**
     * 比较两个皮肤的更新时间,预置和默认皮肤不参与比较
     */
    public int compareByUpdateTime(ThemeItem o) {
        // This early return makes a preset or default item compare equal to anything, whatever the
        // other item's type.
        if (isPresetType() || isDefaultType()) {
            return 0;
        }
        // Newer first: with this at 200 and o at 100 the result is -1; with 100 against 200 it is
        // 1. Items of different types return 0.
        if (this.themeType == o.getThemeType()) {
            if (this.updateTime == o.updateTime) {
                return 0;
            } else if (this.updateTime < o.updateTime) {
                return 1;
            } else if (this.updateTime > o.updateTime) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Any argument that is not a ThemeItem throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object o) {
        ThemeItem themeItem = (ThemeItem) o;
        return compareByUpdateTime(themeItem);
    }

    /**
     * Privilege values 1, 2 and 3 select these three checks; loadCurrentTheme sets 0, which
     * matches none of them.
     */
    public boolean isPrivilegeFree() {
        return privilege == 1;
    }

    public boolean isPrivilegeVip() {
        return privilege == 2;
    }

    public boolean isPrivilegeExtra() {
        return privilege == 3;
    }

    public void setAlbumExtra(AlbumExtra albumExtra) {
        this.albumExtra = albumExtra;
    }

    public AlbumExtra getAlbumExtra() {
        return albumExtra;
    }

    /**
     * Source-retained int constants for themeType; the field's default of 4 lies outside them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThemeType {
        int TYPE_DEFUALT = 0;
        int TYPE_LOCAL = 1;
        int TYPE_ONLINE = 2;
        int TYPE_PRESET = 3;
    }



    /**
     * Leaves out originalName, albumExtra, themeJson, the view flags, progress, downloadState and
     * the time fields.
     */
    @Override
    public String toString() {
        return "ThemeItem{" +
                "id=" + id +
                ", themeId=" + themeId +
                ", privilege=" + privilege +
                ", themeTitle='" + themeTitle + '\'' +
                ", themePackage='" + themePackage + '\'' +
                ", backupDownUrl='" + backupDownUrl + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", thumb='" + thumb + '\'' +
                ", themeFilePath='" + themeFilePath + '\'' +
                ", backupDirPath='" + backupDirPath + '\'' +
                ", skinVersion=" + skinVersion +
                ", previews=" + previews +
                ", mThemeItemState=" + state +
                ", themeType=" + themeType +
                ", downloadCount=" + downloadCount +
                '}';
    }

    /**
     * Object.clone copies fields shallowly, so previews, skinVersion and albumExtra are shared
     * with the original. Adding a preview to a copy changes the original's list too.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object object;
        object = super.clone();
        return object;
    }
}
