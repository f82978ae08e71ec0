/*
 * Mutable pair of public flags; skipCheck defaults to false and enabled to true unless the
 * constructor sets them.
 */
package com.zaltatro.common.base.maincontainer;

public class ExemptFlags {
    public boolean skipCheck = false;
    public boolean enabled = true;

    public ExemptFlags() {

    }

    public ExemptFlags(boolean skipCheck, boolean enabled){
        this.skipCheck = skipCheck;
        this.enabled = enabled;
    }
}
