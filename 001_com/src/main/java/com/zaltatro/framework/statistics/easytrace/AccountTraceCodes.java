/*
 * Holds shared EasyTraceIds constants, each pairing a numeric code with three text fields, for
 * account and cloud-drive events; callers use these static instances rather than building their
 * own.
 */
package com.zaltatro.framework.statistics.easytrace;

public class AccountTraceCodes {
    /**
     * The first three codes run consecutively from 16041 to 16043 and share the same last text
     * field.
     */
    public static final EasyTraceIds cancelAccountButton = new EasyTraceIds(16041, "注销原账号按钮", "点击", "注销原账号引导");
    public static final EasyTraceIds cancelButton = new EasyTraceIds(16042, "取消按钮", "点击", "注销原账号引导");
    public static final EasyTraceIds cancelAccountPopup = new EasyTraceIds(16043, "弹窗", "曝光", "注销原账号引导");
    public static final EasyTraceIds accountVerifyClick = new EasyTraceIds(15737, "账号", "点击", "触发通用验证行为");
    public static final EasyTraceIds bindPhoneLaunch = new EasyTraceIds(16265, "内页拉起", "统计", "主动绑定手机");

    public static final EasyTraceIds cloudUploadManual = new EasyTraceIds(16868, "音乐云盘", "统计", "手动上传歌曲到云盘");
    public static final EasyTraceIds cloudAutoBackupPopup = new EasyTraceIds(17063, "音乐云盘", "点击", "自动备份正在上传歌曲提示弹窗");
}
