package com.zaltatro.common.skinpro.config;

import com.zaltatro.common.constant.CommonConstants;

/**
 * 皮肤相关的资源路径
 */

public class SkinPaths {
    /**
     * 存放外置皮肤资源文件及支持文件的目录
     */
    public static final String ROOT_DIR = CommonConstants.APP_ROOT_PATH + ".backup/";

    /**
     * Written by SkinColorCache.saveSkinColors and watched by SkinWatcher, so a write here makes
     * every watching process reload its colours.
     */
    public static final String SUPPORT_FILE = ROOT_DIR + ".support";
    /**
     * 对话框背景图片资源
     */
    public static final String DIALOG_IMAGE = ROOT_DIR + ".dialog.jpg";

    /**
     * 自定义皮肤所在路径
     */
    public static final String CUSTOM_DIR = ROOT_DIR + ".custom/";
    /**
     * 自定义皮肤信息文件
     */
    public static final String CUSTOM_INFO_FILE = CUSTOM_DIR + "/自定义/.info";
    /**
     * Custom skins are named by this folder, relative to ROOT_DIR; their files are in the app's
     * files dir.
     */
    public static final String APK_SKIN_PREFIX = ".custom/";
    /**
     * 预下载目录
     */
    public static final String PRE_DOWNLOAD_DIR = ROOT_DIR + "PreDownload/";
}
