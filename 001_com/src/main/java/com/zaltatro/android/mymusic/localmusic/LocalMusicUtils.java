/*
 * Gathers static helpers for the local-music screen. They load the list in the sort order stored
 * in settings, ask for storage permission and report the result through a PermissionCallback, read
 * ids and names off LocalMusic, colour a search match inside a file name, and test tag lists. They
 * also rename audio files under up to three storage roots by appending a migration suffix and
 * updating stored paths. This runs on a background thread, and a static flag stops repeat runs
 * once one has fully succeeded.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PinyinUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.VipermusicPathManager;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class LocalMusicUtils {

    /**
     * Set only by a migration run in which every attempted root succeeded; it lives in memory, so
     * each new process tries again.
     */
    private static boolean migrated = false;

    public static List<LocalMusic> getLocalMusicList() {
        return queryLocalMusic(true);
    }

    /**
     * The sort type from settings picks the DAO query. Types 1 and 3 are passed on to
     * getUserAddedMusics, and 7 reverses the case 0 result in place. Any value not listed, such as
     * 4 or 5, yields null, so callers must accept null.
     */
    public static List<LocalMusic> queryLocalMusic(boolean needQuery) {
        List<LocalMusic> list = null;
        switch (SettingPreferences.getInstance().getLocalAudioSortType()) {
            case 0:
                list = LocalMusicDao.getUserAddedNotDeleted();
                break;
            case 1:
                list = LocalMusicDao.getUserAddedMusics(1);
                break;
            case 2:
                list = LocalMusicDao.getMostPlayedNotDeleted();
                break;
            case 3:
                list = LocalMusicDao.getUserAddedMusics(3);
                break;
            case 6:
                list = LocalMusicDao.getUserAddedByWeight();
                break;
            case 7: {
                list = LocalMusicDao.getUserAddedNotDeleted();
                Collections.reverse(list);
                break;
            }
            default:
                list = null;
                break;
        }

        return list;
    }

    /**
     * Cancelling from the rationale, through either its business-code callback or its cancel
     * listener, calls onCanceled; denial calls onDenied and a grant calls onGranted. A null
     * callback is allowed, and then nothing is reported.
     */
    public static void requestStoragePermission(final Activity ctx,
            final PermissionCallback callback, boolean isRequestTask) {
        try {
            KGPermission.with(ctx).runtime().permission(CameraUtils.STORAGE_PERMISSIONS)
                    .rationale(new KGCommonRational.Builder(ctx)
                            .setTitleResId(
                                    ResourceIds.StringRes2.comm_rational_storage_ask)
                            .setContentResId(
                                    ResourceIds.StringRes2.comm_rational_storage_save)
                            .setLocationResId(
                                    ResourceIds.StringRes2.comm_rational_permission_location)
                            .setBusinessCodeAndCallback(isRequestTask,
                                    "bc238bd8-ba37-11eb-9033-e0d55e1f5c86", () -> {
                                        if (callback != null) {
                                            callback.onCanceled();
                                        }
                                    })
                            .setCancelRequestListener(() -> {
                                if (callback != null) {
                                    callback.onCanceled();
                                }
                            })
                            .build())
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        }
                    })
                    .onGranted(new GrantAction<List<String>>() {
                        @Override
                        public void onTokenAction(String tempToken, List<String> data) {
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }
                    })
                    .start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Reached when the permission request throws IllegalStateException; no callback method
            // is called, and a storage-denied dialog is shown instead.
            DebugLog.log("checkStoragePermission===You did not register any permissions in the manifest.xml.");
            PermissionHandler.showCameraPermissionDialog(
                    ctx, ctx.getResources()
                            .getString(ResourceIds.StringRes2.permission_storage_deny_description)
            );
        } catch (Exception e) {
            // Other exceptions are only printed, so the callback receives no result.
            e.printStackTrace();
        }
    }

    public static long getLocalMusicId(LocalMusic localMusic) {
        return localMusic.getLocalMusicId();
    }

    public static long getMusicId(LocalMusic localMusic) {
        return localMusic.getMusicId();
    }

    public static long getFileId(LocalMusic localMusic) {
        return localMusic.getFileId();
    }

    public static long getAddTime(LocalMusic localMusic) {
        return localMusic.getAddTime();
    }

    /**
     * Returns the KGFile's file hash, not a path or display name, and an empty string when the
     * item has no KGFile.
     */
    public static String getFileName(LocalMusic localMusic) {
        if (localMusic.getKGFile() != null) {
            return localMusic.getKGFile().getFileHash();
        }
        return "";
    }

    public static void fillUploadFile(MusicCloudUploadFile collectInfo, LocalMusic localMusic) {
        collectInfo.setMusicHash(localMusic.getMusicHash());
        collectInfo.setLocalFileId(localMusic.getLocalMusicId());
    }

    /**
     * 根据关键字处理文件名的高亮
     */
    public static SpannableString highlightKeyword(String srcFileName, String keyword, String fileName, boolean charHighLight) {
        return highlightKeywordRange(srcFileName, keyword, fileName, charHighLight, false, 0);
    }

    /**
     * 根据关键字处理文件名的高亮
     */
    public static SpannableString highlightKeywordRange(String srcFileName, String keyword, String fileName, boolean charHighLight,
                                                        boolean isFromLast, int startIndex) {
        // keyword is located in fileName, and that position is mapped onto srcFileName by walking
        // its characters with a running index, curIndex. A Latin letter or a CJK character from
        // U+4E00 to U+9FBB advances curIndex by the length of its pinyin from PinyinUtils, or by 1
        // when charHighLight is set. A digit advances it by 1. Any other character advances
        // nothing and is never coloured. Letters and CJK characters reached once curIndex is at or
        // past the match start get the headline skin colour.
        int matchIndex;
        // Null means no highlight. It is returned for empty texts, no match, a match before
        // startIndex, a match starting inside one character's pinyin, or a match starting on a
        // digit.
        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // 查找关键字在原文中的起始位置,决定高亮范围
        if (isFromLast) {
            matchIndex = fileName.lastIndexOf(keyword);
        } else {
            matchIndex = fileName.indexOf(keyword);
        }
        if (matchIndex == -1) {
            return null;
        }

        // startIndex is a lower bound on the match position in fileName, so earlier matches are
        // rejected.
        if (matchIndex < startIndex) {
            return null;
        }

        // endIndex is the last matched position, inclusive: a 2-character keyword at index 3 gives
        // endIndex 4, and the walk stops once curIndex passes it.
        int endIndex = matchIndex + keyword.length() - 1;
        int curIndex = 0;
        char curChar;
        SpannableString spanRet = new SpannableString(srcFileName);
        for (int i = 0; i < srcFileName.length() && curIndex <= endIndex; i++) {
            curChar = srcFileName.charAt(i);
            // 字母和汉字按拼音长度计算位置
            if ((curChar >= 'a' && curChar <= 'z') || (curChar >= 'A' && curChar <= 'Z')
                    || (curChar >= '\u4e00' && curChar <= '\u9fbb')) {
                int len = PinyinUtils.toPinyin(String.valueOf(curChar)).length();
                // In this mode every letter or CJK character counts as one position. With fileName
                // "abc", keyword "bc" and srcFileName "abc", matchIndex is 1 and endIndex 2, so
                // 'a' stays plain and 'b' and 'c' are coloured.
                if (charHighLight) {
                    if (curIndex >= matchIndex) {
                        spanRet.setSpan(
                                new ForegroundColorSpan(
                                        SkinEngine.getInstance()
                                                .getColorByType(SkinColorType.HEADLINE_TEXT)
                                ), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    curIndex++;
                } else {
                    // Example: if the first character's pinyin has length 2 and matchIndex is 1,
                    // then 0 < 1 and 0 + 2 > 1, so the match would start mid-syllable and null is
                    // returned.
                    if (curIndex < matchIndex && (curIndex + len > matchIndex)) {
                        // 匹配位置落在一个字的拼音中间
                        return null;
                    } else if (curIndex >= matchIndex) {
                        spanRet.setSpan(
                                new ForegroundColorSpan(
                                        SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)
                                ), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    curIndex += len;
                    if (curIndex > endIndex) {
                        break;
                    }
                }
            } else if (curChar >= '0' && curChar <= '9') {
                // Digits are never coloured; a match may pass over one but cannot start on one.
                if (curIndex == matchIndex) {
                    return null;
                }
                curIndex++;
            }
        }

        return spanRet;
    }

    /**
     * The lookup set comes from tags, and each element of callTags must be found in it, after both
     * are lowercased and split on the ideographic comma U+3001. callTags "Rock" with tags
     * "pop、rock" gives true, while "rock、jazz" gives false.
     */
    public static boolean matchesAllTags(String callTags, String tags) {
        if (TextUtils.isEmpty(callTags) || TextUtils.isEmpty(tags)) {
            return false;
        }
        callTags = callTags.toLowerCase();
        tags = tags.toLowerCase();
        String[] arrayCallTags = tags.split("\u3001");
        HashSet<String> tagSet = new HashSet<>();
        boolean success = false;
        if (arrayCallTags != null && arrayCallTags.length > 0) {
            for (String callTag : arrayCallTags) {
                tagSet.add(callTag);
            }
            success = true;
        }

        String[] arrayTags = callTags.split("\u3001");
        if (arrayTags != null && arrayTags.length > 0) {
            for (String tag : arrayTags) {
                if (!tagSet.contains(tag)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return success;
    }

    /**
     * The lookup set comes from source, and the result is true as soon as any element of tags is
     * in it, after both are lowercased and split on U+3001. Tags "Jazz、pop" with source "pop、rock"
     * gives true.
     */
    public static boolean matchesAnyTag(String tags, String source) {
        if (TextUtils.isEmpty(tags) || TextUtils.isEmpty(source)) {
            return false;
        }

        tags = tags.toLowerCase();
        source = source.toLowerCase();

        String[] queryTags = source.split("\u3001");
        HashSet<String> tagSet = new HashSet<>();
        if (queryTags != null && queryTags.length > 0) {
            for (String tmpTag : queryTags) {
                tagSet.add(tmpTag);
            }
        }

        String[] sourceTags = tags.split("\u3001");
        boolean ret = false;
        if (sourceTags != null && sourceTags.length > 0) {
            for (String sourceTag : sourceTags) {
                if (tagSet.contains(sourceTag)) {
                    ret = true;
                    break;
                }
            }
        } else {
            return false;
        }
        return ret;
    }


    /**
     * Falls back to the base name of the file path when the display name is empty; the item must
     * have a KGFile.
     */
    public static String getDisplayName(LocalMusic item) {
        String displayName = item.getKGFile().getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = FileUtils.getBaseName(item.getKGFile().getFilePath());
        }
        return displayName;
    }

    /**
     * 本地音乐文件重命名为.flac
     */
    public static void migrateLocalMusicToFlac() {
        // 每个启动周期只迁移一次
        if (migrated) {
            if (DebugLog.isDebug) {
                DebugLog.log("migrateLocalToFLAC", "本次启动周期迁移过");
            }
            return;
        }

        // These checks run on the calling thread and return before any worker starts unless
        // storage is legacy and WRITE_EXTERNAL_STORAGE is granted.
        if (!VipermusicPathManager.getInstance().isLegacyStorage()) {
            if (DebugLog.isDebug) {
                DebugLog.log("migrateLocalToFLAC", "没有外部存储权限");
            }
            return;
        }

        // 没有权限，不能启动
        if (ContextCompat.checkSelfPermission(KGCommonApplication.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (DebugLog.isDebug) {
                DebugLog.log("migrateLocalToFLAC", "没有权限");
            }
            return;
        }

        // The renaming runs through ThreadUtil2, so this method returns before any file is
        // touched, and migrated is set later from the worker.
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                // 文件夹下重命名成功才继续往下，否则就只管sd卡下的文件夹重命名
                boolean success;

                // 1. sd卡下的vipermusic目录
                String path = Environment.getExternalStorageDirectory().toString() + "/vipermusic";
                // Roots are visited in order, and each later root is tried only while every
                // earlier one has succeeded; a failure leaves migrated false, so a later call
                // starts over.
                success = migrateDirectory(new File(path), 1);
                if (DebugLog.isDebug) {
                    DebugLog.log("migrateLocalToFLAC", "path:" + path + " success:" + success);
                }

                // 2. 应用的外部音乐目录
                if (success) {
                    String dataPath = "";
                    File file = KGCommonApplication.getContext()
                            .getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                    if (file != null) {
                        dataPath = file.toString();
                        if (DebugLog.isDebug) {
                            DebugLog.log("migrateLocalToFLAC", "dataPath:" + dataPath);
                        }
                        // The prefix checks skip a root that lies under one already walked, so no
                        // tree is scanned twice. An empty dataPath, left when the music directory
                        // is null, puts no limit on the custom path.
                        if (!TextUtils.isEmpty(dataPath) && !dataPath.startsWith(path)) {
                            success = migrateDirectory(file, 1);
                        }
                    }

                    // 3. 用户自定义的下载文件夹
                    if (success) {
                        String customPath =
                                AudioSettingsPreferences.getInstance().getDownloadedFolder();
                        if (DebugLog.isDebug) {
                            DebugLog.log("migrateLocalToFLAC", "customPath:" + customPath);
                        }
                        if (!TextUtils.isEmpty(customPath) &&
                                !customPath.startsWith(path)
                                && (TextUtils.isEmpty(dataPath) || !customPath.startsWith(dataPath))) {
                            success = migrateDirectory(new File(customPath), 1);
                        }
                    }
                }

                if (DebugLog.isDebug) {
                    DebugLog.log("migrateLocalToFLAC", "success:" + success);
                }
                if (success) {
                    migrated = true;
                }
            }
        });
    }

    /**
     * 遍历目录并重命名文件
     *
     * @param deep 层级，超过5层不再遍历
     * @return 当前目录下的文件是否全部迁移成功
     */
    private static boolean migrateDirectory(File directory, int deep) {
        // deep is 1 for a root, so its subfolders are level 2; folders at level 6 or deeper are
        // not listed and count as success.
        if (deep > 5) {
            return true;
        }
        boolean success = true;
        File[] code;
        try {
            // listFiles returns null for a path that is not a directory or cannot be listed, and
            // that case counts as success.
            code = directory.listFiles();
            if (code != null) {
                int length = code.length;
                for (int index = 0; index < length; ++index) {
                    File file = code[index];
                    if (file.isDirectory()) {
                        // A failed rename in a subfolder marks this folder failed as well.
                        if (!migrateDirectory(file, deep + 1)) {
                            success = false;
                        }
                    } else {
                        // Files already carrying the suffix are skipped, so reruns do not append
                        // it twice; only files FileUtils reports as audio are renamed.
                        if (!file.getPath().endsWith(CommonConstants.MIGRATION_SUFFIX)
                                && FileUtils.isAudioFile(file.getPath())) {
                            String from = file.getPath();
                            String to = file.getPath() + CommonConstants.MIGRATION_SUFFIX;
                            if (FileUtils.rename(from, to)) {
                                // 同步更新数据库中的文件路径
                                KGFileDao.updatePathByPath(from, to);
                            } else {
                                // A failed rename marks the folder failed, but the loop goes on
                                // with the remaining files.
                                success = false;
                            }
                        }
                    }
                }
            }
            return success;
        } catch (Throwable t) {
            // Any throwable during the walk makes this level report failure.
            DebugLog.printException(t);
            return false;
        }
    }
}
