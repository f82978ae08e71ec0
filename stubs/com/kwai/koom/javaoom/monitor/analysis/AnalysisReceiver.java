// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.monitor.analysis;

public class AnalysisReceiver {
	public interface ResultCallBack {
		void onSuccess();

		void onError();
	}
}
