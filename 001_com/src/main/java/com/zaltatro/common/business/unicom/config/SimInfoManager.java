/*
 * Builds and caches a SimInfo for the device's SIM under one lock. When the read-phone-state
 * permission is granted, fetchSimInfo reads carrier info and keeps a single imsi/number pair in
 * slot 0. refreshSimInfo goes through loadSimInfo, which also saves both IMSIs to preferences and
 * updates the slot count and SIM state. getSimInfo returns the last cached result without taking
 * the lock.
 */
package com.zaltatro.common.business.unicom.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.business.dualsim.CarrierInfoProvider;
import com.zaltatro.common.business.unicom.entity.SimInfo;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;

public class SimInfoManager {

	/**
	 * volatile lets the double-checked getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile SimInfoManager instance;

	private Context context;
	private SimInfo simInfo;
	private int slot;
	private int simState;
	/**
	 * Guards every write of simInfo in refreshSimInfo and fetchSimInfo.
	 */
	private final Object lock = new Object();


	public SimInfoManager(Context context) {
		// must be application context
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used, because later calls return the instance already
	 * kept.
	 */
	public static SimInfoManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SimInfoManager.class) {
				if (instance == null) {
					instance = new SimInfoManager(context);
				}
			}
		}
		return instance;
	}

	public SimInfo refreshSimInfo(){
		// fetchSimInfo takes the same lock again; Java monitors are reentrant, so the nested
		// acquisition on this thread does not block.
		synchronized (lock){
			simInfo = loadSimInfo();
			return  simInfo;
		}
	}


	public SimInfo fetchSimInfo(){
		synchronized (lock) {
			SimInfo info;
			boolean hasReadPhoneStatePermission=PermissionHandler.hasReadPhoneStatePermission();
			if(hasReadPhoneStatePermission){
				info=new SimInfo();
				CarrierInfoProvider.CarrierInfo carrierInfo = CarrierInfoProvider.getCarrierInfo();
				if(carrierInfo!=null){
					// Picks slot 1 when it has both imsi and number, else slot 0 by imsi alone,
					// else slot 1 by imsi alone, and always stores the pair in imsi0/number0. For
					// example, with imsi0 "A", imsi1 "B" and number1 empty, the pair is imsi0 "A"
					// with number0.
					if(!TextUtils.isEmpty(carrierInfo.imsi1)&&!TextUtils.isEmpty(carrierInfo.number1)){
						info.setImsi0(carrierInfo.imsi1);
						info.setNumber0(carrierInfo.number1);
					}else if(!TextUtils.isEmpty(carrierInfo.imsi0)){
		                info.setImsi0(carrierInfo.imsi0);
		                info.setNumber0(carrierInfo.number0);
					}else if(!TextUtils.isEmpty(carrierInfo.imsi1)){
			            info.setImsi0(carrierInfo.imsi1);
			            info.setNumber0(carrierInfo.number1);
					}
					// Returns here, so the TelephonyManager path below runs only when
					// getCarrierInfo gives null.
					simInfo=info;
					if (DebugLog.logEnabled) {
						DebugLog.error("zzm-log", "单卡 mImsiInfo:" + simInfo+" result:"+carrierInfo.toString());
					}
					return info;
				}
				// Exceptions from the system service are swallowed, so the cached subscriber id is
				// still stored with whatever number was built.
				String imsi = DeviceInfoUtils.getCachedSubscriberId();
				String number = "";
				try {
					TelephonyManager manager = (TelephonyManager) context
							.getSystemService("phone");
					if (manager != null) {
						number+=manager.getDataState()+"";
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (Throwable t) {
				}
					info.setImsi0(imsi);
					info.setNumber0(number);
				} else {
					// Without permission every field is blank and simReady is false, so
					// loadSimInfo counts 0 slots and sets state 1.
					info=new SimInfo();
					info.setImsi0("");
					info.setNumber0("");
					info.setImsi1("");
					info.setNumber1("");
					info.setSimReady(false);
			}
			simInfo=info;
			return info;
		}
	}


	private SimInfo loadSimInfo() {
		// Persists both IMSIs of the fetched SimInfo. The slot becomes the count of valid ones, 0 to
		// 2.
		SimInfo simInfo = fetchSimInfo();
		PeriodUtils.saveString(context, "imsi_0", simInfo.getImsi0());
		PeriodUtils.saveString(context, "imsi_1", simInfo.getImsi1());
		int sim = 0;
		if (isValidImsi(simInfo.getImsi0())) {
			sim++;
		}
		if (isValidImsi(simInfo.getImsi1())) {
			sim++;
		}
		setSlot(sim);
		setSimState(simInfo.isSimReady());
		return simInfo;
	}

	/**
	 * Null and empty strings return false; any other value counts unless it equals the fixed
	 * constant.
	 */
	private boolean isValidImsi(String imsi) {
		if (!TextUtils.isEmpty(imsi)) {
			return !"000000000000000".equals(imsi);
		}
		return false;
	}


	public int getSimState() {
		return simState;
	}

	/**
	 * Ready maps to 2 and not ready to 1; the field stays 0 until this is first called.
	 */
	public void setSimState(boolean simReady) {
		this.simState = (simReady ? 2 : 1);
	}

	public void setSlot(int sim) {
		slot = sim;
	}

	public SimInfo getSimInfo() {
		return simInfo;
	}
}
