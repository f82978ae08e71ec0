/*
 * Sends patch lifecycle events to ApmModel under the key "40212". Each report begins that key,
 * adds one or two business parameters and then finishes it; any exception is printed rather than
 * thrown. The download-error, merge-error and rollback reports send whenever they are called. The
 * step reports return at once while disabled is true, which is its initial value; when enabled,
 * most of them send a numbered position through reportPosition. getInstance creates the single
 * instance lazily.
 */
package net.jaltador.small;

import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.tinker.lib.tinker.Tinker;

public class PatchApmReporter {
    
    /**
     * Set on the first getInstance call and returned on every later call.
     */
    static PatchApmReporter instance = null;

    private final String APM_KEY_DOWNLOAD_ERROR = "APM_KEY_DOWNLOAD_ERROR";
    private final String APM_KEY_DMERGE_ERROR = "APM_KEY_DMERGE_ERROR";
    private final String APM_KEY_ROCKBACK = "APM_KEY_ROCKBACK";
    private final String APM_KEY = "40212"; /*补丁统计*/
    private final String PATCH_APM_KEY_POSITION = "position";
    private final String PATCH_APM_KEY_HASH = "hash";

    /**
     * Makes reportRollback send at most once per instance; the flag is set even if the send threw.
     */
    boolean rollbackReported = false;

    private PatchApmReporter() {}

    public static PatchApmReporter getInstance(){
        if(instance == null)
            instance = new PatchApmReporter();
        return instance;
    }

    public void reportDownloadError(){
        try{
            ApmModel.create().begin(APM_KEY);
            ApmModel.create().addBusinessParam(APM_KEY, APM_KEY_DOWNLOAD_ERROR, "true");
            ApmModel.create().finish(APM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportMergeError(){
        try{
            ApmModel.create().begin(APM_KEY);
            ApmModel.create().addBusinessParam(APM_KEY, APM_KEY_DMERGE_ERROR, "true");
            ApmModel.create().finish(APM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportRollback(){
        if(rollbackReported) return;
        try{
            ApmModel.create().begin(APM_KEY);
            ApmModel.create().addBusinessParam(APM_KEY, APM_KEY_ROCKBACK, "true");
            ApmModel.create().finish(APM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rollbackReported = true;
    }

    /**
     * Package-private and initially true, so every step report below returns before logging or
     * sending until this is set to false.
     */
    boolean disabled = true;

    /**
     * Step positions: 19 begin request, 20 request success, 11 begin download, 12 download
     * success, 13 check sign, 14 update patch code, 15 begin merge, 16 merge success, 17 update
     * user code, 18 get user code, 21 use patch.
     */
    public void reportBeginRequest(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addBeginRequest");
        reportPosition(19);
    }

    /**
     * Unlike the other step reports, this sends position 22 together with the given hash rather
     * than going through reportPosition.
     */
    public void reportRequestError(String hash){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addRequestError");
        try {
            ApmModel.create().begin(APM_KEY);
            ApmModel.create().addBusinessParam(APM_KEY, PATCH_APM_KEY_POSITION, "22");
            ApmModel.create().addBusinessParam(APM_KEY, PATCH_APM_KEY_HASH, hash);
            ApmModel.create().finish(APM_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void reportRequestSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addRequestSuccess");
        reportPosition(20);
    }
    public void reportBeginDownload(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addBeginDown");
        reportPosition(11);
    }
    public void reportDownloadSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addDownloagSuccess");
        reportPosition(12);
    }
    public void reportChecksignSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addChecksignSuccess");
        reportPosition(13);
    }
    public void reportUpdatePatchcodeSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addUpdatePatchcodeSuccess");
        reportPosition(14);
    }
    public void reportBeginMerge(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addBeginMarge");
        reportPosition(15);
    }
    public void reportMergeSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addMargeSuccess");
        reportPosition(16);
    }
    public void reportUpdateUsercodeSuccess(){
        if(disabled)return;
        DebugLog.log("tinker", "PatchApm addUpdateUsercodeSuccess");
        reportPosition(17);
    }
    /**
     * 获取更新码大于0才汇报
     */
    public void reportGetUsercodeSuccess(){
        if (disabled) return;
        DebugLog.log("tinker", "PatchApm addGetUsercodeSuccess");
        try {
            // The version is turned into a string and parsed as an int; a non-numeric value
            // throws, which is caught, and nothing is sent.
            if(Integer.parseInt(PatchInfo.getCurrentVersion()+"") > 0) reportPosition(18);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 仅在 Tinker 已加载补丁时汇报
     */
    public void reportUsePatchSuccess(){
        if (disabled) return;
        DebugLog.log("tinker", "PatchApm addUsePatchSuccess");
        try {
            // Asks Tinker whether a patch is loaded for the common application context.
            boolean tinker = Tinker.with(KGCommonApplication.getContext()).isTinkerLoaded();
            DebugLog.log("tinker", "addUsePatchSuccess tinker is "+tinker);
            if(tinker) reportPosition(21);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The position number is sent as both the position and the hash parameter, so 15 sends
     * position "15" and hash "15".
     */
    private void reportPosition(int position){
        try {
            ApmModel.create().begin(APM_KEY);
            ApmModel.create().addBusinessParam(APM_KEY, PATCH_APM_KEY_POSITION, "" + position);
            ApmModel.create().addBusinessParam(APM_KEY, PATCH_APM_KEY_HASH, "" + position);
            ApmModel.create().finish(APM_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
