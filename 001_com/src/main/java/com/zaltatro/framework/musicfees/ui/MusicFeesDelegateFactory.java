/*
 * Returns a new MusicFeesImpl as the FeeCallback on every call to getANewImpl.
 */
package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.component.base.ImplFactory;

public class MusicFeesDelegateFactory implements ImplFactory<FeeCallback> {
	@Override
	public FeeCallback getANewImpl() {
		return new MusicFeesImpl();
	}
}
