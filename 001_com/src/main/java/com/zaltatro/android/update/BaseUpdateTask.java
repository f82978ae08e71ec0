/*
 * canUpdate starts performUpdate and returns true, unless X86SoHelper reports an x86 decoder; then
 * it only logs and returns false.
 */
package com.zaltatro.android.update;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.x86so.X86SoHelper;

public abstract class BaseUpdateTask implements UpdateCondition {

    @Override
    public boolean canUpdate() {
        if (!X86SoHelper.isX86Decoder()) {
            performUpdate();
            return true;
        }
        if (DebugLog.isDebug) DebugLog.e("KGUpdate", "x86机器 且 不允许 x86 机器更新");
        return false;
    }

    protected abstract void performUpdate();
}
