/*
 * Tracks, per logged-in account, how many days of a hifi privilege can be claimed and whether the
 * account has already claimed one. Both values are cached in a file-backed store under keys
 * prefixed with the user id. shouldShowGiveDialog decides whether to prompt, queryPrivilege
 * refreshes the claimable days from the server, and claimHifi makes the claim. Those three call
 * checkData first, so the fields follow an account switch. The two network methods run on
 * TaskExecutor and change the fields from that worker thread. claimHifi reports its outcome only
 * by posting a HifiPrivilegeEvent with code 1, 2 or 3.
 */
package com.zaltatro.android.app.eq.privilege;

import com.zaltatro.android.app.eq.privilege.protocol.EligibilityQuery;
import com.zaltatro.android.app.eq.privilege.protocol.HifiQuery;
import com.zaltatro.android.app.eq.privilege.protocol.entity.HifiEligibility;
import com.zaltatro.android.app.eq.privilege.protocol.entity.HifiQueryResult;
import com.zaltatro.android.app.eq.utils.HifiFeeUtil;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;

import de.greenrobot.event.EventBus;

public class HifiPrivilegeManager {

    /**
     * One store under the app files directory, shared by all accounts. Entries are told apart only
     * by the user id prefix on each key.
     */
    private CacheManager cache = CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "hifi_give_privilege"));
    /**
     * 可绑定hifi特权 天数，0没有 否则 有天数
     */
    private int giveDays;
    /**
     * 是否已经绑定过了  true，已绑定
     */
    private boolean hasGiven;
    /**
     * Id of the account whose values are loaded. It stays 0 if nobody was logged in at
     * construction, so checkData reloads once a user with a nonzero id logs in.
     */
    private long accountId;

    /**
     * Values come from whoever is logged in at construction time.
     */
    public HifiPrivilegeManager() {
        loadCache();
    }

    /**
     * Returns early when logged out, leaving all three fields as they were. A previous account's
     * values therefore remain until checkData sees a different id.
     */
    public void loadCache() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        giveDays = readGiveDays();
        hasGiven = readHaveGiven();
        accountId = UserVipHelper.getLoginUserId();
        if(DebugLog.isDebug) DebugLog.e("hifi_privilegeh-loadCache", " hifi 可领取天数 " + giveDays + ", 是否领取过hifi " + hasGiven);
    }

    /**
     * Does nothing while logged out. Switching from account A to account B makes loadCache read
     * B's keys and record B's id.
     */
    private void checkData() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        long current = UserVipHelper.getLoginUserId();
        if (accountId != current) {
            DebugLog.e("hifi_privilege——checkData", "重新加载数据");
            //帐号变化，重新加载
            loadCache();
        }
    }

    /**
     * Both writes go to the keys of the user logged in at the moment of the call, which is not
     * necessarily accountId.
     */
    private void updateState(int days, boolean given) {
        this.giveDays = days;
        this.hasGiven = given;
        saveGiveDays(giveDays);
        saveHaveGiven(hasGiven);
    }

    /**
     * 是否大于0天的hifi可领取 并且没有hifi权益
     */
    public boolean shouldShowGiveDialog() {
        // Example: logged in, no usable hifi and 7 cached days gives true. If hifi is already
        // usable, the cached days are reset to 0 and saved before returning false, so the prompt
        // stays off until a later query stores new days.
        if (!UserVipHelper.hasLoginUser()) {
            if(DebugLog.isDebug) DebugLog.e("hifi_privilege——haveGive", " 检查是否弹领取弹窗---没有登录");
            return false;
        }
        checkData();
        //有hifi 不提示
        if (HifiFeeUtil.canUseHifi()) {
            if(DebugLog.isDebug) if(giveDays > 0)DebugLog.e("hifi_privilege——haveGive", " 检查是否弹领取弹窗---当前已经有特权，清除本地未领取天数");else
                DebugLog.e("hifi_privilege——haveGive", " 检查是否弹领取弹窗---当前已经有特权");
            clearGiveDays();
            return false;
        }
        // Only a positive count prompts. A 0 or a negative number stored from the server both give
        // false.
        return giveDays > 0;
    }

    public int getGiveDays() {
        return giveDays;
    }

    /**
     * Writes only when there is something to clear. A giveDays of 0 or below is left as it is.
     */
    private void clearGiveDays() {
        if (giveDays > 0) {
            giveDays = 0;
            saveGiveDays(giveDays);
        }
    }

    /**
     * Three guards run before any request: a network is present, LoginManager allows network use,
     * and a user is logged in. Any failed guard returns silently with the state unchanged.
     */
    public void queryPrivilege() {
        if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 查询是否有领取资格");
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 没有网络不请求");
            return;
        }
        if (!LoginManager.isNetworkAllowed()) {
            if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 当前为仅WIFI连网");
            return;
        }

        if (!UserVipHelper.hasLoginUser()) {
            if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 没有登录不查询领取资格");
            return;
        }
        checkData();
        // An account that can already use hifi skips the request and drops any cached claimable
        // days.
        if (HifiFeeUtil.canUseHifi()) {
            if(DebugLog.isDebug) if(giveDays > 0)DebugLog.e("hifi_privilege——queryHifi", " 当前已经有特权，不需要查询领取资格, 清除本地未领取天数");else
                DebugLog.e("hifi_privilege——queryHifi", " 当前已经有特权，不需要查询领取资格");
            clearGiveDays();
            return;
        }
        // The caller gets no callback. The new days only show up through getGiveDays or
        // shouldShowGiveDialog after the task finishes.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HifiQueryResult result = HifiQuery.queryHifi();
                // Only a non-null result with status 1 is applied. Its number, for example 30,
                // becomes giveDays while hasGiven keeps its current value. Any other result leaves
                // both memory and cache untouched.
                if (result != null && result.getStatus() == 1) {
                    if(result.getNumber() > 0){
                        if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 查询领取成功 天数 = " + result.getNumber());
                    }else{
                        if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 没有领取资格");
                    }
                    updateState(result.getNumber(), hasGiven);
                } else {
                    if(DebugLog.isDebug) DebugLog.e("hifi_privilege——queryHifi", " 查询领取失败");
                }

            }
        });

    }

    /**
     * Unlike queryPrivilege, this checks neither network nor login before submitting the request.
     */
    public void claimHifi() {
        checkData();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HifiEligibility e = EligibilityQuery.queryEligibility();

                // On status 1 the state becomes 0 days and claimed, then the privilege is
                // refreshed. Event 1 is posted only when the refresh returns true and hifi is
                // usable; otherwise event 2 is posted.
                if (e != null && e.getStatus() == 1) {
                    //领取成功
                    if(DebugLog.isDebug) DebugLog.e("hifi_privilege——giveHifi", " 领取hifi 成功");
                    updateState(0, true);
                    if (PrivilegeManager.getInstance().refreshPrivilege() && HifiFeeUtil.canUseHifi()) {
                        EventBus.getDefault().post(new HifiPrivilegeEvent(1));
                        if(DebugLog.isDebug) DebugLog.e("hifi_privilege——giveHifi", " 查询hifi 特权成功");
                    } else {
                        EventBus.getDefault().post(new HifiPrivilegeEvent(2));
                        if(DebugLog.isDebug) DebugLog.e("hifi_privilege——giveHifi", " 查询hifi 特权失败");
                    }
                } else {
                    //领取失败
                    if(DebugLog.isDebug) DebugLog.e("hifi_privilege——giveHifi", " 领取hifi 失败");
                    // A null result or any other status posts event 3 and leaves the cached state
                    // unchanged.
                    EventBus.getDefault().post(new HifiPrivilegeEvent(3));
                }
            }
        });

    }

    /**
     * Reads the key made of the user id plus "_query_giveDay", with 0 passed as the parse
     * fallback. Any exception also yields 0.
     */
    private int readGiveDays() {
        try {
            return StringUtils.parseInt(cache.get(UserVipHelper.getLoginUserId() + "_query_giveDay"), 0);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Stores the days as decimal text, for example 7 becomes "7". Exceptions are swallowed, so
     * memory and file can end up disagreeing.
     */
    private void saveGiveDays(int days) {
        try {
            cache.put(UserVipHelper.getLoginUserId() + "_query_giveDay", days + "");
        } catch (Exception e) {

        }
    }

    /**
     * Only a parsed value of 1 reads as true. Anything else, including an exception, reads as
     * false.
     */
    private boolean readHaveGiven() {
        try {
            int r = StringUtils.parseInt(cache.get(UserVipHelper.getLoginUserId() + "_query_isHaveGive"), 0);
            return r == 1;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Uses the same "1"/"0" encoding that readHaveGiven expects.
     */
    private void saveHaveGiven(boolean is) {
        try {
            cache.put(UserVipHelper.getLoginUserId() + "_query_isHaveGive", is ? "1" : "0");
        } catch (Exception e) {

        }
    }
}
