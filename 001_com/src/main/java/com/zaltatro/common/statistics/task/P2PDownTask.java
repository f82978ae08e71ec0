/*
 * Reports the efficiency of one P2P download as a POST statistics request: per-channel average
 * speeds, source and search counts, cache and callback figures, the outcome, the hash and the file
 * name. isP2P and mode together choose the endpoint and report id. isP2P sends type=40, otherwise
 * mode 2 sends type=52, both to the listenStatsmoduleUrlKgm key; any other case sends ttype=121
 * with ntype to listenStatsmoduleUrlTno. prepare copies every field into params and then zeroes
 * the speed, source, search, size, ntype and quality fields, so anything reading them afterwards
 * sees 0. Responses and errors are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;
import android.net.Proxy;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

// 统计P2P下载效率
public class P2PDownTask extends StatisticsSender {
    private int avgP2P;		    // P2P平均下载速度
    private int avgP2S; 	    // P2S平均下载速度
    private int avgP2SP;        // P2SP平均下载速度
	private int avgSrc;			// 平均有效资源数
	private int perValidSrc;
	private int perP2PDown;		// P2P下载百分比
	private int perDuplicate;	// 重复资源率
	private int seaFileCount;	// 搜索个数
	private int seaFileTimeoutCount; // 搜索超时数
	private long fileSize;		// 文件大小
	/**
	 * Set to 2 by this initializer and again by the constructor. Only the ttype=121 branch reports
	 * it, and prepare clears it to 0.
	 */
	private int ntype = 2;
	private int quality;		// 下载音质
	private String snet;		// 搜索网络
	private int sdown;
	private int sendNum;		// 上传次数
	private int sendTime;		// 上传时长
	private int cacheNum;		// 缓存的IP数量
	private int cacheTime;
	private int p2p;			// 本次下载是否为P2P下载
	private int inSrcNum;
	private int exSrcNum;
	private int perValidInSrc;
	private int callmeTime;
	private int callmeNum;
	private String hash;
	private String fileName;
	private int errno;
	private boolean isP2P;
	private boolean isAdv;
	private boolean success;			// 下载是否成功
	private int mode;
	private String sdownText;			// mode为2时作为sdown上报
	private int hashType;

	public P2PDownTask(Context context, int mode, int hashType,int avgP2P, int avgP2S, int avgP2SP, int avgSrc,
					   int perValidSrc, int perP2PDown, int perDuplicate, int seaFileCount, int seaFileTimeoutCount,
					   long fileSize, int quality, String snet, int sdown, int sendNum, int sendTime, int cacheNum, int cacheTime,
					   int p2p, boolean isP2P, boolean isAdv,
					   int inSrcNum, int exSrcNum, int perValidInSrc, int callmeTime, int callmeNum,
					   boolean success, String hash, String fileName, int errno, String sdownText)
    {
        super(context);
		this.mode = mode;
		this.hashType = hashType;
		this.avgP2P = avgP2P;
		this.avgP2S = avgP2S;
		this.avgP2SP = avgP2SP;
		this.avgSrc = avgSrc;
		this.perValidSrc = perValidSrc;
		this.perP2PDown = perP2PDown;
		this.perDuplicate = perDuplicate;
		this.seaFileCount = seaFileCount;
		this.seaFileTimeoutCount = seaFileTimeoutCount;
		this.fileSize = fileSize;
		ntype = 2;
		this.quality = quality;
		this.snet = snet;
		this.sdown = sdown;
		this.sendNum = sendNum;
		this.sendTime = sendTime;
		this.cacheNum = cacheNum;
		this.cacheTime = cacheTime;
		this.p2p = p2p;
		this.isP2P = isP2P;
		this.isAdv = isAdv;
		this.inSrcNum = inSrcNum;
		this.exSrcNum = exSrcNum;
		this.perValidInSrc = perValidInSrc;
		this.callmeTime = callmeTime;
		this.callmeNum = callmeNum;
		this.success = success;

		this.hash = hash;
		this.fileName = fileName;
		this.errno = errno;
		this.sdownText = sdownText;


        // Debug-only dump of the figures. The source figures print as count/cache-or-callback
        // count/t time, e.g. exSource:3/5/t200 is exSrcNum/cacheNum/t cacheTime.
        if (DebugLog.enabled)
		{
			DebugLog.log("p2p", "P2P stat: avgP2P: " + avgP2P
							+ "  avgP2S: " + avgP2S
                            + "  avgP2SP: " + avgP2SP
                            + "  avgSrc: " + avgSrc
							+ "  perValidSrc: " + perValidSrc
							+ "  perP2PDown: " + perP2PDown
							+ "  perDuplicate: " + perDuplicate
							+ "  seaFileCount: " + seaFileCount
							+ "  seaFileTimeoutCount: " + seaFileTimeoutCount
							+ "  quality:" + quality
							+ "  exSource:" + exSrcNum + "/" + cacheNum + "/t" + cacheTime
							+ "  inSource:" + inSrcNum + "/" + callmeNum + "/t" + callmeTime
			);
		}
		
		// Logs the platform default proxy; when none is set this prints a null host and port -1.
		if (DebugLog.enabled)
		{
			DebugLog.log("P2PDownTask", "proxy:" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
		}
    }
    
    @Override
	public String getUrl()
    {
    	return ConfigManager2.getInstance().getString(getConfigKey());
    }
    
    @Override
	public ConfigKey getConfigKey()
    {
    	// Mode 2 shares the Kgm endpoint with P2P reports even when isP2P is false. prepare
    	// follows the same precedence, so isP2P wins over mode 2.
    	if (isP2P || mode == 2)
    	{
    		return ListenConfigKeys.listenStatsmoduleUrlKgm;
    	}
    	else
    	{
    		return ListenConfigKeys.listenStatsmoduleUrlTno;
    	}
    }
    
	@Override
	public void prepare()
	{
		DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);

		String ver = devInfo.getVersion();
		String platid = devInfo.getPlatformId();
		String nettype = DisplayUtils.getNetworkType(context);

		// Precedence matters: with isP2P true and mode 2 the report is type=40, not 52.
		if (isP2P)
		{
			params.put("type", String.valueOf(40));
		}
		else if (mode == 2)
		{
			params.put("type", String.valueOf(52));
		}
		else
		{
			params.put("ttype", String.valueOf(121));
			params.put("ntype", String.valueOf(ntype));
		}
		params.put("platid", platid);
		params.put("ver", ver);
		params.put("nettype", mapNetworkType(nettype));
        // P2P平均下载速度
		params.put("avgp2p", String.valueOf(avgP2P));
		// P2S平均下载速度
		params.put("avgp2s", String.valueOf(avgP2S));
        // P2SP平均下载速度
		params.put("avgp2sp", String.valueOf(avgP2SP));
		params.put("avgsrc", String.valueOf(avgSrc));
		params.put("pervalidsrc", String.valueOf(perValidSrc));
		params.put("perp2pdown", String.valueOf(perP2PDown));
		params.put("perduplicate", String.valueOf(perDuplicate));
		params.put("seafile", String.valueOf(seaFileCount));
		params.put("seafiletimeout", String.valueOf(seaFileTimeoutCount));
		params.put("filesize", String.valueOf(fileSize));
		params.put("quality", String.valueOf(quality));
		params.put("snet", snet);
		// Mode 2 reports the caller's free-text sdownText in place of the numeric sdown.
		if (mode == 2)
		{
			params.put("sdown", sdownText);
		}
		else
		{
			params.put("sdown", String.valueOf(sdown));
		}
		params.put("stime", String.valueOf(sendTime));
		params.put("snum", String.valueOf(sendNum));
		params.put("ctime", String.valueOf(cacheTime));
		params.put("cnum", String.valueOf(cacheNum));
		params.put("p2p", String.valueOf(p2p));
		params.put("hashtype", String.valueOf(hashType));
		params.put("hash", hash);
		params.put("filename", fileName);
		params.put("errno", String.valueOf(errno));

        // isadv exists only on P2P reports, as 1 or 0.
        if (isP2P)
		{
			params.put("isadv", String.valueOf(isAdv ? 1 : 0));
		}
		params.put("insrcnum", String.valueOf(inSrcNum));
		params.put("exsrcnum", String.valueOf(exSrcNum));
		params.put("pervalidinsrc", String.valueOf(perValidInSrc));
		params.put("callmetime", String.valueOf(callmeTime));
		params.put("callmenum", String.valueOf(callmeNum));
		// Success goes out as "1" or "0" rather than as Java's true/false text.
		params.put("success", success ? "1"  : "0");
		
		// Zeroing after the puts leaves params intact but clears these fields. A second prepare
		// would send zeros for them, while hash, sdown and the other fields keep their values.
		this.avgP2P = 0;
		this.avgP2S = 0;
		this.avgP2SP = 0;
		this.avgSrc = 0;
		this.perValidSrc = 0;
		this.perP2PDown = 0;
		this.perDuplicate = 0;
		this.seaFileCount = 0;
		this.seaFileTimeoutCount = 0;
		this.fileSize = 0;
		this.ntype = 0;
		this.quality = 0;
	}

	@Override
	public boolean checkSendable()
	{
			// Sends when the user passes the flag check and either some P2SP speed was measured or
			// the download failed; e.g. avgP2SP 0 with success true is dropped. Because prepare
			// zeroes avgP2SP, this check only sees the measured speed if it runs before prepare.
			if (UserVipHelper.isFlag31OrService())
			{
				if (avgP2SP > 0)
				{
					return true;
				}
				
				if (!success)
				{
					return true;
				}
			}
		
		return false;
	}

	@Override
	public void onError(String error)
	{
		return;
	}

	@Override
	public String getMethod()
	{
		return "POST";
	}

	@Override
	public void handleResponse(byte[] response)
	{
	}
	
}
