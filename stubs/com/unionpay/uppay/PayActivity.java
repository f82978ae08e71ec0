// Stand-in for the UnionPay payment SDK, which no registry serves: only the members this app calls. No payment is made: every pay answers "fail".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The UnionPay pay screen. No payment can be made here, so it closes at once with
 * "pay_result" = "fail".
 */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
