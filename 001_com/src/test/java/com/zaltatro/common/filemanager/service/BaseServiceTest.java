package com.zaltatro.common.filemanager.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

	private static Set<String> workerNames() {
		Set<String> names = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().startsWith("service worker")) {
				names.add(t.getName());
			}
		}
		return names;
	}

	@Test
	public void eachServiceRunsItsOwnWorkerUntilDestroyed() throws Exception {
		Set<String> before = workerNames();
		ServiceController<BaseService> first = Robolectric.buildService(BaseService.class).create();
		ServiceController<BaseService> second = Robolectric.buildService(BaseService.class).create();
		Set<String> started = workerNames();
		started.removeAll(before);
		assertTrue("two distinct workers: " + started, started.size() == 2);
		assertNull(first.get().onBind(new Intent()));

		first.destroy();
		second.destroy();
		for (int i = 0; i < 50 && !workerNames().equals(before); i++) {
			Thread.sleep(20);
		}
		Set<String> left = workerNames();
		left.retainAll(started);
		assertTrue("workers end with their service: " + left, left.isEmpty());
	}
}
