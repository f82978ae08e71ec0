/*
 * Receives Xiaomi push SDK callbacks. Message arrival, click and pass-through callbacks are
 * forwarded unchanged to MessageDispatcher, while the register-result and raw-message callbacks
 * only log after the superclass runs. onCommandResult keeps the last command's outcome in fields.
 * For a successful "register" command, it hands the registration id to PushProxy.onReceiveToken.
 */
package com.zaltatro.sdk.push.mi;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.MessageDispatcher;
import com.zaltatro.sdk.external.base.push.service.PushProxy;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIPushReceiver extends PushMessageReceiver {
	/**
	 * Stays -1 until the first command result; each later result overwrites this field and the two
	 * fields below.
	 */
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		MessageDispatcher.onMIReceivePassThroughMessage(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		MessageDispatcher.onMINotificationMessageArrived(context, message);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		MessageDispatcher.onMINotificationMessageClicked(context, message);
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
		InternalLogUtil.d(MIPushWrapper.TAG, "[onReceiveRegisterResult]: "
				+ message.toString());
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		super.onReceiveMessage(context, message);
		InternalLogUtil.d(MIPushWrapper.TAG, "[onReceiveMessage]: "
				+ message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		InternalLogUtil.d(MIPushWrapper.TAG, "[onCommandResult]: "
				+ message.toString());

		mCommand = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Only the first argument is used; it is null when the list is null or empty.
		String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		mResultCode = message.getResultCode();
		mReason = message.getReason();

		// Any nonzero code returns here, so a failed register never reaches PushProxy.
		if (mResultCode != 0) {
			InternalLogUtil.d(MIPushWrapper.TAG, "command " + mCommand
					+ " fail. code: " + mResultCode + " reason: " + mReason);
			return;
		}
		if ("register".equals(mCommand)) {

			InternalLogUtil.d(MIPushWrapper.TAG, "mRegId = " + cmdArg);
			// cmdArg is null if the result carried no arguments. Other successful commands fall
			// through with no action.
			PushProxy.onReceiveToken(cmdArg);
		} else if ("set-alias".equals(mCommand)) {
		} else if ("unset-alias".equals(mCommand)) {
		} else if ("subscribe-topic".equals(mCommand)) {
		} else if ("unsubscibe-topic".equals(mCommand)) {
		} else if ("accept-time".equals(mCommand)) {

		}
	}

}
