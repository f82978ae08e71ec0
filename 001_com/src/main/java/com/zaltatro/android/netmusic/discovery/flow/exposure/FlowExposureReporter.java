/*
 * Reports which feed rows have come into view. collect gets a message whose obj is the list
 * adapter, whose arg1 is the first visible position and whose arg2 is the visible count, and maps
 * that range to adapter indexes. It then collects ids of rows not seen before, joins them into
 * comma-separated strings by bean type, and sends at most two trace events. The set of reported
 * keys and the five builders are instance state shared by every call.
 */
package com.zaltatro.android.netmusic.discovery.flow.exposure;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureCollector;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

/**
 * 统计信息流列表中可见条目的曝光，每个条目只上报一次
 */
public class FlowExposureReporter extends ExposureCollector{

	/**
	 * Holds the keys already reported: bean summaries plus the "addressRec" marker. Nothing in
	 * this class clears it, and contains scans it linearly.
	 */
	private ArrayList<String> mExposuredIds = new ArrayList<String>(100);
	private StringBuilder svar1Str = new StringBuilder();
	private StringBuilder svar3Str = new StringBuilder();
	private StringBuilder svar2Str = new StringBuilder();
	private StringBuilder csStr = new StringBuilder();
	private StringBuilder dsStr = new StringBuilder();
	
	@Override
	protected boolean collect(Message msg) {
		if (!(msg.obj instanceof ListAdapter)) {
			return false;
		}
		
		// The builders persist between calls, so each batch must start empty or ids from the
		// previous scroll would be sent again.
		svar1Str.delete(0, svar1Str.length());
		svar3Str.delete(0, svar3Str.length());
		svar2Str.delete(0, svar2Str.length());
		csStr.delete(0, csStr.length());
		dsStr.delete(0, dsStr.length());
		
		ListAdapter adapter = unwrapAdapter(msg.obj);
		
        // Subtracting the header count turns list positions into adapter indexes. For example,
        // arg1=1 with two headers and arg2=5 gives -1 and 4, and the clamp below then scans
        // indexes 0 to 3.
        int firstItem = msg.arg1 - getHeaderCount(msg.obj);
        int lastItem = firstItem + msg.arg2;
        
        // An end index at or below zero means only header rows were visible.
        if (lastItem < 1) {
            return false;
        }
        
        firstItem = Math.max(firstItem, 0);
        
        for (int i = firstItem; i < lastItem; i++) {
            // Visible positions past the adapter's count, such as footer rows, are skipped.
            if (i < adapter.getCount()) {
            	FlowItem flowItem = (FlowItem)adapter.getItem(i);
            	
            	// Types below 4 add no id. Type 3 fires its own event once per reporter, and the
            	// other low types are ignored.
            	if(flowItem.getType() < 4){
            		if(flowItem.getType() == 3){
            			//地址推荐模块只上报一次曝光
            			if(!mExposuredIds.contains("addressRec")){
            				BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),EasyTraceIds.addressRecExposure));
            				mExposuredIds.add("addressRec");
            			}
            		}
            		
					continue;
				}
            	
            	FlowBean flowBean = (FlowBean) flowItem.getData();
				
				// Rows are deduplicated by summary, not by id. The summary is recorded even for
				// bean types outside 1 to 5, which append nothing.
				if (!mExposuredIds.contains(flowBean.getSummary())) {
					switch (flowBean.getType()) {
						case 1:
							// Each id keeps a trailing comma, so ids 7 and 9 give "7,9,".
							svar3Str.append(flowBean.getId()).append(",");
							break;
						case 2:
							svar2Str.append(flowBean.getId()).append(",");
							break;
						case 3:
							svar1Str.append(flowBean.getId()).append(",");
							break;
						case 4:
							csStr.append(flowBean.getId()).append(",");
							break;
						case 5:
							dsStr.append(flowBean.getId()).append(",");
							break;
					}
					if(DebugLog.isDebug){
						DebugLog.e("FlowItemExposure", "id:"+flowBean.getId()+" title:"+flowBean.getUserAvatarValue());
					}
					mExposuredIds.add(flowBean.getSummary());
				}
			}
        }
        
        //发送信息流统计数据
        if(!TextUtils.isEmpty(svar1Str.toString())
        		|| !TextUtils.isEmpty(svar2Str.toString())
        		|| !TextUtils.isEmpty(svar3Str.toString())){
        	// Bean types 3, 2 and 1 fill svar1, svar2 and svar3 of this event, which is sent if
        	// any of them holds an id.
        	ExposureTraceTask task = new ExposureTraceTask(KGApplication.getContext(), FlowTraceEvent.dogAccountExposure);
        	task.setSvar1(svar1Str.toString());
        	task.setSvar2(svar2Str.toString());
        	task.setSvar3(svar3Str.toString());
        	TraceDispatcher.runTask(task);
        }
        
        //发送信息流统计数据
        if(!TextUtils.isEmpty(csStr.toString())
        		|| !TextUtils.isEmpty(dsStr.toString())){
        	// Types 4 and 5 go into a second event under the cs and ds keys, and only when one of
        	// them is non-empty.
        	ExposureTraceTask task = new ExposureTraceTask(KGApplication.getContext(), FlowTraceEvent.dogAccountExposureSecond);
        	task.setCs(csStr.toString());
        	task.setDs(dsStr.toString());
        	TraceDispatcher.runTask(task);
        }
        
		// Only non-adapter messages and header-only ranges return false. Every other call returns
		// true, even when there is nothing new to send.
		return true;
	}
	
}
