package com.zaltatro.ktv.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.dto.sing.match.CompetitionResultEntity;
import com.zaltatro.dto.sing.match.JudgeSelectResult;

/**
 * This is the dialog and panel layer that KtvTargetManager exposes through getPanelDelegate. Every
 * member is abstract, so all behaviour, including what isEnabled gates, belongs to the
 * implementation.
 */
public abstract class DialogDelegate {

    public abstract void hideAll();

    public abstract void dismissAll();

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract boolean isShowing();

    public abstract boolean isEnabled();

    public abstract void showLoading(String msg, boolean cancelable);

    public abstract void showToast(String msg);

    public abstract void refresh();

    public abstract void showError(String msg);

    public abstract void showJudgeResult(JudgeSelectResult result);

    public abstract JudgeSelectResult getJudgeResult();

    public abstract Dialog createChoiceDialog(Context context, int whichData, DialogInterface.OnClickListener listener);

    public abstract void showShareDialog(Activity context, String shareTitle, String content, String shareUrl,final String imgUrl,final String cardTitle);

    public abstract void showInviteDialog(Activity context, String shareTitle, String content, String shareUrl,final String imgUrl,final String cardTitle);

    public abstract void showRewardDialog(Context context, int type, long opusOrSong,int loadCount,boolean isAnim);

    public abstract Dialog createJudgeDialog(Context context, JudgeSelectResult result);

    public abstract Dialog createResultDialog(final AbsFrameworkFragment context, CompetitionResultEntity result);

    public abstract Dialog createShareDialog(final AbsFrameworkFragment context, CompetitionResultEntity result);

    public abstract boolean openPage(@ClassName String target, Bundle bundle);

    public abstract boolean startPage(@ClassName String target,Bundle bundle);

    /** Loads the expression (emoji) set the panels show. */
    public abstract void loadExpressions();

    /** Sets up the hidden features the KTV pages offer. */
    public abstract void initHiddenFeatures();

    /**
     * Opens the live room roomId. playerId is the room's singer (the room id again when the
     * caller has no singer), source says which entry opened it (2 the home page's fixed live
     * rooms, 9 a message notification, 12 a pushed room link) and closeCurrent whether the
     * calling page closes.
     */
    public abstract void enterLiveRoom(Context context, int roomId, long playerId, int source, boolean closeCurrent);

    /** Prepares the panels before a page or room is opened from outside the KTV pages. */
    public abstract void init();

    /** Finishes loading the KTV module after the home page found it not yet ready. */
    public abstract void loadModule();

    /** Whether the result of the user's last competition still has to be asked for. */
    public abstract boolean needQueryMatchResult();

    /** Asks for and shows the result of the user's last competition. */
    public abstract void identifyMatchResult();

    /** Keeps the judge invitation the home page is about to show; getJudgeResult returns it. */
    public abstract void setJudgeResult(JudgeSelectResult result);

    /** Forgets the kept judge invitation; getJudgeResult then returns null. */
    public abstract void clearJudgeResult();


}
