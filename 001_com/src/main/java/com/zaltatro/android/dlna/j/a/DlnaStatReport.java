/*
 * Builds a statistics report as a GET request whose URL is read from configuration. Its parameters
 * describe the device, app version, channel, network type, VIP level and a StatSource. startReport
 * runs a DLNA device search, and when at least one device is found it dispatches one report.
 * Responses and errors are ignored.
 */
package com.zaltatro.android.dlna.j.a;

import android.content.Context;

import com.zaltatro.android.dlna.DlnaDeviceSearcher;
import com.zaltatro.android.dlna.j.a.a.StatSource;
import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.List;

public class DlnaStatReport extends StatisticsSender {
   private StatSource source;

   public DlnaStatReport(Context context, StatSource source) {
      super(context);
      this.source = source;
   }

   @Override
   public String getMethod() {
      return "GET";
   }

   /**
    * Fills the query parameters from device info and the source. It dereferences source, which
    * checkSendable guards against.
    */
   @Override
   public void prepare() {
      DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(this.context);
      String str_imei = StringUtils.toSafeString(devInfo.getImei()).toString();
      String str_ver = devInfo.getVersion();
      String str_platid = devInfo.getPlatformId();
      String str_apiver = String.valueOf(devInfo.getApiVersion());
      // The report type is fixed at "11" for every report of this class.
      this.params.put("type", "11");
      this.params.put("platid", str_platid);
      this.params.put("imei", str_imei);
      this.params.put("cid", DisplayUtils.getChannelId(this.context));
      this.params.put("apiver", str_apiver);
      this.params.put("ver", str_ver);
      this.params.put("nettype", this.mapNetworkType(DisplayUtils.getNetworkType(this.context)));
      this.params.put("user_vt", String.valueOf(UserVipHelper.getVipLevel()));
      // The boolean is sent as 1 or 0.
      this.params.put("islocal", String.valueOf(this.source.isLocal() ? 1 : 0));
      this.params.put("stype", String.valueOf(this.source.getSourceType()));
   }

   /** prepare reads the source, so a report without one is not sent. */
   @Override
   public boolean checkSendable() {
      return this.source != null;
   }

   @Override
   public void handleResponse(byte[] data) {
   }

   @Override
   public void onError(String msg) {
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public ConfigKey getConfigKey() {
      return ListenConfigKeys.listenStatsmoduleUrlKgm;
   }

   @Override
   public String getUrl() {
      // Reads the address fresh on each call from the configuration key above.
      return ConfigManager2.getInstance().getString(this.getConfigKey());
   }

   /**
    * The report is sent only when the search finishes with a non-empty list. With no devices, or a
    * null list, nothing is sent.
    */
   public static void startReport() {
      DlnaDeviceSearcher searcher = new DlnaDeviceSearcher(new DlnaDeviceSearcher.DeviceSearchCallback() {
         @Override
         public void onSearchFinished(List<DlnaDevice> list) {
            if(list != null && !list.isEmpty()) {
               StatisticsDispatcher.dispatch(new DlnaStatReport(KGCommonApplication.getContext(), new StatSource(2, true)));
            }

         }
      });
      searcher.start();
   }
}
