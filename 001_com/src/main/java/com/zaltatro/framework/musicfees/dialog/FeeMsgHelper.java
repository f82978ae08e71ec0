/*
 * Chooses the text shown when songs are added to the download queue. The choice depends on whether
 * the fee feature is on, the user's VIP level and tier, whether one or many songs are involved,
 * the dialog type and whether the request came from a recommendation. getQueueMessage handles the
 * nothing-new and partly-processed cases itself and otherwise defers to buildQueueMessage, which
 * returns null when the fee feature is off. On the paths that reach them, the casts require the
 * FeeTask to be a DownloadFeeParams, or they throw ClassCastException.
 */
package com.zaltatro.framework.musicfees.dialog;

import android.app.Activity;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.entity.DownloadFilesType;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.viper.R;

public class FeeMsgHelper {

    public static String getMessage(Activity activity, FeeTask downloadParams, @DownloadFilesType int dialogType,
                                    boolean fromRecommend) {
        return buildQueueMessage(activity, downloadParams, dialogType, fromRecommend);
    }


    public static String getQueueMessage(Activity activity, FeeTask downloadParams, @DownloadFilesType int dialogType,
                                         int processedCount, int newAddedCount, boolean fromRecommend) {

        String msg = null;
        // When nothing new was added, the result is the already-downloaded title, in its single or
        // multi form depending on the task.
        if (newAddedCount == 0) {
            if (((DownloadFeeParams)downloadParams).isSingle()) {
                msg = activity.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title);
            } else {
                msg = activity.getResources().getString(R.string.kg_download_alreadydownlaod_multi_tips_title);
            }
        } else {
            // A single song, or no processed songs, goes through the full decision tree. Only a
            // multi-song request with some songs already processed reaches the checks below.
            if (((DownloadFeeParams) downloadParams).isSingle() || processedCount <= 0) {
                return buildQueueMessage(activity, downloadParams, dialogType, fromRecommend);
            }

            boolean level = MusicFeeHelper.isVip();
            // Types 0 and 1 for a VIP user also get the full message. Everything else gets the
            // plain queue text, with the fee prompt appended unless fromRecommend is true.
            if (isMultiType(dialogType) && level) {
                return buildQueueMessage(activity, downloadParams, dialogType, fromRecommend);
            }

            return activity.getString(R.string.kg_music_pkg_add_download_queue_msg) + (fromRecommend ?  "" :
                    activity.getString(R.string.kg_music_pkg_add_download_queue_msg_fee_prompt));

        }
        return msg;
    }


    /**
     * Example: fee on, low VIP level, isVip true, dialog type 1, VIP6, not from a recommendation
     * gives the contain_newcpy_buy_vip message. The same inputs with fromRecommend true give
     * contain_newcpy_buy.
     */
    private static String buildQueueMessage(Activity activity, FeeTask downloadParams, @DownloadFilesType int dialogType,
                                            boolean fromRecommend) {

        if (MusicFeeHelper.isFeeEnabled()) {

            // A user who is not at a low VIP level always gets the plain queue text.
            if (!UserVipHelper.isVipLevelLow()) {
                return activity.getString(R.string.kg_music_pkg_add_download_queue_msg);
            } else {

                boolean level = MusicFeeHelper.isVip();
                boolean isMulti = !((DownloadFeeParams)downloadParams).isSingle();

                if (level && isMultiType(dialogType)) {

                    if (UserVipHelper.isVip6()) {

                        if (isAllType(dialogType)) {

                            return activity.getString(!fromRecommend ? R.string.kg_music_pkg_add_download_queue_for_all_newcpy_buy_vip_msg : R.string.kg_music_pkg_add_download_queue_for_all_newcpy_buy_msg);

                        } else {
                            return activity.getString(!fromRecommend ? R.string.kg_music_pkg_add_download_queue_for_contain_newcpy_buy_vip_msg: R.string.kg_music_pkg_add_download_queue_for_contain_newcpy_buy_msg);
                        }
                    } else {
                        // Users who are not VIP6 get the buy wording whatever fromRecommend is.
                        if (isAllType(dialogType)) {
                            return activity.getString(R.string.kg_music_pkg_add_download_queue_for_all_newcpy_buy_msg);
                        } else {
                            return activity.getString(R.string.kg_music_pkg_add_download_queue_for_contain_newcpy_buy_msg);
                        }
                    }
                }

                // Reached when the user is not VIP or the type is neither 0 nor 1. VIP6 users get
                // the single or multi wording unless fromRecommend is true; everyone else gets the
                // plain queue text.
                if (UserVipHelper.isVip6()) {

                    if (isMulti) {
                        return activity.getString(!fromRecommend ? R.string.kg_music_pkg_add_download_queue_for_multi_vip_msg : R.string.kg_music_pkg_add_download_queue_msg);
                    } else {
                        return activity.getString(!fromRecommend ? R.string.kg_music_pkg_add_download_queue_for_single_vip_msg : R.string.kg_music_pkg_add_download_queue_msg);
                    }
                } else {

                    return activity.getString(R.string.kg_music_pkg_add_download_queue_msg);

                }
            }

        } else {
            return null;
        }
    }


    /**
     * Types 0 and 1 count as multi, and type 0 alone also counts as all.
     */
    private static boolean isMultiType(@DownloadFilesType int dialogType) {
        return dialogType == 0
                || dialogType == 1;
    }


    private static boolean isAllType(@DownloadFilesType int dialogType) {
        return dialogType == 0;
    }

}
