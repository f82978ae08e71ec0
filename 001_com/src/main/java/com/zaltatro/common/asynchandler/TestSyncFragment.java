/*
 * Test screen for the asynchandler helpers. onActivityCreated starts a worker HandlerThread with a
 * handler that logs a running count and the current thread name, then sleeps 2 s for what 0 or 1.
 * It then sends a mix of plain, wrapped and cancelled messages. The button fires a larger burst
 * through plain, wrap and delegate paths, ending with AsyncHandlers.cancel, and onDestroy quits
 * the worker looper.
 */
package com.zaltatro.common.asynchandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.common.base.AbsFrameworkFragment;

import java.util.concurrent.atomic.AtomicInteger;

public class TestSyncFragment extends AbsFrameworkFragment {
	
	Handler handler;
	/**
	 * Atomic, so each logged number stays unique even if messages are handled on more than one
	 * thread.
	 */
	private AtomicInteger count = new AtomicInteger(0);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Button btn = new Button(getActivity());
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setPadding(0, 200, 0, 0);
		ll.addView(btn);
		btn.setText("测试");
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessageDelayed(0, 100);
				
				AsyncHandlers.wrap(handler).sendEmptyMessage(0);
				AsyncHandlers.wrap(handler).sendEmptyMessage(0);
				AsyncHandlers.wrap(handler).sendEmptyMessageDelayed(0, 100);
				AsyncHandlers.wrap(handler).sendEmptyMessage(0);
				
				AsyncHandlers.wrap(handler).sendEmptyMessage(1);
				AsyncHandlers.wrap(handler).sendEmptyMessageDelayed(1, 100);
				AsyncHandlers.wrap(handler).sendEmptyMessage(1);
				
				AsyncHandlers.wrap(handler).sendEmptyMessageDelayed(0, 2000);
				
				AsyncHandlers.wrap(handler).sendDelayed(0, 2000);
				
				AsyncHandlers.delegate(handler).sendDelayed(0, 2000);
				
				AsyncHandlers.delegate(handler).sendEmptyMessageDelayed(0, 2000);
				
				AsyncHandlers.cancel(0, handler);
			}
		});
		return ll;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If a handler exists from an earlier call, its looper is quit first so old worker threads
		// do not pile up.
		if (handler != null) {
			handler.getLooper().quit();
		}
		HandlerThread ht = new HandlerThread("TestSyncFragment");
		ht.start();
		handler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Log.d("asynctest", "===========================count=" + count.getAndIncrement() + ",thread=" + Thread.currentThread().getName());
					try {
						// The 2 s sleep holds the handling thread, so log timestamps and thread
						// names show whether later messages waited or ran elsewhere.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Log.d("asynctest", "===========================count=" + count.getAndIncrement() + ",thread=" + Thread.currentThread().getName());
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessageDelayed(0, 100);
		
		AsyncHandlers.wrap(handler).sendEmptyMessage(0);
		AsyncHandlers.wrap(handler).sendEmptyMessage(0);
		AsyncHandlers.wrap(handler).sendEmptyMessageDelayed(0, 100);
		// Cancels what 0 after three wrapped sends, so the log shows which of them still run, and
		// the final send follows the cancel.
		AsyncHandlers.wrap(handler).cancel(0);
		AsyncHandlers.wrap(handler).sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.getLooper().quit();
		}
		super.onDestroy();
	}

}
