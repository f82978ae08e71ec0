/*
 * Navigation and favourite-info operations that KuqunCommonNavUtil and KuqunUtils obtain from
 * ObserverRegistry, either by registering a KuqunCallback or with a direct get, instead of
 * referencing an implementation.
 */
package com.zaltatro.android.kuqun;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * 酷群跳转导航接口
 */
public interface KuqunNavigator {
	public void openFragment(AbsFrameworkFragment caller, int id, String from);

	public String buildFavInfo(KGMusicFavWrapper favwrapper);

	public void openFragmentWithParams(AbsFrameworkFragment fragment, int kuqunid, int portrait_id, String nickname,
			String params_name, String params_value);

	public void openChat(AbsBaseActivity activity, int type, String from, int timeOut,
			KuqunCommonNavUtil.OpenChatCallback callback);

}
