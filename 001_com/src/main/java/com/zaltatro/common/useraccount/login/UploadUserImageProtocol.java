/*
 * Configures BaseUploadProtocol for user avatar images, supplying the config key for the upload
 * URL, a fixed target folder and an action name.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

public class UploadUserImageProtocol extends BaseUploadProtocol {

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenUtilmoduleUrlUploadimg;
	}

	@Override
	public String getFolder() {
		return "kugouicon";
	}

	@Override
	public String getActionName() {
		return "UploadUserImage";
	}

}
