/*
 * Account callbacks: one delivers info and profile with a code; two deliver a NetworkResponse for
 * a request keyed by string and type, with either a long id or an int code.
 */
package com.zaltatro.common.event;

import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.useraccount.entity.AccountInfo;
import com.zaltatro.common.useraccount.entity.AccountProfile;

public abstract interface UserAccountListener {

	public abstract void onAccountInfo(int code,
			AccountInfo accountInfo, AccountProfile accountProfile);

	public abstract void onAccountRequestById(long id,
			String key, int type,
			NetworkResponse response);

	public abstract void onAccountRequest(String key, int type,
			int code, NetworkResponse response);
}
