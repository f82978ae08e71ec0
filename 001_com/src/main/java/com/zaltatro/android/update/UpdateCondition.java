/*
 * One-method gate; BaseUpdateTask's canUpdate also starts the update.
 */
package com.zaltatro.android.update;

public interface UpdateCondition {

    boolean canUpdate();

}
