/*
 * Answers calls from the VIP web page, returning JSON text and turning its JSON requests into
 * native actions: login, recharge and upgrade screens, album pages, browser windows, payments and
 * a renewal-cancel dialog. Every method is static and the class keeps no fields. Page state such
 * as the title, order info, pay parameters and last URL lives in the VipFelxoWebFragment passed
 * in, and user data comes from the account and settings helpers. Both recharge entry points check
 * the logged-in user id first and fall back to startLoginFromWeb, so the page may call them before
 * login. Most parse errors are caught, so the page receives an empty string, null, "{}" or no
 * action instead of an exception.
 */
package com.zaltatro.android.useraccount.webbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.FlexoUrlOpener;
import com.zaltatro.android.app.flexowebview.model.FlexoWebInfo;
import com.zaltatro.android.app.flexowebview.model.MusicFeeRequestParams;
import com.zaltatro.android.app.flexowebview.model.WebSessionState;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.useraccount.VIPUpgradeFragment;
import com.zaltatro.android.useraccount.order.OrderUtils;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.protocol.UserGradeProvider;
import com.zaltatro.common.useraccount.app.CloudLoginFragment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.ui.UserRechargeMonthsSelecteFragment;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;
import com.zaltatro.viper.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员供H5使用的方法
 */
public class VipWebBridge {
	/**
	 * 调用登录
	 *
	 * @param activity
	 * @param loginConfigJsonStr
	 * @return
	 */
	public static String startLoginFromWeb(DelegateActivity activity, VipFelxoWebFragment vipFelxoWebFragment, String loginConfigJsonStr) {
		// An empty config means a plain login; a config is parsed for "loginType", and if that key
		// is missing the JSONException skips the login screen entirely.
		if (!TextUtils.isEmpty(loginConfigJsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(loginConfigJsonStr);
				String type = jsonObject.getString("loginType");
				Intent intent = new Intent(activity, KgUserLoginAndRegActivity.class);
				intent.putExtra("activity_index_key", 18);
				intent.putExtra("title_key", activity.getString(R.string.user_login));
				intent.putExtra("from_flexoweb_key", true);
				intent.putExtra(CloudLoginFragment.IS_FROM_VIP_FRAGMENT_KEY, true);
				// The fragment is dereferenced on both branches, so callers must pass a non-null
				// fragment.
				intent.putExtra("title_from_flexoweb_key", vipFelxoWebFragment.getTitleDelegate().getTitle());
				// Only the three known type values add the quick-login extra; any other value
				// still opens the normal login screen.
				if ("qq".equals(type)) {
					intent.putExtra("quick_login_from_web_type", "qq");
				} else if ("sina".equals(type)) {
					intent.putExtra("quick_login_from_web_type", "sina");
				} else if ("weixin".equals(type)) {
					intent.putExtra("quick_login_from_web_type", "weixin");
				}
				activity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// This branch builds the Intent from the application context and also asks the login
			// screen not to return a result.
			Intent intent = new Intent(KGCommonApplication.getContext(), KgUserLoginAndRegActivity.class);
			intent.putExtra("extra_return", false);
			intent.putExtra(CloudLoginFragment.IS_FROM_VIP_FRAGMENT_KEY, true);
			intent.putExtra("activity_index_key", 18);
			intent.putExtra("title_key", activity.getString(R.string.user_login));
			intent.putExtra("from_flexoweb_key", true);
			intent.putExtra("title_from_flexoweb_key", vipFelxoWebFragment.getTitleDelegate().getTitle());
			activity.startActivity(intent);
		}
		// Always returns "", whichever branch ran.
		return "";
	}

	/**
	 * 提供给H5用户信息的Json
	 *
	 * @return
	 */
	public static String getUserInfoJson(int payState) {
		WebSessionState info = new WebSessionState();//保存数据的对象
		UserInfo userInfo = UserVipHelper.getLoginInfo();

		// A non-zero user id is the logged-in test; the logged-out branch fills every field with
		// zero or "" so the JSON keeps the same shape.
		if (userInfo.userId != 0) {
			info.setErrorCode(1);
			// The holder's setters carry values under unrelated names (the trailing comments give
			// the real meaning), and the JSON keys below read them back through the matching
			// getters, so a change must touch both sides.
			info.setTimestamp(userInfo.userId);//userid
			info.setDesc(UserVipHelper.getUserName());//username
			info.setName(UserVipHelper.getNickname());//nickname
			info.setChannel(UserDataUtil.buildUserDataFromAccount().getToken());//token
			info.setExtra(CommonSettingPrefs.getInstance().getUserBindMail());//mail
			info.setDetail(UserVipHelper.getUserPhone());//phone
			info.setSource(userInfo.photoUrl);//photourl
			info.setRetryCount(UserVipHelper.isVipMember() ? 1 : 0);//isVip
			// Backslashes are stripped from the stored VIP JSON so it can be parsed into the
			// "dataVip" object further down.
			info.setProductId(CommonSettingPrefs.getInstance().getString("vip_info_json", "").replace("\\", ""));

		} else {
			info.setErrorCode(0);
			info.setTimestamp(0);//userid
			info.setDesc("");//username
			info.setName("");//nickname
			info.setChannel("");//token
			info.setExtra("");//mail
			info.setDetail("");//phone
			info.setSource("");//photourl
			info.setRetryCount(0);//isVip
			info.setProductId("");//vipdata
		}

		info.setPayState(payState);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", info.getErrorCode());
			jsonObject.put("kugouID", info.getTimestamp());
			jsonObject.put("nickName", info.getName());
			jsonObject.put("userName", info.getDesc());
			jsonObject.put("token", info.getChannel());
			jsonObject.put("photo", info.getSource());
			jsonObject.put("mail", info.getExtra());
			jsonObject.put("isVIP", info.getRetryCount());
			jsonObject.put("phone", info.getDetail());
			jsonObject.put("service", info.getPayState());
			String overseasJson = UserVipHelper.getOverseasInfo();
			// Overseas data is added only when present and valid JSON; a parse error drops just
			// this key.
			if (!TextUtils.isEmpty(overseasJson)) {
				try {
					JSONObject overseasObject = new JSONObject(overseasJson);
					jsonObject.put("overseas", overseasObject);
				} catch (Exception e) {
					//异常忽略
				}
			}
			//会员信息
			try {
				// When logged out the text is "", so parsing fails here and both "dataVip" and
				// "gradeData" are skipped, because they share this try block.
				JSONObject vipinfo = new JSONObject(info.getProductId());
				jsonObject.put("dataVip", vipinfo);

				String response = AudioSettingsPreferences.getInstance().getUserGradeDatas(UserVipHelper.getLoginUserId());
				if (!StringUtils.isEmpty(response)) {
					jsonObject.put("gradeData",
							UserGradeProvider.UserGradeResult.toGradeJson(response));
				}


			} catch (Exception e) {
				//异常忽略
			}

			// A type code of 0 is replaced by the fallback code before the range test.
			int vipType = VipTypeHelper.getVipTypeCode();
			if (vipType == 0) {
				vipType = VipTypeHelper.getVipTypeFallback();
			}
			// For codes 1 to 4 a zero live count falls back to the cached count; for example code
			// 2 with 0 remaining and 30 cached gives "downloads":30 and "package":1, while any
			// other code reports the live count and "package":0.
			if (vipType > 0 && vipType < 5) {
				jsonObject.put("downloads", UserVipHelper.getDownloadRemainCount() > 0 ? UserVipHelper.getDownloadRemainCount() : CommonSettingPrefs.getInstance().getMediaStoreLastVipRemainNum());
				jsonObject.put("package", 1);
			} else {
				jsonObject.put("downloads", UserVipHelper.getDownloadRemainCount());
				jsonObject.put("package", 0);
			}
			if (DebugLog.isEnabled) {
				DebugLog.i("musicfees", "web_get_userinfo: " + jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the keys written before the failure are still returned.
		return jsonObject.toString();
	}

	/**
	 * 返回国外区数据
	 *
	 * @return
	 */
	public static String getOverseasJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// If the stored overseas text is not valid JSON, the exception is caught and "{}" is
			// returned.
			jsonObject.put("overseas", new JSONObject(UserVipHelper.getOverseasInfo()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 返回运营商、网络类型、设备id等信息的json
	 *
	 * @param context
	 * @return
	 */
	public static String getMobileInfoJson(Context context) {
		MusicFeeRequestParams music = new MusicFeeRequestParams();
		int carrier = DisplayUtils.getCarrierType();
		String sim = "";
		// Carrier codes 1 to 3 map to a display name; any other code leaves "sim" empty.
		switch (carrier) {
			case 1:
				sim = "中国移动";
				break;
			case 2:
				sim = "中国电信";
				break;
			case 3:
				sim = "中国联通";
				break;
			default:
				break;
		}

		music.setSim(sim);
		music.setMid(DisplayUtils.getMid(context));
		// Client time is the current epoch milliseconds as text.
		music.setClientTime(String.valueOf(System.currentTimeMillis()));
		music.setNet(getNetworkTypeCode(context));

		String musicFeeInfoJson = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sim", music.getSim());
			jsonObject.put("net", music.getNet());
			jsonObject.put("mid", music.getMid());
			jsonObject.put("mid_v2", DisplayUtils.getMid(context));
			jsonObject.put("clienttime", music.getClientTime());

			musicFeeInfoJson = jsonObject.toString();
		} catch (Exception e) {
		}

		// Returns "" if building the JSON throws.
		return musicFeeInfoJson;
	}

	/**
	 * 将网络类型转换为H5使用的编码
	 *
	 * @param context
	 * @return
	 */
	private static String getNetworkTypeCode(Context context) {
		String result = "0";
		// Maps the device network value to the page's code: 2 gives "1", 4 gives "2", 3 gives "3",
		// 0 gives "4", and any other value keeps "0".
		switch (DisplayUtils.getNetworkTypeValue(context)) {
			case 2:
				result = "1";
				break;
			case 4:
				result = "2";
				break;
			case 3:
				result = "3";
				break;
			case 0:
				result = "4";
				break;
		}
		return result;
	}

	/**
	 * 返回app的配置项json，里面包含了vip的一些配置信息
	 *
	 * @param context
	 * @return
	 */
	public static String getMusicFeeConfigJson(Context context) {
		FlexoWebInfo music = new FlexoWebInfo();
		music.setStatus(1);
		music.setVersionCode(String.valueOf(DisplayUtils.getVersionCode(context)));
		music.setVersionName(DisplayUtils.getVersionName(context));


		String musicFeeInfoJson = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", music.getStatus());
			jsonObject.put("version", music.getVersion());
			jsonObject.put("platform", "android");
			// The toggle is sent as 1 or 0 rather than a boolean.
			jsonObject.put("musicPkgFeeV2Toggle", MusicFeeHelper.isMusicPkgFeeV2On() ? 1 : 0);

			JSONObject function_module_json = new JSONObject();
			function_module_json.put("jump_type", 1);
			function_module_json.put("is_fullscreen", 1);
			jsonObject.put("function_module", function_module_json);
			// This key still reaches the output although it is put after the nested object was
			// attached, because the outer object holds a reference to the same nested instance.
			function_module_json.put("is_support_hide_titlebar", 1);


			musicFeeInfoJson = jsonObject.toString();

		} catch (Exception e) {
		}

		return musicFeeInfoJson;
	}


	/**
	 * 新开一个浏览器窗口
	 *
	 * @param activity
	 * @param jsonStr
	 */
	public static void openBrowserPage(DelegateActivity activity, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A "browser" value of 1 opens an outside browser, 3 reloads the VIP page, 4 opens a
			// new VIP page, and a missing or other value opens an ordinary web page.
			if (jsonObject.has("browser") && jsonObject.optInt("browser") == 1) {//打开浏览器
				FlexoUrlOpener.openBrowserIntent(activity, jsonStr);
			} else if (jsonObject.has("browser") && jsonObject.optInt("browser") == 3) {//重新加载页面
				// The current activity is finished before the VIP page is opened again with it.
				activity.finish();
				FlexoUrlOpener.openVipPage(activity, jsonStr);
			} else if (jsonObject.has("browser") && jsonObject.optInt("browser") == 4) {//新开会员页
				FlexoUrlOpener.openNewVipPage(activity, jsonStr);
			} else {//默认
				FlexoUrlOpener.openWebPage(activity, jsonStr);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转包月
	 *
	 * @param activity
	 * @param vipFelxoWebFragment
	 * @param paramJsonString
	 * @return
	 */
	public static String openRechargeMonths(DelegateActivity activity, VipFelxoWebFragment vipFelxoWebFragment, String paramJsonString) {
		// Returns null in every case; the page gets no result from this call.
		if (TextUtils.isEmpty(paramJsonString)) {
			return null;
		}
		//已登录则跳转包月页面,否则先登录
		if (UserVipHelper.getLoginUserId() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(paramJsonString);
				// Both values arrive as strings; non-numeric text throws before anything is
				// started, and the catch below only logs it.
				int type = Integer.valueOf(jsonObject.getString("vipType"));
				int rechargeType = Integer.valueOf(jsonObject.getString("renewType"));
				Bundle biundle = new Bundle();
				biundle.putInt("type", type);
				biundle.putInt("renewType", rechargeType);
				biundle.putString("recharge", "vip");
				biundle.putInt("charge_enter_id",
						vipFelxoWebFragment.resetLoadState());
				Intent intent = new Intent(activity.getApplicationContext(),
						UserRechargeMonthsSelecteFragment.class);// 开通包月vip的跳转
				intent.putExtras(biundle);
				activity.startActivity(intent);
				if (DebugLog.isEnabled) {
					DebugLog.i("musicfees", "type: " + type);
				}
				if (DebugLog.isEnabled) {
					DebugLog.i("musicfees", "rechargeType: " + rechargeType);
				}

				// The report arguments come from the renew type (2 gives 1, 3 gives 2) and the VIP
				// type (1 gives 2, 5 gives 3, 6 gives 4); other values report nothing, though the
				// screen was already opened.
				if (rechargeType == 2) {
					if (type == 1) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 2, 1);
					} else if (type == 5) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 3, 1);
					} else if (type == 6) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 4, 1);
					}
				} else if (rechargeType == 3) {
					if (type == 1) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 2, 2);
					} else if (type == 5) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 3, 2);
					} else if (type == 6) {
						VipTypeHelper.reportVipAction(vipFelxoWebFragment, 4, 2);
					}
				}
			} catch (Exception e) {
				if (DebugLog.isEnabled) {
					DebugLog.e("musicfees", e.toString());
				}
			}
		} else {
			// Logged-out users get a toast and the plain login flow (empty config) instead.
			activity.showToast("请先登录");
			startLoginFromWeb(activity, vipFelxoWebFragment, "");
		}
		return null;

	}

	/**
	 * 识别H5传过来的参数，给各自的参数跳转到相应的页面,目前设计的页面为单纯的包月或一次性付费，或者升级vip的服务
	 *
	 * @param paramJsonString
	 */
	public static void openRecharge(final DelegateActivity activity, final VipFelxoWebFragment vipFelxoWebFragment, String paramJsonString) {
		if (TextUtils.isEmpty(paramJsonString)) {
			return;
		}
		//已登录则跳转对应页面,否则先登录
		if (UserVipHelper.getLoginUserId() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(paramJsonString);
				// The keys here are "type" and "rechargeType", unlike "vipType" and "renewType" in
				// openRechargeMonths.
				int type = Integer.valueOf(jsonObject.getString("type"));
				int rechargeType = Integer.valueOf(jsonObject.getString("rechargeType"));
				if (DebugLog.isEnabled) {
					DebugLog.i("musicfees", "type: " + type);
				}
				if (DebugLog.isEnabled) {
					DebugLog.i("musicfees", "rechargeType: " + rechargeType);
				}
				Bundle biundle = new Bundle();
				biundle.putString("recharge", "music");
				biundle.putInt("type", type);
				biundle.putInt("rechargeType", rechargeType);
				biundle.putInt("charge_enter_id",
						vipFelxoWebFragment.resetLoadState());


				// Recharge type 1 opens the upgrade screen unless the VIP level is 2 or 4, in
				// which case a toast is posted to the UI thread instead.
				if (rechargeType == 1) {// 升级vip的跳转
					if (UserVipHelper.getVipLevel() != 2
							&& UserVipHelper.getVipLevel() != 4) {
						Intent intent = new Intent(activity.getApplicationContext(), VIPUpgradeFragment.class);
						biundle.putInt("type", type);
						intent.putExtras(biundle);
						activity.startActivity(intent);
					} else {
						activity.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(activity.getApplicationContext(), "赠送音乐包无法升级");
							}
						});
					}
				} else if (rechargeType == 2 || rechargeType == 3) {
					Intent intent = new Intent(activity.getApplicationContext(),
							UserRechargeMonthsSelecteFragment.class);// 开通包月vip的跳转
					intent.putExtras(biundle);
					activity.startActivity(intent);

					// Here VIP type 1 reports 0 and type 3 reports 1, while 5 and 6 report 3 and 4
					// as in openRechargeMonths; for example rechargeType 3 with type 3 reports (1,
					// 2).
					if (rechargeType == 2) {
						if (type == 1) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 0, 1);
						} else if (type == 3) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 1, 1);
						} else if (type == 5) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 3, 1);
						} else if (type == 6) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 4, 1);
						}
					} else if (rechargeType == 3) {
						if (type == 1) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 0, 2);
						} else if (type == 3) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 1, 2);
						} else if (type == 5) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 3, 2);
						} else if (type == 6) {
							VipTypeHelper.reportVipAction(vipFelxoWebFragment, 4, 2);
						}
					}
				}
			} catch (Exception e) {
				if (DebugLog.isEnabled) {
					DebugLog.e("musicfees", e.toString());
				}
			}
		} else {
			activity.showToast("请先登录");
			startLoginFromWeb(activity, vipFelxoWebFragment, "");
		}


	}

	/**
	 * 专辑详情页的跳转
	 */
	public static void openAlbumDetail(DelegateActivity activity, String paramJsonString) {
		try {
			JSONObject jsonObject = new JSONObject(paramJsonString);
			String albumId = jsonObject.optString("albumid");
			String albumName = jsonObject.optString("albumname");
			String singerId = jsonObject.optString("singerid");
			String img = jsonObject.optString("img");
			String singerName = jsonObject.optString("singername");
			String intro = jsonObject.optString("intro");
			String buyCount = jsonObject.optString("buycount");
			// Without an album id no page is opened, but the activity below is still finished; the
			// numeric fields must be integer text for parseInt.
			if (!TextUtils.isEmpty(albumId)) {
				Bundle bundle = new Bundle();
				bundle.putInt("albumid", Integer.parseInt(albumId));
				bundle.putString("singer", singerName);
				bundle.putString("description", intro);
				bundle.putString("mTitle", albumName);
				bundle.putString("mTitleClass", albumName);
				if (!TextUtils.isEmpty(singerId)) {
					bundle.putInt("singerid", Integer.parseInt(singerId));
				}
				bundle.putString("imageurl", img);
				if (!TextUtils.isEmpty(buyCount)) {
					bundle.putInt("album_count", Integer.parseInt(buyCount));
				}
				FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
			}
			// The activity finishes only when the JSON parsed; a JSONException leaves it open.
			activity.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置标题
	 *
	 * @param jsonString
	 */
	public static void setWebTitle(final VipFelxoWebFragment fragment, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			final String title = jsonObject.optString("title");
			if (!TextUtils.isEmpty(title)) {
				// The title is set on the UI thread; an empty or missing title leaves the current
				// one unchanged.
				fragment.runOnUITread(new Runnable() {

					@Override
					public void run() {
						fragment.getTitleDelegate().setTitle(title);
					}
				});

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除订单
	 * 清空页面中存储的订单信息，并按H5传来的userId清除订单，返回状态json
	 */
	public static String deleteOrder(VipFelxoWebFragment vipFelxoWebFragment, String jsonTxt) {
		// The stored order info is cleared before parsing, so it is emptied even when the request
		// is invalid.
		vipFelxoWebFragment.setOrderInfo("");
		String result = "";
		long userId = 0;
		try {
			JSONObject data = new JSONObject(jsonTxt);
			// A missing or non-numeric "userId" throws here, so no order is cleared and "" is
			// returned.
			userId = data.getLong("userId");

			OrderUtils.clearOrder(userId);

			data = new JSONObject();
			data.put("status", 1);
			result = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DebugLog.isEnabled) {
			DebugLog.d("OrderUtils", "h5 删除订单");
		}
		return result;
	}

	/**
	 * 记录H5传来的url
	 */
	public static void openUrl(VipFelxoWebFragment vipFelxoWebFragment, String jsonstr) {
		try {
			JSONObject js = new JSONObject(jsonstr);
			String remoteUrl = js.getString("url");
			// Only records the URL; a missing "url" key or bad JSON is silently ignored.
			vipFelxoWebFragment.setLastVisitedUrl(remoteUrl);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置支付参数
	 * 参数jsonTxt包含paytype、month、viptype、renew
	 */
	public static void setPayParams(VipFelxoWebFragment vipFelxoWebFragment, String jsonTxt) {
		int payType;
		int month;
		int vipType;
		int renew;
		try {
			JSONObject data = new JSONObject(jsonTxt);
			payType = data.getInt("paytype");
			month = data.getInt("month");
			vipType = data.getInt("viptype");
			// All four values are read before any setter runs, so a missing key leaves the
			// fragment's pay settings untouched.
			renew = data.getInt("renew");
			vipFelxoWebFragment.setPayType(payType);
			vipFelxoWebFragment.setMonth(month);
			vipFelxoWebFragment.setVipType(vipType);
			vipFelxoWebFragment.setRenew(renew);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Polling starts even when the parameters failed to parse.
		vipFelxoWebFragment.startOrderPolling();
	}

	/**
	 * H5进行支付
	 * 按jsonTxt中的type选择支付方式，key为支付参数
	 *
	 * @param jsonTxt
	 */
	public static void payByType(DelegateActivity activity, VipFelxoWebFragment vipFelxoWebFragment, String jsonTxt) {
		if (TextUtils.isEmpty(jsonTxt)) {
			return;
		}
		String type = "", key = "";
		try {
			JSONObject data = new JSONObject(jsonTxt);
			type = data.optString("type", "");
			key = data.optString("key", "");
			// Both "type" and "key" must be present; otherwise the call does nothing.
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
				return;
			}
			// The result handler is created for the fragment before dispatch but is passed only to
			// the type "1" payment.
			VipFelxoWebFragment.AlipayResultHandler handler = new VipFelxoWebFragment.AlipayResultHandler(vipFelxoWebFragment);
			if (type.equals("1")) {//支付宝
				new PayManager().pay(activity, handler, 1, key);
			} else if (type.equals("2")) {//银联
				UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, key, "00");
			} else if (type.equals("3")) {
				// A type other than "1", "2" or "3" does nothing.
				VipTypeHelper.startOtherPay(activity, vipFelxoWebFragment, key);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取订单状态
	 * 非充值类型的页面返回空字符串
	 *
	 * @return
	 */
	public static String getVipStatusJson(VipFelxoWebFragment vipFelxoWebFragment, int type) {
		int status;
		// Only recharge-type pages get a status; status comes from the user's VIP level together
		// with the VIP type code.
		if (vipFelxoWebFragment.isRechargeType()) {
			status = VipLevelUtils.getFeeState(UserVipHelper.getVipLevel(),
					VipTypeHelper.getVipTypeCode());
		} else {
			return "";
		}

		String response = "";

		JSONObject data = new JSONObject();
		try {
			data.put("status", status);
			// The caller's type is echoed back unchanged.
			data.put("type", type);
			response = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}


	/**
	 * 获取单曲价格
	 *
	 * @param price
	 * @param songName
	 * @param hash
	 * @return
	 */
	public static String getSongPriceJson(float price, String songName, String hash) {
		String response = "";
		// A price of zero or less returns "", so the page can tell a priced song from a free one.
		if (price > 0f) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("songName", songName);
				jsonObject.put("hash", hash);
				jsonObject.put("price", price);
				response = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * 自动续费取消
	 * 确认后将cancelParams交给页面取消自动续费
	 *
	 * @param activity
	 * @param vipFelxoWebFragment
	 * @param cancelParams
	 */
	public static void showCancelRenewDialog(final DelegateActivity activity, final VipFelxoWebFragment vipFelxoWebFragment, final String cancelParams) {
		final MessageDialog dialog = new MessageDialog(activity);
		dialog.setTitleVisible(false);
		// Mode 2 is the two-button layout used by the positive and negative handlers below.
		dialog.setButtonMode(2);
		dialog.setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				dialog.dismiss();
				// The dialog is dismissed first; the fragment then receives the page's cancel
				// parameters unchanged.
				vipFelxoWebFragment.cancelAutoPay(cancelParams);
			}

			@Override
			public void onNegativeClick() {
				dialog.dismiss();
			}

			@Override
			public void onOptionClick(DialogOption option) {
			}
		});
		dialog.setMessage("确定取消自动续费吗？");
		dialog.show();
	}
}
