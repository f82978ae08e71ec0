// Stand-in for the OAID SDK's provider: no vendor id service runs here, so no id is read and the callback is never told one.
package com.ixtatix.qmsp.oaid2;

import android.content.Context;

public class b_2 {

    /** Asks the vendor id services for the device's OAID; none is there to answer. */
    public void a(Context context, a_2 callback) {
    }
}
