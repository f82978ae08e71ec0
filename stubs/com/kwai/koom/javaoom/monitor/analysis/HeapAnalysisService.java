// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.monitor.analysis;

import android.app.Application;

/**
 * Analyses a heap dump for leaks into a JSON report. KOOM's analyser is not here, so every
 * analysis ends in the callback's onError and no report is written.
 */
public class HeapAnalysisService {
	public static void startAnalysisService(Application application, String hprofPath, String jsonPath,
			AnalysisExtraData extraData, AnalysisReceiver.ResultCallBack callBack) {
		callBack.onError();
	}
}
