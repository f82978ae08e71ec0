/*
 * Narrows append's return type so chained appends keep the SpannableBuilder type.
 */
package com.zaltatro.ktv.framework.common.util;

import android.text.SpannableStringBuilder;

public class SpannableBuilder extends SpannableStringBuilder {

	@Override
	public SpannableBuilder append(CharSequence text) {
		super.append(text);

		return this;
	}

}
