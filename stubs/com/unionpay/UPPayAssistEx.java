// Stand-in for the UnionPay payment SDK, which no registry serves: only the members this app calls. No payment is made: every pay answers "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a UnionPay payment for an order. The pay screen answers through onActivityResult with
 * request code 10 and a "pay_result" extra.
 */
public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<? extends Activity> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
